package com.fensanix.generic.util;

/**
 * An object that can describe itself by a canonical string: equal objects give equal strings.
 */
public interface CanonicalDescribable
{
	/**
	 * Returns the canonical description.
	 */
	public String getCanonicalDescription();
}
