package com.fensanix.composite.coordinate;

import java.util.List;

/**
 * Represents a category scale. A category scale consists of categories 
 * with some width, represented as an integer value. In any case a category
 * scale is a scale and therefore extends those traits and requirements as
 * defined in the interface Scale. 
 */
public interface CategoryScale extends Scale {
	
	public List getCategories();
	
	public int getWidth(int catIdx);
	
	/**
	 * Width covered by the category indices from first to last.
	 */
	public int getWidth(int first, int last);
	
	/**
	 * Accumulated width up to the given category index.
	 */
	public int getWidthSum(int catIdx);
	
}
