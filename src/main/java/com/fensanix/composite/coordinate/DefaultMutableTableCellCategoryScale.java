package com.fensanix.composite.coordinate;

import com.fensanix.composite.coordinate.range.CategoryRange;
import com.fensanix.composite.coordinate.range.DefaultCategoryRange;
import com.fensanix.composite.coordinate.range.RangeUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The category scale of the columns or rows of a table. Category 0 is the
 * header; the cells are the categories from 1 on. Minimum and maximum are
 * kept apart from the categories (a table sets the maximum to its column or
 * row count); scale and descale map cell indices by the category widths.
 */
public class DefaultMutableTableCellCategoryScale extends AbstractScale implements MutableCategoryScale {

	/** CategoryRange objects, sorted by their first index. */
	private List categories;

	/**
	 * Creates a scale from minimum to maximum without categories.
	 */
	public DefaultMutableTableCellCategoryScale(double minimum, double maximum) {
		super(minimum, maximum);
		// With no ranges, scale and descale return 0.
		this.categories = new ArrayList();
	}

	/**
	 * Creates a copy of the given scale with copies of its ranges.
	 */
	public DefaultMutableTableCellCategoryScale(MutableCategoryScale other) {
		super(other.getScaleMinimum(), other.getScaleMaximum());
		// Each range is deep copied, so trimming or shifting ranges on one scale leaves the other
		// untouched.
		this.categories = new ArrayList(other.getCategories().size());
		for (Iterator it = other.getCategories().iterator(); it.hasNext();) {
			categories.add(((CategoryRange)it.next()).deepCopy());
		}
	}

	/**
	 * Sets the smallest value of the scale.
	 */
	public void setScaleMinimum(double minimum) {
		this.minimum = minimum;
	}

	/**
	 * Sets the largest value of the scale.
	 */
	public void setScaleMaximum(double maximum) {
		this.maximum = maximum;
	}

	/**
	 * Sets minimum and maximum of the scale at once.
	 */
	public void setScaleRange(double minimum, double maximum) {
		this.minimum = minimum;
		this.maximum = maximum;
	}

	/**
	 * Returns the offset, within valueMin..valueMax, of the end of the cell
	 * with the given index, the cells sharing the interval in proportion to
	 * their widths: with cells of widths 100, 300 on 0..400, index 1 gives
	 * 100 and index 2 gives 400. Index 0 gives 0; a fraction reaches into the
	 * next cell.
	 */
	public double scale(double valueMin, double valueMax, double value) {
		int cells = getLastIndex();
		// Category 0, the header, is left out, so the cells alone share the interval.
		double total = getWidth(1, cells);
		if (total == 0) {
			return 0;
		}
		// With cells of widths 100 and 300 on 0..400, value 1.5 gives whole 1 and offset 100 + 0.5
		// * 300 = 250, scaled by 400 / 400 to 250.
		int whole = (int)Math.floor(value);
		double offset = getWidth(1, whole) + (value - whole) * getWidth(whole + 1);
		return offset * (valueMax - valueMin) / total;
	}

	/**
	 * Returns the cell index, with a fraction, at the given offset within
	 * valueMin..valueMax; the inverse of scale.
	 */
	public double descale(double valueMin, double valueMax, double offset) {
		int cells = getLastIndex();
		double total = getWidth(1, cells);
		// Avoids dividing by a zero total width or an empty interval.
		if (total == 0 || valueMax == valueMin) {
			return 0;
		}
		// Turns the offset into width units. For offset 250 with widths 100 and 300 on 0..400: 250
		// passes cell 1, leaving 150 of 300 in cell 2, so 1.5 comes back.
		double rest = offset * total / (valueMax - valueMin);
		int index = 0;
		// Strict comparison: an offset exactly at a cell's end stays in that cell, so rest 100
		// with width 100 gives 0 + 1.0, not 1 + 0.
		while (index < cells && rest > getWidth(index + 1)) {
			rest -= getWidth(index + 1);
			index++;
		}
		int width = getWidth(index + 1);
		// A cell with no range has width 0; its index is returned whole instead of dividing by
		// zero.
		return width > 0 ? index + rest / width : index;
	}

	/**
	 * Returns a copy with copies of the ranges.
	 */
	public Scale deepCopy() {
		return new DefaultMutableTableCellCategoryScale(this);
	}

	/**
	 * Returns the list of ranges itself, so changes to it change the scale.
	 */
	public List getCategories() {
		return categories;
	}

	/**
	 * Replaces the categories by the given list of ranges; the list itself is
	 * kept.
	 */
	public void setCategories(List categories) {
		this.categories = categories;
	}

	/**
	 * Returns the width of the category, or 0 if no range holds it.
	 */
	public int getWidth(int catIdx) {
		CategoryRange range = getCategoryRangeAt(catIdx);
		return range == null ? 0 : range.getWidth();
	}

	/**
	 * Returns the summed widths of the categories from first to last, both
	 * included.
	 */
	public int getWidth(int first, int last) {
		int sum = 0;
		for (Iterator it = categories.iterator(); it.hasNext();) {
			CategoryRange range = (CategoryRange)it.next();
			int from = Math.max(first, range.getFrom());
			int to = Math.min(last, range.getTo());
			if (from <= to) {
				sum += (to - from + 1) * range.getWidth();
			}
		}
		return sum;
	}

	/**
	 * Returns the summed widths of the categories from 0 to catIdx, both
	 * included: the end of the category catIdx.
	 */
	public int getWidthSum(int catIdx) {
		// Includes the header category 0.
		return getWidth(0, catIdx);
	}

	/**
	 * Returns the range that holds the category index, or null if none does.
	 */
	public CategoryRange getCategoryRangeAt(int catIdx) {
		for (Iterator it = categories.iterator(); it.hasNext();) {
			CategoryRange range = (CategoryRange)it.next();
			// The first range that holds the index wins.
			if (range.getFrom() <= catIdx && catIdx <= range.getTo()) {
				return range;
			}
		}
		return null;
	}

	/**
	 * Puts the range into the categories, trimming or removing the ranges it
	 * overlaps.
	 */
	public void setCategoryRange(CategoryRange range) {
		RangeUtilities.insertRange(categories, range);
	}

	/**
	 * Inserts a new category of the given width at the index. A range that
	 * holds the index is split around the new category; the ranges from the
	 * index on move up by one.
	 */
	public void insertCategoryRangeAt(int catIdx, int width) {
		CategoryRange inserted = new DefaultCategoryRange(catIdx, catIdx, width);
		// A split turns one range into two, plus the inserted one.
		List result = new ArrayList(categories.size() + 2);
		boolean added = false;
		for (Iterator it = categories.iterator(); it.hasNext();) {
			CategoryRange range = (CategoryRange)it.next();
			if (range.getTo() < catIdx) {
				result.add(range);
			} else if (range.getFrom() < catIdx) {
				// A range holding the index is split: range 1..5 with index 3 becomes 1..2, the
				// new 3..3 and 4..6.
				CategoryRange tail = range.deepCopy();
				tail.setFrom(catIdx + 1);
				tail.setTo(range.getTo() + 1);
				range.setTo(catIdx - 1);
				result.add(range);
				result.add(inserted);
				result.add(tail);
				added = true;
			} else {
				// The new range goes before the first range at or behind the index, which keeps
				// the list sorted.
				if (!added) {
					result.add(inserted);
					added = true;
				}
				// The range object itself is shifted, so anyone holding it sees the new indices.
				range.setFrom(range.getFrom() + 1);
				range.setTo(range.getTo() + 1);
				result.add(range);
			}
		}
		// An index behind every range is appended; gaps between ranges are allowed.
		if (!added) {
			result.add(inserted);
		}
		// The list object is kept, so a list taken from getCategories stays in use.
		categories.clear();
		categories.addAll(result);
	}

	/**
	 * Removes the category at the index: a range holding only it is removed,
	 * a longer one shrinks by one; the ranges behind it move down by one.
	 */
	public void removeCategoryRangeAt(int catIdx) {
		for (Iterator it = categories.iterator(); it.hasNext();) {
			CategoryRange range = (CategoryRange)it.next();
			if (range.getTo() < catIdx) {
				continue;
			}
			if (range.getFrom() > catIdx) {
				range.setFrom(range.getFrom() - 1);
				range.setTo(range.getTo() - 1);
			} else if (range.getFrom() == range.getTo()) {
				// Removing through the iterator avoids a ConcurrentModificationException.
				it.remove();
			} else {
				// All categories of a range share one width, so dropping its last index is the
				// same as dropping catIdx: range 3..5 without 4 becomes 3..4.
				range.setTo(range.getTo() - 1);
			}
		}
	}

	/**
	 * Returns the last category index held by a range, or 0 if there is none.
	 */
	private int getLastIndex() {
		int last = 0;
		for (Iterator it = categories.iterator(); it.hasNext();) {
			last = Math.max(last, ((CategoryRange)it.next()).getTo());
		}
		return last;
	}

}
