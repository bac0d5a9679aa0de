/*
 * Extends BaseComposite with the placement and interaction contract of a single visual element:
 * location, size and minimum size, transform and coordinate system, a state snapshot that can be
 * read and reapplied, plain and vetoable listeners, deep copying and handle flags. It also fixes
 * the bit values for change, move and resize events and for choosing which parts a bounding box
 * query covers.
 */
package com.fensanix.composite;

import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.event.CompositeListener;
import com.fensanix.composite.event.VetoableCompositeListener;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.interaction.Interactable;

public interface Composite extends BaseComposite, Interactable
{
	/* EVENT MASK */
	public static final int EVENT_MASK_CHANGE	= 0x00000400;
	/**
	 * CHANGE, MOVE and RESIZE are 0x400, 0x800 and 0x1000, clear of the mouse and select bits 1
	 * and 2 in BaseComposite, so all of them can be ORed into one event mask.
	 */
	public static final int EVENT_MASK_MOVE		= 0x00000800;
	public static final int EVENT_MASK_RESIZE	= 0x00001000;
	
	/**
	 * Two selector values, 0 and 1; getCoordinateSytemTransform is the one method declared here
	 * that takes an int direction.
	 */
	public static final int TRANSFORMTO_COMPOSITE = 0;
	public static final int TRANSFORMFROM_COMPOSITE = 1;

	/**
	 * Include the external components on the left of the <code>BaseComposite</code> into the bounding box
	 */
	public static final int BBOXMASK_INCLUDE_EXTERNALS_LEFT	= 1;
	/**
	 * Each BBOXMASK flag is its own power of two from 1 to 512, so flags are ORed together and
	 * tested bitwise; the six EXTERNALS side flags OR to 63.
	 */
	public static final int BBOXMASK_INCLUDE_EXTERNALS_TOP = 2;
	public static final int BBOXMASK_INCLUDE_EXTERNALS_RIGHT = 4;
	public static final int BBOXMASK_INCLUDE_EXTERNALS_BOTTOM = 8;
	public static final int BBOXMASK_INCLUDE_EXTERNALS_FRONT = 16;
	public static final int BBOXMASK_INCLUDE_EXTERNALS_BACK = 32;
	public static final int BBOXMASK_INCLUDE_STROKE = 64;
	public static final int BBOXMASK_INCLUDE_MARKER = 128;
	public static final int BBOXMASK_INCLUDE_SHADOW = 256;
	/**
	 * This 512 bit is the only one left out of BBOXMASK_INCLUDE_ALL, which ORs the nine lower bits
	 * to 511; to also cover text outside labels pass BBOXMASK_INCLUDE_ALL | 512, which is 1023.
	 */
	public static final int BBOXMASK_INCLUDE_TEXT_OUTSIDE_OF_LABELS = 512;
	
	/**
	 * Include all components of the <code>BaseComposite</code> except text outside of labels into the bounding box
	 */
	public static final int BBOXMASK_INCLUDE_ALL = BBOXMASK_INCLUDE_EXTERNALS_LEFT|BBOXMASK_INCLUDE_EXTERNALS_TOP|BBOXMASK_INCLUDE_EXTERNALS_RIGHT|BBOXMASK_INCLUDE_EXTERNALS_BOTTOM|BBOXMASK_INCLUDE_EXTERNALS_FRONT|BBOXMASK_INCLUDE_EXTERNALS_BACK|BBOXMASK_INCLUDE_STROKE|BBOXMASK_INCLUDE_MARKER|BBOXMASK_INCLUDE_SHADOW;
	/**
	 * Include the external components of the <code>BaseComposite</code> on all sides into the bounding box
	 */
	public static final int BBOXMASK_INCLUDE_EXTERNALS_ALL = BBOXMASK_INCLUDE_EXTERNALS_LEFT|BBOXMASK_INCLUDE_EXTERNALS_TOP|BBOXMASK_INCLUDE_EXTERNALS_RIGHT|BBOXMASK_INCLUDE_EXTERNALS_BOTTOM|BBOXMASK_INCLUDE_EXTERNALS_FRONT|BBOXMASK_INCLUDE_EXTERNALS_BACK;

	public int getBackgroundCursorID();
	
	public void setBackgroundCursorID(int backgroundcursorid);
	
	public Coordinate getLocation();
	
	public void setLocation(Coordinate location);
	
	public void addToLocation(Size offset);
	
	public void centerAtLocation(Coordinate coordinate);

	public Size getMinimumSize();

	public void setMinimumSize(Size minimumsize);

	public Size getSize();

	public void setSize(Size size);

	/**
	 * Takes the edges left, right, top, bottom as ints, where setLocation and setSize take
	 * Coordinate and Size objects.
	 */
	public void setBoundingBox(int left, int right, int top, int bottom);

	public void layout(int x, int y, int width, int height);

	/**
	 * @return this composite's transform
	 */
	public Transform2D getTransform();
	
	public void setTransform(Transform2D transform);
	
	public CoordinateSystem getCoordinateSystem();
	
	public void setCoordinateSystem(CoordinateSystem coordinatesystem);
	
	public Transform2D getCoordinateSytemTransform(int direction);

	public CompositeState getState();
	
	public void applyState(CompositeState compositestate) throws StateNotApplicableException;
	
	public void addCompositeListener(CompositeListener compositelistener);
	
	public void removeCompositeListener(CompositeListener compositelistener);
	
	public void addVetoableCompositeListener(VetoableCompositeListener vetoableCompositeListener);
	
	public void removeVetoableCompositeListener(VetoableCompositeListener vetoableCompositeListener);
	
	public Composite deepCopy();
	
	public void internalSetHasSideHandles(boolean sidehandles);
	
	public boolean internalGetHasSideHandles();
	
	public void internalSetKeepAspectRatioAtCornerHandles(boolean keepaspectratio);
	
	public boolean internalGetKeepAspectRatioAtCornerHandles();
	
	/**
	 * The mask is an OR of BBOXMASK flags, for example BBOXMASK_INCLUDE_STROKE |
	 * BBOXMASK_INCLUDE_SHADOW is 64 + 256 = 320.
	 */
	public BoundingBox getBoundingBox(int bboxmask);
}
