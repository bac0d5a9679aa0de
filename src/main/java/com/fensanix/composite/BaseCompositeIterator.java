/*
 * Forward-only iteration over BaseComposite children through hasNext and next.
 */
package com.fensanix.composite;

public interface BaseCompositeIterator
{
	public boolean hasNext();

	public BaseComposite next();
}
