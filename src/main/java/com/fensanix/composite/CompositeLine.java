package com.fensanix.composite;

import com.fensanix.composite.event.CompositeLineListener;
import com.fensanix.composite.event.VetoableCompositeLineListener;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.MarkerFormat;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.interaction.InteractableLine;

/**
 * A composite line built of coordinates, with optional markers,
 * label and sign.
 * 
 * @see com.fensanix.graphics.interaction.InteractableLine
 */
public interface CompositeLine extends BaseComposite, InteractableLine {

	/* =======================================================================
	 * public constants
	 * =======================================================================
	 */

	/**
	 * Identifies an unknown label position. 
	 */
	public static final int LABEL_POSITION_UNKNOWN = -1;

	
	/**
	 * Identifies a free label position.
	 */
	public static final int LABEL_POSITION_FREE = 0;
	
	/**
	 * Identifies a label position relative to the head of the <code>CompositeLine</code>.
	 */
	public static final int LABEL_POSITION_HEAD	= 1;
	
	/**
	 * Identifies a label position relative to the head of the <code>CompositeLine</code>
	 * at the start of its sign. 
	 */
	public static final int LABEL_POSITION_HEAD_START = 2;
	
	/**
	 * Identifies a label position relative to the head of the <code>CompositeLine</code>
	 * at the end of its sign. 
	 */
	public static final int LABEL_POSITION_HEAD_END = 3;
	
	/**
	 * Identifies a label position relative to the tail of the <code>CompositeLine</code>.
	 */
	public static final int LABEL_POSITION_TAIL = 4;
	
	/**
	 * Identifies a label position relative to the tail of the <code>CompositeLine</code>
	 * at the start of its sign. 
	 */
	public static final int LABEL_POSITION_TAIL_START = 5;
	
	/**
	 * Identifies a label position relative to the tail of the <code>CompositeLine</code>
	 * at the end of its sign. 
	 */
	public static final int LABEL_POSITION_TAIL_END = 6;
	
	/**
	 * Identifies a label position relative to the center of the <code>CompositeLine</code>.
	 */
	public static final int LABEL_POSITION_CENTER = 7;
	
	/**
	 * Identifies a label position relative to the center of the <code>CompositeLine</code>
	 * at the start of its sign. 
	 */
	public static final int LABEL_POSITION_CENTER_START = 8;
	
	/**
	 * Identifies a label position relative to the center of the <code>CompositeLine</code>
	 * at the end of its sign. 
	 */
	public static final int LABEL_POSITION_CENTER_END = 9;


	/**
	 * Identifies a free placed sign.
	 */
	public static final int SIGN_PLACEMENT_FREE  = 0;
	
	/**
	 * Identifies a placed sign at a <code>CompositeLine</code>'s head.
	 */
	public static final int SIGN_PLACEMENT_HEAD	= 1;
	
	/**
	 * Identifies a placed sign at <code>CompositeLine</code>'s center. 
	 */
	public static final int SIGN_PLACEMENT_CENTER = 2;
	
	/**
	 * Identifies a placed sign at <code>CompositeLine</code>'s tail.
	 */
	public static final int SIGN_PLACEMENT_TAIL = 3;


	/**
	 * Identifies a free anchored sign.
	 */
	public static final int SIGN_ANCHOR_FREE = 0;
	
	/**
	 * Identifies an anchored sign at a <code>CompositeLine</code>'s begin.
	 */
	public static final int SIGN_ANCHOR_BEGIN = 1;
	
	/**
	 * Identifies an anchored sign at a <code>CompositeLine</code>'s center.
	 */
	public static final int SIGN_ANCHOR_CENTER = 2;
	
	/**
	 * Identifies an anchored sign at a <code>CompositeLine</code>'s end.
	 */
	public static final int SIGN_ANCHOR_END = 3;


	/**
	 * Identifies a dynamic composite line.
	 */
	public static final int TYPE_DYNAMIC = 0;
	
	/**
	 * Identifies a straight composite line.
	 */
	public static final int TYPE_STRAIGHT = 1;
	
	/**
	 * Identifies an orthogonal composite line.
	 */
	public static final int TYPE_ORTHOGONAL = 2;
	
	/**
	 * Identifies a curved composite line. 
	 */
	public static final int TYPE_CURVED = 3;


	/**
	 * Identifies changes in a <code>CompositeLine</code> event.
	 */
	static final int EVENT_MASK_CHANGE =	1<<10;
	
	/**
	 * Identifies manipulations in a <code>CompositeLine</code> event.	 
	 */
	static final int EVENT_MASK_MANIPULATE =	1<<11;
	
	/**
	 * Identifies movement in a <code>CompositeLine</code> event.
	 */
	public static final int EVENT_MASK_MOVE =	1<<12;


	

	/*
	 * =======================================================================
	 * getter and setter
	 * =======================================================================
	 */

	/**
	 * The <code>CompositeLine</code>'s type. 
	 * @return One of the <code>CompositeLine.TYPE_*<code> values.
	 */
	public int getType();

	/**
	 * Sets the <code>CompositeLine</code>'s type.
	 */
	public void setType(int type);
	
	/**
	 * Determines if each point of a line may interact individually.
	 */
	public boolean isEachPointInteractionAllowed();

	/**
	 * Determines if each point of a line may interact individually.
	 */
	public void setEachPointInteractionAllowed(boolean interactable);
	
	/**
	 * The <code>CompositeLine</code>'s stroke format.
	 * @return A <code>StrokeFormat</code>.
	 */
	public StrokeFormat getStroke();

	/**
	 * Sets the <code>CompositeLine</code>'s stroke format.
	 * @param strokeFormat new <code>StrokeFormat</code>.
	 */
	public void setStroke(StrokeFormat strokeFormat);

	
	/**
	 * The <code>CompositeLine</code>'s head marker format. 
	 */
	public MarkerFormat getMarkerBegin();

	/**
	 * Sets the <code>CompositeLine</code>'s head marker format.
	 */
	public void setMarkerBegin(MarkerFormat marker);

	/**
	 * The <code>CompositeLine</code>'s tail marker format. 
	 */
	public MarkerFormat getMarkerEnd();

	/**
	 * Sets <code>the <code>CompositeLine</code>'s tail marker format.
	 */
	public void setMarkerEnd(MarkerFormat marker);

	
	/**
	 * Returns if the <code>this</code> <code>CompositeLine</code> has a <code>sign</code> label.
	 */
	public boolean isSignVisible();

	/**
	 * Sets whether the <code>CompositeLine</code>'s sign is visible.
	 */
	public void setSignVisible(boolean visible);

	/**
	 * The <code>CompositeLine</code>'s label.
	 */
	public String getLabel();

	/**
	 * Sets <code>the <code>CompositeLine</code>'s label text.
	 */
	public void setLabel(String label);

	/**
	 * Sets <code>the <code>CompositeLine</code>'s label text
	 * relative to the specified parameters.
	 */
	public void setLabel(Transform2D transform, ScaleValues scale, String value);
	
	/**
	 * The <code>CompositeLine</code>'s sign. 
	 */
	public Composite getSign();

	/**
	 * Sets <code>the <code>CompositeLine</code>'s sign.
	 * @param sign The line's sign
	 */
	public void setSign(Composite sign);

	/**
	 * Sets the <code>CompositeLine</code>'s <code>CompositeText</code> 
	 * label visible.
	 */
	public void setLabelVisible(Transform2D transform, ScaleValues scaleValues, boolean visible);

	/**
	 * The <code>CompositeLine</code>'s label position.
	 * @return One of the <code>CompositeLine.LABEL_POSITION_*<code> values.
	 */
	public int getLabelPositioning();
	
	/**
	 * Sets <code>the <code>CompositeLine</code>'s label to the specified position.
	 * @param position One of the <code>CompositeLine.LABEL_POSITION_*<code> values.
	 */
	public void setLabelPositioning(int position);

	/**
	 * The <code>CompositeLine</code>'s anchor positioning value.
	 * @return One of the <code>CompositeLine.SIGN_ANCHOR_*<code> values.
	 */
	public int getSignAnchor();
	
	/**
	 * Sets <code>the <code>CompositeLine</code>'s sign anchor.
	 * @param anchor One of the <code>CompositeLine.SIGN_ANCHOR_*<code> values.
	 */
	public void setSignAnchor(int anchor);

	/**
	 * The <code>CompositeLine</code>'s sign placement value.
	 * @return One of the <code>CompositeLine.SIGN_PLACEMENT_*<code> values.
	 */
	public int getSignPlacement();
	
	/**
	 * Sets <code>the <code>CompositeLine</code>'s sign placement.
	 * @param placement One of the <code>CompositeLine.SIGN_PLACEMENT_*<code> values.
	 */
	public void setSignPlacement(int placement);


	
	/**
	 * The <code>CompositeLine</code>'s label location.
	 * @return A <code>Coordinate</code>.
	 */
	public Coordinate getLabelLocation();

	/**
	 * The <code>CompositeLine</code>'s label size.
	 * @return A <code>Size</code>.
	 */
	public Size getLabelSize();
	
	/**
	 * Lays out <code>this</code> <code>CompositeLine</code>'s label
	 * relative to the given reference location.
	 */
	public void layoutLabel(Coordinate referenceLocation);
	
	/**
	 * The <code>CompositeLine</code>'s start coordinate.
	 * @return A <code>Coordinate</code>.
	 */
	public Coordinate getStartingLocation();

	/**
	 * Sets the <code>CompositeLine</code>'s start coordinate.
	 * @param coordinate A <code>Coordinate</code>.
	 */
	public void setStartingLocation(Coordinate coordinate);

	/**
	 * The <code>CompositeLine</code>'s end coordinate.
	 * @return A <code>Coordinate</code>.
	 */
	public Coordinate getEndingLocation();

	/**
	 * Sets the <code>CompositeLine</code>'s end coordinate.
	 * @param coordinate A <code>Coordinate</code>.
	 */
	public void setEndingLocation(Coordinate coordinate);
	
	/**
	 * The <code>CompositeLine</code>'s coordinates.
	 * @return A <code>Coordinate</code> array.
	 */
	public Coordinate[] getCoordinates();

	/**
	 * Sets the <code>CompositeLine</code>'s coordinates.
	 * @param coordinates A <code>Coordinate</code> array.
	 */
	public void setCoordinates(Coordinate[] coordinates);	

	/**
	 * Sets the <code>CompositeLine</code>'s reference coordinates.
	 */
	public void setReferenceCoordinates(Coordinate[] coordinates);	

	/**
	 * The <code>CompositeLine</code>'s reference coordinates.
	 * @return A <code>Coordinate</code> array.
	 */
	public Coordinate[] getReferenceCoordinates();
	
	/**
	 * The number of coordinates the <code>CompositeLine</code> is constructed of.
	 * @return The number of coordinates.
	 * @see com.fensanix.composite.CompositeLine#getCoordinateAt(int);
	 */
	public int getCoordinateCount();

	/**
	 * Returns the <code>CompositeLine</code>'s coordinate at a certain position in the line's coordinate list.
	 * @param index The position index.
	 * @return A <code>Coordinate</code>.
	 */
	public Coordinate getCoordinateAt(int index);
	
	/**
	 * Sets the <code>CompositeLine</code>'s coordinate at a certain position in the line's coordinate list.	 
	 * @param coordinate A <code>Coordinate</code>
	 * @param index An index.
	 */
	public void setCoordinateAt(int index, Coordinate coordinate);

	/**
	 * Appends a <code>Coordinate</code> to the <code>CompositeLine</code>'s coordinate list.	 
	 */
	public void addCoordinate(Coordinate coordinate);

	/**
	 * Inserts the specified coordinate at the specified position in this connector. 
	 * Shifts the coordinate currently at that position and any subsequent elements to the right.	 
	 */
	public void insertCoordinate(int index, Coordinate coordinate);
	
	/**
	 * Inserts a <code>Coordinate</code> into the coordinate list at <code>index</code>,
	 * together with the given reference coordinates.
	 */
	public void insertCoordinate(int index, Coordinate coordinate, Coordinate[] referenceCoordinates);
	
	/**
	 * Removes a <code>Coordinate</code> from <code>this</code> <code>Connector</code>'s coordinate list.
	 */
	public void removeCoordinate(int index);

	/**
	 * Removes all <code>Coordinate</code>s in the given range from <code>this</code> <code>Connector</code>'s coordinate list.
	 */
	public void removeCoordinates(int start, int end);
	/**
	 * Translates all points that contain x and y within the given pixel range with the
	 * given delta coordinates.
	 * 
	 * @param xMax An integer, the range in <em>x</em>.
	 * @param yMax An integer, the range in <em>y</em>.
	 * @param deltaX An integer.
	 * @param deltaY An integer.
	 */
	public void translatePoints(int xMax, int yMax, int deltaX, int deltaY);

	/**
	 * Sets the segment types of all segments 
	 * according to the segment type list supplied.
	 */
	public void setSegmentTypes(int[] segmentTypes);
	
	/**
	 * Returns the segment types of the instances' built up segments.
	 */
	public int[] getSegmentTypes();
	
	/**
	 * Returns the <code>CompositeLine</code>'s current format state.
	 */
	public CompositeLineState getState();
	
	/**
	 * Applies the given state to the <code>CompositeLine</code>.
	 * @throws StateNotApplicableException
	 */
	public void applyState(CompositeLineState compositeLineState) throws StateNotApplicableException;
	
	

	/* =======================================================================
	 * add/remove listener methods
	 * =======================================================================
	 */

	public void addCompositeLineListener(CompositeLineListener l);

	/**
	 * Removes a listener registered with addCompositeLineListener.
	 */
	public void removeCompositeLineListener(CompositeLineListener l);

	/**
	 * Vetoable listeners are registered apart from plain CompositeLineListeners, so each kind
	 * needs its own add and remove call.
	 */
	public void addVetoableCompositeLineListener(VetoableCompositeLineListener l);

	/**
	 * Removes a listener registered with addVetoableCompositeLineListener.
	 */
	public void removeVetoableCompositeLineListener(VetoableCompositeLineListener l);
	
	/**
	 * Returns a deep copy of the <code>CompositeLine</code> instance.
	 * @return A <code>CompositeLine</code>.
	 */
	public CompositeLine deepCopy();

}
