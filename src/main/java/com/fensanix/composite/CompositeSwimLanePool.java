package com.fensanix.composite;

import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.StrokeFormat;

import java.util.Collection;

/**
 * A <code>CompositeSwimLanePool</code> is a <code>CompositeGroup</code>
 * that contains the <code>CompositeSwimLane</code>'s. It defines
 * layout options for these swim lanes.
 *
 */
public interface CompositeSwimLanePool extends CompositeGroup {

	/* =======================================================================
	 * public constants
	 * =======================================================================
	 */

	/**
	 * Identifies the top covered label position.
	 */
	public static final int LABEL_POSITION_TOP = 0;
	
	/**
	 * Identifies the bottom covered label position.
	 */
	public static final int LABEL_POSITION_BOTTOM = 1;
	
	/**
	 * Identifies the left covered label position.
	 */
	public static final int LABEL_POSITION_LEFT = 2;
	
	
	
	/**
	 * Identifies the left alignment adjustments for labels.
	 */
	public static final int LABEL_ADJUSTMENT_LEFT = 0;
	
	/**
	 * Identifies the right alignment adjustments for labels.
	 */
	public static final int LABEL_ADJUSTMENT_RIGHT = 1;
	
	/**
	 * Identifies the top alignment adjustments for labels.
	 */
	public static final int LABEL_ADJUSTMENT_TOP = 2;
	
	/**
	 * Identifies the bottom alignment adjustments for labels.
	 */
	public static final int LABEL_ADJUSTMENT_BOTTOM = 3;
	
	/**
	 * Identifies the center alignment adjustments for labels.
	 */
	public static final int LABEL_ADJUSTMENT_CENTER = 4;
	
	
	/* =======================================================================
	 * getter and setter methods
	 * =======================================================================
	 */

	/**
	 * Returns the <code>CompositeSwimLanePool</code>'s stroke format.
	 * Applies for the lane's background effects.
	 */
	public StrokeFormat getBackgroundStroke();
	
	/**
	 * Sets the <code>CompositeSwimLanePool</code>'s stroke format.
	 * Applies for the lane's background effects.
	 */
	public void setBackgroundStroke(StrokeFormat format);
	
	/**
	 * Returns the paint format defining the <code>CompositeSwimLanePool</code>'s
	 * background paint.
	 */
	public PaintFormat getBackgroundPaint();

	/**
	 * Sets the paint format defining the <code>CompositeSwimLanePool</code>'s
	 * background paint.
	 */
	public void setBackgroundPaint(PaintFormat format);
	
	
	
	
	/**
	 * Returns if the <code>CompositeSwimLanePool</code> will show it's caption in 
	 * either configured position.
	 */
	public boolean isTitleVisible();
	
	/**
	 * Sets the visibility of a title for the <code>CompositeSwimLanePool</code>.
	 */
	public void setTitleVisible(boolean show);
	
	/**
	 * Returns the position of <code>CompositeSwimLanePool</code>'s label.
	 * @return Value of the constant <code>CompositeSwimLanePool.LABEL_POSITION_*</code>
	 */
	public int getLabelPosition();
	
	/**
	 * Sets <code>CompositeSwimLanePool</code>'s label position.
	 * @param position Value of the constant <code>CompositeSwimLanePool.LABEL_POSITION_*</code>
	 */
	public void setLabelPosition(int position);

	
	/**
	 * Returns the alignment adjustment of <code>CompositeSwimLanePool</code>'s label.
	 * @return Value of the constant <code>CompositeSwimLanePool.LABEL_ADJUSTMENT_*</code>
	 */
	public int getLabelAdjustment();

	/**
	 * Sets <code>CompositeSwimLanePool</code>'s label adjustment changing its alignment
	 * by offsetting the distance preset.
	 * @param adjustment Value of the constant <code>CompositeSwimLanePool.LABEL_ADJUSTMENT_*</code>
	 */
	public void setLabelAdjustment(int adjustment);
	
	// label stroke and paint
	
	/**
	 * Returns the <code>CompositeSwimLanePool</code>'s stroke format.
	 * Applies to the label above/below the <code>CompositeSwimLanePool</code>.
	 */
	public StrokeFormat getLabelStroke();
	
	/**
	 * Sets the <code>CompositeSwimLanePool</code>'s stroke format.
	 * Applies to the label above/below the <code>CompositeSwimLanePool</code>.
	 */
	public void setLabelStroke(StrokeFormat format);
	
	/**
	 * Returns the paint format defining the <code>CompositeSwimLanePool</code>'s label paint.
	 */
	public PaintFormat getLabelPaint();

	/**
	 * Sets the paint format defining the <code>CompositeSwimLanePool</code>'s label paint.
	 */
	public void setLabelPaint(PaintFormat format);

	// label font

	/**
	 * Returns the <code>CompositeSwimLanePool</code>'s font format.
	 * Applies for the label above/below <code>CompositeSwimLane</code> owned 
	 * Factor.
	 */
	public FontFormat getLabelFont();
	
	/**
	 * Sets the <code>CompositeSwimLanePool</code>'s font format.
	 * Applies for the label above/below <code>CompositeSwimLane</code> owned 
	 * Factor.
	 */
	public void setLabelFont(FontFormat format);

	
	// label text
	
	
	/**
	 * Returns the <code>CompositeSwimLanePool</code>'s label.
	 */
	public String getLabelText();
	
	/**
	 * Sets the <code>CompositeSwimLanePool</code>'s label.
	 */
	public void setLabelText(String labelText);
	
	
	
	
	/**
	 * Returns the <code>CompositeSwimLanePool</code>'s minimum
	 * swim lane length.
	 * @return An integer.
	 */
	public int getMinimumSwimLaneLength();
	
	/**
	 * Sets the <code>CompositeSwimLanePool</code>'s minimum swim lane length.
	 */
	public void setMinimumSwimLaneLength(int swimLaneLength);
	
	// swim lanes
	
	/**
	 * Returns the <code>CompositeSwimLanePool</code>'s number of associated
	 * swim lanes, which is normally equal to the number of elements of its 
	 * aggregation.
	 * @return An integer.
	 */
	public int getSwimLaneCount();

	/**
	 * Returns the <code>CompositeSwimLane</code> at <code>index</code> within
	 * the <code>CompositeSwimLanePool</code>'s swim lane list.
	 */
	public CompositeSwimLane getSwimLane(int index);

	/**
	 * Returns a <code>Collection</code> of all <code>CompositeSwimLane</code>'s
	 * associated with <code>this</code> <code>CompositeSwimLanePool</code>.
	 */
	public Collection getSwimLanes();

	/**
	 * Tells if the <code>CompositeSwimLanePool</code> indexes
	 * the swim lanes based on their relative position within the pool's
	 * coordinate system.
	 * @return Is <code>true</code> if <code>this</code> <code>CompositeSwimLanePool</code>
	 * indexes its swim lanes automatically.
	 */
	public boolean isAutomaticSwimLaneIndexing();

	/**
	 * Sets if <code>this</code> <code>CompositeSwimLanePool</code>
	 * indexes its swim lanes automatically.
	 */
	public void setAutomaticSwimLaneIndexing(boolean automatic);
	
	/**
	 * Tells if <code>this</code> <code>CompositeSwimLanePool</code>
	 * lays out its swim lanes automatically.
	 * @return Is <code>true</code> if <code>this</code> <code>CompositeSwimLanePool</code>
	 * lays out its swim lanes automatically.
	 */
	public boolean isAutomaticSwimLaneLayouting();

	/**
	 * Sets if <code>this</code> <code>CompositeSwimLanePool</code>
	 * lays out its swim lanes automatically.
	 */
	public void setAutomaticSwimLaneLayouting(boolean automatic);
	
	// convenience methods
	
	
	/**
	 * Indexes the swim lanes based on their relative position within the pool's
	 * coordinate system.
	 */
	public void reIndexSwimLanes();

	/**
	 * Lays out the <code>CompositeSwimLane</code>'s relative to
	 * their index matching the order a diagram is to be read.
	 */
	public void layoutSwimLanes();
	
}
