package com.fensanix.graphics.interaction;

import com.fensanix.generic.math.Transform2D;

/**
 * The rectangle of a table cell, row or column: a RectInteractionItem with a cursor.
 */
public class TableCellInteractionItem extends RectInteractionItem {

	/**
	 * Creates the item over (xs[index1], ys[index1]) - (xs[index2], ys[index2]) with the cursor.
	 */
	public TableCellInteractionItem(int[] xs, int[] ys, int index1, int index2, Transform2D transform, int cursorID) {
		super(xs, ys, index1, index2, transform);
		// This is set after super(...), so it replaces the value the inherited constructors left
		// in cursorID.
		this.cursorID = cursorID;
	}
}
