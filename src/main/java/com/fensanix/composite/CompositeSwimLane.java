package com.fensanix.composite;

import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.StrokeFormat;

/**
 * A <code>CompositeSwimLane</code> defines a lane in any
 * diagram. <code>CompositeSwimLane</code>s are normally 
 * used to graphically separate parts of a diagram. 
 * The role it takes in may be defined by the <code>swim lane</code>'s orientation and position in space,
 * its label, outlook, etc. .  
 *
 */
public interface CompositeSwimLane extends CompositeGroup {

	/* =======================================================================
	 * public constants
	 * =======================================================================
	 */

	/**
	 * Identifies rectangular swim lanes. Each swim lane is
	 * drawn as a simple rectangle bordered by a line.
	 */
	public static final int LANESTYLE_RECTANGLE = 0;
	
	/**
	 * Identifies beam like swim lanes. Each swim lane is drawn
	 * as a continuous rectangular form that closes at its very
	 * end with an arrow like top.
	 */
	public static final int LANESTYLE_BEAM = 1;
	
	
	/**
	 * Identifies a title position for a swim lane that is located
	 * relative to the top-left corner of the swim lane. The position
	 * thus is outside the swim lane.
	 */
	public static final int TITLE_POSITION_OUTSIDE_TOP_LEFT = 0;
	
	/**
	 * Identifies a title position for a swim lane that is located
	 * relative to the top-right corner of the swim lane. The position
	 * thus is outside the swim lane.
	 */
	public static final int TITLE_POSITION_OUTSIDE_TOP_RIGHT = 1;
	
	/**
	 * Identifies a title position for a swim lane that is located
	 * relative to the bottom-left corner of the swim lane. The position
	 * thus is outside the swim lane.
	 */
	public static final int TITLE_POSITION_OUTSIDE_BOTTOM_LEFT = 2;
	/**
	 * Identifies a title position for a swim lane that is located
	 * relative to the bottom-right corner of the swim lane. The position
	 * thus is outside the swim lane.
	 */
	public static final int TITLE_POSITION_OUTSIDE_BOTTOM_RIGHT = 3;
	
	/**
	 * Identifies a title position for a swim lane that is located
	 * relative to the top-left corner of the swim lane. The position
	 * thus is inside the swim lane.
	 */
	public static final int TITLE_POSITION_INSIDE_TOP_LEFT = 4;
	
	/**
	 * Identifies a title position for a swim lane that is located
	 * relative to the top-right corner of the swim lane. The position
	 * thus is inside the swim lane.
	 */
	public static final int TITLE_POSITION_INSIDE_TOP_RIGHT = 5;
	
	/**
	 * Identifies a title position for a swim lane that is located
	 * relative to the bottom-left corner of the swim lane. The position
	 * thus is inside the swim lane.
	 */
	public static final int TITLE_POSITION_INSIDE_BOTTOM_LEFT = 6;
	
	/**
	 * Identifies a title position for a swim lane that is located
	 * relative to the bottom-right corner of the swim lane. The position
	 * thus is inside the swim lane.
	 */
	public static final int TITLE_POSITION_INSIDE_BOTTOM_RIGHT = 7;
	
	
	/**
	 * Identifies a watermark in the <code>CompositeSwimLane</code>
	 * positioned centered upon the image.
	 */
	public static final int WATERMARK_POSITIONING_CENTERED = 0;
	
	/**
	 * Identifies a watermark in the <code>CompositeSwimLane</code>
	 * repeated on the image at pre-defined or automatically 
	 * calculated intervals.
	 */
	public static final int WATERMARK_POSITIONING_REPEATED = 1;

	/**
	 * Identifies a watermark in the <code>CompositeSwimLane</code>
	 * repeated on the image at defined or calculated intervals.
	 * Includes a pre-defined or automatically calculated margin to 
	 * each image border side.
	 */
	public static final int WATERMARK_POSITIONING_REPEATED_MARGINED = 2;
	
	
	
	
	/* =======================================================================
	 * getter and setter methods
	 * =======================================================================
	 */

	/**
	 * Returns the <code>CompositeSwimLane</code>'s index which
	 * indicates its position relative to the other sibling lanes.
	 */
	public int getLaneIndex();
	
	
	/**
	 * Sets the <code>CompositeSwimLane</code>'s index which
	 * indicates its position relative to the other sibling lanes.
	 * The lane with the lowest index will be left/top.
	 */
	public void setLaneIndex(int index);
	
	/**
	 * Returns the visual style in which the lane is drawn.
	 * @return One of <code>CompositeSwimLane.LANESTYLE_*</code> constants.
	 */
	public int getLaneStyle();
	
	/**
	 * Sets the <code>CompositeSwimLane</code>'s visual style.
	 * @param style One of <code>CompositeSwimLane.LANESTYLE_*</code> constants.
	 */
	public void setLaneStyle(int style);
	
	/**
	 * Returns the swim lanes width that belongs to the
	 * abscissa. It's orientation is perpendicular(Vertical)
	 * unless the surrounding coordinate system has been rotated.
	 * @return The width of the swim lane.
	 */
	public int getLaneWeight();
	
	/**
	 * Sets the <code>CompositeSwimLane</code>'s width belonging to the abscissa.
	 * @param laneWeight The <code>CompositeSwimLane</code>'s new width.
	 */
	public void setLaneWeight(int laneWeight);
	
	
	
	/**
	 * Returns the <code>CompositeSwimLane</code>'s top margin.
	 */
	public int getTopMargin();
	
	
	/**
	 * Returns the <code>CompositeSwimLane</code>'s bottom margin.
	 */
	public int getBottomMargin();
	
	
	/**
	 * Returns the <code>CompositeSwimLane</code>'s left margin.
	 */
	public int getLeftMargin();
	
	
	
	/**
	 * Returns the <code>CompositeSwimLane</code>'s stroke format.
	 * Applies for the lane's background effects.
	 */
	public StrokeFormat getBackgroundStroke();
	
	/**
	 * Sets the <code>CompositeSwimLane</code>'s stroke format.
	 * Applies for the lane's background effects.
	 */
	public void setBackgroundStroke(StrokeFormat format);
	
	/**
	 * Returns the paint format defining the <code>CompositeSwimLane</code>'s
	 * background paint.
	 */
	public PaintFormat getBackgroundPaint();

	/**
	 * Sets the paint format defining the <code>CompositeSwimLane</code>'s
	 * background paint.
	 */
	public void setBackgroundPaint(PaintFormat format);

		
	/**
	 * Returns the arrow length of the tip of the beam
	 * representing the lane.
	 */
	public int getBeamArrowLength();
	
	/**
	 * Sets the <code>CompositeSwimLane</code>'s arrow's length if the lane is
	 * drawn in <code>CompositeSwimLane.LANESTYLE_BEAM</code> style.
	 */
	public void setBeamArrowLength(int presetBeamArrowLength);

	
	/**
	 * Returns the <code>CompositeSwimLane</code>'s stroke format.
	 * Applies for the label above/below <code>CompositeSwimLane</code> owned 
	 * Factor.
	 */
	public StrokeFormat getTitleStroke();
	
	/**
	 * Sets the <code>CompositeSwimLane</code>'s stroke format.
	 * Applies for the label above/below <code>CompositeSwimLane</code> owned 
	 * Factor.
	 */
	public void setTitleStroke(StrokeFormat format);
	
	/**
	 * Returns the paint format defining the <code>CompositeSwimLane</code>'s title color.
	 */
	public PaintFormat getTitlePaint();

	/**
	 * Sets the paint format defining the <code>CompositeSwimLane</code>'s title color.
	 */
	public void setTitlePaint(PaintFormat format);

	/**
	 * Returns the <code>CompositeSwimLane</code>'s font format.
	 * Applies for the label above/below <code>CompositeSwimLane</code> owned 
	 * Factor.
	 */
	public FontFormat getTitleFont();
	
	/**
	 * Sets the <code>CompositeSwimLane</code>'s font format.
	 * Applies for the label above/below <code>CompositeSwimLane</code> owned 
	 * Factor.
	 */
	public void setTitleFont(FontFormat format);

	/**
	 * Returns if the <code>CompositeSwimLane</code> will show it's caption in 
	 * either configured position.
	 */
	public boolean isTitleVisible();
	
	/**
	 * Sets the visibility of a title for the <code>CompositeSwimLane</code>.
	 */
	public void setTitleVisible(boolean show);
	
	/**
	 * Returns the <code>CompositeSwimLane</code>'s title.
	 */
	public String getTitle();
	
	/**
	 * Sets the <code>CompositeSwimLane</code>'s title.
	 */
	public void setTitle(String title);
	
	
	/**
	 * Returns the position of <code>CompositeSwimLane</code>'s caption.
	 * @return Value of the constant <code>CompositeSwimLane.TITLE_POSITION_*</code>
	 */
	public int getTitlePosition();
	
	/**
	 * Sets <code>CompositeSwimLane</code>'s title position.
	 * @param titlePosition Value of the constant <code>CompositeSwimLane.TITLE_POSITION_*</code>
	 */
	public void setTitlePosition(int titlePosition);

	
	/* =======================================================================
	 * watermark stuff
	 * =======================================================================
	 */
	
	/**
	 * Returns the <code>CompositeSwimLane</code>'s watermark <code>FontFormat</code>.
	 * 
	 */
	public FontFormat getWatermarkFont();

	/**
	 * Sets the <code>CompositeSwimLane</code>'s watermark font.
	 */
	public void setWatermarkFont(FontFormat format);

	
	/**
	 * Returns a preset watermark of the <code>CompositeSwimLane</code>.
	 * @return A <code>String</code>.
	 */
	public String getWatermark();
	
	/**
	 * Sets the <code>CompositeSwimLane</code>'s watermark. 
	 */
	public void setWatermark(String watermark);


	/**
	 * Returns if a preset watermark in the <code>CompositeSwimLane</code>
	 * should be displayed if its image is rendered. 
	 */
	public boolean isWatermarkVisible();

	/**
	 * Sets if a preset watermark in the <code>CompositeSwimLane</code>
	 * should be displayed if its image is rendered. 
	 */
	public void setWatermarkVisible(boolean enable);
	

	/**
	 * Returns if a watermark visible in the <code>CompositeSwimLane</code>
	 * should be positioned centered or repeated on the image.
	 * @return One of <code>CompositeSwimLane.WATERMARK_POSITIONING_</code>.
	 */
	public int getWatermarkPositioning();

	/**
	 * Sets if a watermark visible in the <code>CompositeSwimLane</code>
	 * should be positioned centered or repeated on the image.
	 * <code>CompositeSwimLane.WATERMARK_POSITIONING_CENTERED</code>
	 * draws the watermark at the images center, 
	 * <code>CompositeSwimLane.WATERMARK_POSITIONING_REPEATED_MARGINED</code>
	 * repeats the watermark with a margin
	 * onto either images sides until the complete image is filled, 
	 * <code>CompositeSwimLane.WATERMARK_POSITIONING_REPEATED</code>
	 * repeats the watermark with no margins. 
	 */
	public void setWatermarkPositioning(int watermarkPositioning);

	/**
	 * Returns the watermark's distance in points between its repetitions.
	 */
	public int getWatermarkRepetitionLength();
	
	/**
	 * Sets the watermark's distance in points between its repetitions.
	 */
	public void setWatermarkRepetitionLength(int watermarkRepetitionLength);
	
	
	
}
