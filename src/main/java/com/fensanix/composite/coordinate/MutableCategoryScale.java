package com.fensanix.composite.coordinate;

import com.fensanix.composite.coordinate.range.CategoryRange;

import java.util.List;

/**
 * A category scale whose categories can be changed. The categories are held
 * as CategoryRange objects sorted by their first index; a range gives each of
 * the categories from its first to its last index the same width.
 */
public interface MutableCategoryScale extends CategoryScale, MutableScale {

	/**
	 * Returns the range that holds the category index, or null if none does.
	 */
	public CategoryRange getCategoryRangeAt(int catIdx);

	/**
	 * Puts the range into the categories, trimming or removing the ranges it
	 * overlaps (see RangeUtilities.insertRange). The range itself is stored.
	 */
	public void setCategoryRange(CategoryRange range);

	/**
	 * Replaces the categories by the given list of ranges, sorted by their
	 * first index; the list itself is kept.
	 */
	public void setCategories(List categories);

	/**
	 * Inserts a new category of the given width at the index; the categories
	 * from the index on move up by one.
	 */
	public void insertCategoryRangeAt(int catIdx, int width);

	/**
	 * Removes the category at the index; the categories behind it move down
	 * by one.
	 */
	public void removeCategoryRangeAt(int catIdx);

}
