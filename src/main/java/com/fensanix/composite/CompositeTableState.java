package com.fensanix.composite;

import com.fensanix.graphics.Size;

import java.util.Map;

/**
 * Snapshot of a table's state: besides the composite state, the ranges of its
 * coordinate system, its fold data and the states of its cell composites.
 */
public interface CompositeTableState extends CompositeState {

	/**
	 * Returns the scale ranges of the coordinate system in the order minX,
	 * maxX, minY, maxY.
	 */
	public double[] getCoordinateSystemValues();

	/**
	 * Whether the table was foldable.
	 */
	public boolean isFoldable();

	/**
	 * Returns the fold state the table was in.
	 */
	public int getFoldState();

	/**
	 * Returns the size of the folded table.
	 */
	public Size getFoldStateSize();

	/**
	 * Returns the state of the fold state button, or null if there was none.
	 */
	public CompositeState getFoldStateButtonState();

	/**
	 * Returns the state of the folded representation, or null if there was none.
	 */
	public CompositeState getFoldedRepresentationState();

	/**
	 * Returns the states of the cell composites, keyed by composite.
	 */
	public Map getChildStateMap();

}
