/*
 * Declares a mutable group of BaseComposite children, with single and bulk add and remove,
 * replace-all, a count and an iterator for walking them.
 */
package com.fensanix.composite;

import java.util.List;

public interface BaseCompositeContainer 
{	
	public int getCompositeCount();

	public void addComposite(BaseComposite composite);

	public void removeComposite(BaseComposite composite);

	public void addComposites(List composites);

	public void removeComposites(List composites);

	public void setComposites(List composites);
	
	public void removeAllComposites();

	public BaseCompositeIterator getCompositeIterator();
}
