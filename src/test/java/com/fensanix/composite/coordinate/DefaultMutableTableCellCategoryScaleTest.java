/*
 * Tests a table-cell category scale in which each cell has its own width. It checks that inserting
 * or removing a cell shifts the cells after it, that getWidthSum adds up widths through a given
 * cell, that scale maps cell positions onto an interval in proportion to the widths and descale
 * inverts that, and that a deepCopy has its own ranges.
 */
package com.fensanix.composite.coordinate;

import static org.junit.Assert.assertEquals;

import com.fensanix.composite.coordinate.range.DefaultCategoryRange;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DefaultMutableTableCellCategoryScaleTest {

	/** Header 50, cells 1..3 of width 100 each. */
	private static DefaultMutableTableCellCategoryScale scale() {
		DefaultMutableTableCellCategoryScale s = new DefaultMutableTableCellCategoryScale(0., 3.);
		List cats = new ArrayList();
		cats.add(new DefaultCategoryRange(0, 0, 50));
		cats.add(new DefaultCategoryRange(1, 3, 100));
		s.setCategories(cats);
		return s;
	}

	@Test
	public void insertAndRemoveShiftTheFollowingCells() {
		DefaultMutableTableCellCategoryScale s = scale();
		// Narrowing only cell 3 splits the 1..3 range of width 100, so the widths read 50, 100,
		// 100, 70.
		s.setCategoryRange(new DefaultCategoryRange(3, 3, 70));
		// The new 300-wide cell goes in at index 2, which pushes the old cells 2 and 3 to indexes
		// 3 and 4.
		s.insertCategoryRangeAt(2, 300);
		assertEquals(5, s.getCategories().size());
		int[] widths = { 50, 100, 300, 100, 70 };
		for (int i = 0; i < widths.length; i++) {
			assertEquals("width " + i, widths[i], s.getWidth(i));
		}
		// The sum through index 2 includes that cell itself: 50 + 100 + 300 = 450.
		assertEquals(50 + 100 + 300, s.getWidthSum(2));
		s.removeCategoryRangeAt(2);
		// With the 300 cell removed, the widths are 50, 100, 100, 70, so the sum through cell 3 is
		// 320, and index 4 is past the end and reads width 0.
		assertEquals(320, s.getWidthSum(3));
		assertEquals(70, s.getWidth(3));
		assertEquals(0, s.getWidth(4));
	}

	@Test
	public void scaleMapsCellEndsByWidthAndDescaleInverts() {
		DefaultMutableTableCellCategoryScale s = scale();
		s.setCategoryRange(new DefaultCategoryRange(1, 1, 200));
		// cells 200, 100, 100 on an interval of 800
		assertEquals(0., s.scale(50., 850., 0.), 1e-9);
		assertEquals(400., s.scale(50., 850., 1.), 1e-9);
		assertEquals(800., s.scale(50., 850., 3.), 1e-9);
		assertEquals(1.5, s.descale(50., 850., s.scale(50., 850., 1.5)), 1e-9);
		DefaultMutableTableCellCategoryScale copy = (DefaultMutableTableCellCategoryScale)s.deepCopy();
		// Changing the copy's cell 1 must not reach the original, which still reads 200.
		copy.getCategoryRangeAt(1).setWidth(1);
		assertEquals(200, s.getWidth(1));
	}

}
