/*
 * Draws a background grid over a composite view, as lines or as small crosses with square
 * subsection marks, and snaps positions and dragged objects to it. draw gets the base step from
 * the view, multiplies it by ten until one cell spans at least 6 pixels, then walks the viewport
 * in view coordinates and maps each cell to device pixels through the view transform. Snapping
 * rounds a position to the nearest subsection boundary with internalSnapToGrid. GridRestriction
 * applies that rounding to resized boxes, dragged line points, single composites and groups, but
 * only when the new value lies within snap_distance. Settings go in and out as attribute sets in
 * flat, tree and write-out forms, all built on addGridAttributes.
 */
package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeViewGrid;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintParser;
import com.fensanix.generic.constraint.ConstraintParserException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.util.AttributeOperations;
import com.fensanix.generic.util.Comparison;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graphics.BBoxOperations;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.FormatPool;
import com.fensanix.graphics.FormatUtilities;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.PrimitiveAttributes;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.StrokeFormatParseException;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.interaction.BaseInteractable;
import com.fensanix.graphics.interaction.InteractionDescriptor;
import com.fensanix.graphics.interaction.InteractionRestriction;
import com.fensanix.graphics.interaction.InteractionRestrictionInfo;
import com.fensanix.graphics.render.Renderer;
import com.fensanix.graphics.render.RendererConfiguration;
import com.fensanix.graphics.render.RendererConfigurationUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Package-private; the owning DefaultCompositeView, held as cView, supplies the view transform,
 * scales and redraws, and the superclass supplies the viewport, step length, visibility and change
 * events.
 */
class DefaultCompositeViewGrid extends AbstractCompositeViewMeasurementObject
	implements CompositeViewGrid{
	
	// ====== members ====================================================================
	private StrokeFormat                    mainStroke;
	/**
	 * Assign through setSubSectionStroke so that subSectionPaint is derived from its color.
	 */
	private StrokeFormat                    subSectionStroke;
	
	/**
	 * setStyle rejects any other value; styleName and parseStyle map 1 and 2 to and from "Line"
	 * and "Point".
	 */
	private int                             style; //1 = line, 2 = point
	/**
	 * Each main cell is split into subSections + 1 parts, so 0 draws no subsection marks and snaps
	 * to main lines only; setSubSections rejects negatives.
	 */
	private int                             subSections;
	/**
	 * Package-visible; GridRestriction.validate reads it directly and does nothing while it is
	 * false.
	 */
	boolean   								snapEnabled;
	/**
	 * Divisor of the snap capture distance, so a larger value gives a smaller capture range; 8, 4
	 * and 1 are shown as "25%", "50%" and "100%".
	 */
	private int                             snapStrength;
	/**
	 * The three constraints are built once in the static block; a parse failure there leaves them
	 * null.
	 */
	private static Constraint               styleConstraint;
	private static Constraint               subSectionsConstraint;
	private static Constraint               snapStrengthConstraint;
	/**
	 * Fill paint carrying the subsection stroke's color, used by drawPoints for the subsection
	 * squares.
	 */
	private PaintFormat 					subSectionPaint;
	/**
	 * Used by draw only while printing, and only if non-null, in place of the view's own context
	 * transform.
	 */
	private Transform2D						contextTransform;
	/**
	 * Multiplies stroke weights and cross size when printing; draw resets it to 1 on exit, so it
	 * must be set again before each printed draw.
	 */
	private double printerScale = 1d; 
	// ###################################################################################


	// ====== ctors ======================================================================

	static{
		// Each constraint lists exactly the attribute values that getAttributes may produce, and
		// the names come from the same helpers the parse methods match against.
		try{
			ConstraintParser cp = new ConstraintParser();
			styleConstraint = cp.parse("value in ('"+ styleName(1)+"' | '"+styleName(2)+"')");
			// The subsection choices offered here are 0 to 9, while setSubSections itself only
			// rejects negative counts.
			subSectionsConstraint = cp.parse("value in ('0' | '1' | '2' | '3' | '4' | '5' |'6' | '7' | '8' | '9')");
			snapStrengthConstraint = cp.parse("value in ('"+snapStrengthName(8) +"' | '"+ snapStrengthName(4)+"' | '"+ snapStrengthName(1)+ "')");
		} catch(ConstraintParserException x){
		}		
		
	}
	
	/**
	 * Defaults: line style, 4 subsections, snapping on at strength 8 ("25%"), and the unit taken
	 * from the metric coordinate system.
	 */
	DefaultCompositeViewGrid(DefaultCompositeView view){
		super(view);
		style = 1;
		subSections = 4;
		snapEnabled = true;
		snapStrength = 8;
		unit = this.cSystemMetric.getUnit();
		try{
			mainStroke = FormatPool.parseStrokeFormat(StrokeFormat.getCanonicalDescription(0, 1, 0xffccccff));
			// The setter is used instead of a plain assignment so that subSectionPaint gets
			// created; subSectionStroke is still null at this point.
			setSubSectionStroke(FormatPool.parseStrokeFormat(StrokeFormat.getCanonicalDescription(0, 1, 0xffeeeeff)));
		} catch(StrokeFormatParseException e){
			// does not happen;
		}

	}

	public void setContextTransform(Transform2D transform) {
		this.contextTransform = transform;
	}
	
	public Transform2D getContextTransform() {
		return contextTransform;
	}
	
	public void setPrinterScale(double scale) {
		this.printerScale = scale;
	}

	public double getPrinterScale() {
		return printerScale;
	}

	
	// ====== interface =================================================================
	
	public final void draw(Renderer renderer, Device graphics){
		// A hidden grid draws nothing; t maps view coordinates to device pixels, and vpDoubles
		// holds the viewport as left, top, right, bottom in view coordinates.
		if(!visible) return;
		Transform2D t = cView.internalCreateViewContextTransform(null);
		double[] vpDoubles = internalGetViewportCoordinates();

		double[] pts = new double[4];
		// Base grid distance in view units; the loop below may multiply it by ten several times
		// before any line is drawn.
		double step = internalComputeStepLength();
		// When printing, the device clip rectangle is mapped back through the inverted transform
		// and merged into the viewport, so the grid covers the whole printed area and not only
		// what is on screen.
		if(graphics.isPrinting()) {
			if(getContextTransform() != null) {
				t = getContextTransform();
			}
			RendererConfiguration cfg = renderer.getConfiguration();
			double scaleX =  RendererConfigurationUtil.getDouble(cfg, "view_scale_x") / cView.getScaleX();
			double scaleY =  RendererConfigurationUtil.getDouble(cfg, "view_scale_y") / cView.getScaleY();
			if(scaleX == 0) {
				scaleX = 1d;
			}
			if(scaleY == 0) {
				scaleY = 1d;
			}
			// calculate viewport coordinates for printing area
			try {
				Transform2D ti = new Transform2D(t);
				ti.invert();
				Boundary b = graphics.getClipBounds();
				BBoxOperations.transform(ti, b);
				vpDoubles[0] = Math.min(vpDoubles[0], b.left);
				vpDoubles[1] = Math.min(vpDoubles[1], b.top);
				vpDoubles[2] = Math.max(vpDoubles[2], b.right);
				vpDoubles[3] = Math.max(vpDoubles[3], b.bottom);
			} catch(Exception e) {
			}
		}
	
		// Half-length of each cross arm and side of each subsection square, in pixels.
		int ptOffset = 2;
		// The configured strokes are saved so that the finally block can restore them after the
		// print-scaled copies are used.
		StrokeFormat sformat = mainStroke;
		StrokeFormat ssforamt = subSectionStroke;
		try {
			if(graphics.isPrinting()) {
				try {
					// Print weight is round(weight × printerScale) clamped to 1..10; for example,
					// weight 1 at scale 4.2 gives 4, and at scale 15 gives 10.
					mainStroke =  FormatPool.parseStrokeFormat(
							StrokeFormat
							.getCanonicalDescription(mainStroke.getStyle(),
									Math.max(1, Math.min(10,(int)Math.round(mainStroke.getWeight() * printerScale))), 
									mainStroke.getColor(),
									mainStroke.getCustomPattern()));
					subSectionStroke =  FormatPool.parseStrokeFormat(
							StrokeFormat
							.getCanonicalDescription(subSectionStroke.getStyle(),
									Math.max(1, Math.min(10,(int)Math.round(subSectionStroke.getWeight() * printerScale))), 
									subSectionStroke.getColor(),
									subSectionStroke.getCustomPattern()));
					// For example, scale 3 turns the default offset of 2 into 6 pixels.
					ptOffset = (int)Math.round(ptOffset * printerScale);
				} catch(Exception e) {
				}
			} 
			graphics.setStrokeFormat(mainStroke);
		// pts holds (0,0) and (step,0), so after the transform diff is the pixel width of one base
		// step along x.
		pts[2] = step;
		t.apply(pts);
		double diff = pts[2] - pts[0];
		// diff <= 0 if grid stepsize < 1 pixel on display (which has different scales per axes ..)
		// in this case, draw no grid at all (also no point grid) -  it would be way too slow and certainly useless.
		if(diff > 0){
			// enlarge the step until one grid cell covers at least 6 pixels
		
			double currentStepSize = step;
			// The loop needs diff > 0, which the if above guarantees; for example, diff 0.8
			// becomes 8 after one pass, with the step ten times larger.
			while(diff < 6){
				diff *= 10;
				currentStepSize *= 10;
			}
			
			// draw subsections if their density > 6 px
			boolean drawPoints = diff / (subSections + 1) > 6;
			
			// Starting from 0 anchors the grid at the view origin regardless of scrolling; with an
			// edge of 25 and step 10, the two loops below move start to 30 and then back to 10, at
			// least one step left of the edge.
			double startX = 0, startY = 0;
			
			// drawPoints above is true only when one subsection exceeds 6 px, e.g. a 40 px cell
			// with 4 subsections gives 8 px; a style other than 1 or 2 draws nothing.
			switch(style){
				case 1: // lines
					
					while(startX < vpDoubles[0]){
						startX += currentStepSize;
					}
					while(startX > vpDoubles[0] - currentStepSize){
						startX -= currentStepSize;
					}
					// Lines run one step past the right edge; pts[2] carries the next line's x and
					// pts[3] an extended bottom, so the subsection lines fall between this line
					// and the next in pixels.
					for(double x = startX; x <= vpDoubles[2] + currentStepSize; x += currentStepSize){
						pts[0] = x;
						pts[1] = vpDoubles[1];
						pts[2] = x + currentStepSize;
						pts[3] = vpDoubles[3] + currentStepSize;
						t.apply(pts);
						int screenX = (int)Math.round(pts[0]);
						if(drawPoints){
							drawSubSectionLines(graphics, (int)Math.round(pts[0]),(int)Math.round(pts[2]), (int)Math.round(pts[1]), (int)Math.round(pts[3]), true);
						}
						graphics.drawLine(screenX, (int)Math.round(pts[1]), screenX, (int)Math.round(pts[3]));
					}
					// Horizontal lines repeat the same anchoring and drawing with the axes
					// swapped.
					while(startY < vpDoubles[1]){
						startY += currentStepSize;
					}
					while(startY > vpDoubles[1] - currentStepSize){
						startY -= currentStepSize;
					}
					for(double y = startY; y <= vpDoubles[3] + currentStepSize; y += currentStepSize){
						pts[0] = vpDoubles[0];
						pts[1] = y;
						pts[2] = vpDoubles[2] + currentStepSize;
						pts[3] = y + currentStepSize;
						t.apply(pts);
						int screenY = (int)Math.round(pts[1]);
						if(drawPoints){
							// Here the range is this line's y to the next line's y, and the extent
							// is the horizontal pixel span.
							drawSubSectionLines(graphics, (int)Math.round(pts[1]),pts[3], (int)Math.round(pts[0]), (int)Math.round(pts[2]), false);
						}
						graphics.drawLine((int)Math.round(pts[0]), screenY, (int)Math.round(pts[2]), screenY);
					}
					break;
				case 2: // points
					// Each intersection gets a cross with arms of ptOffset pixels; unlike the line
					// style, these loops stop before the right and bottom edges.
					while(startX < vpDoubles[0]){
						startX += currentStepSize;
					}
					while(startX > vpDoubles[0] - currentStepSize){
						startX -= currentStepSize;
					}
					while(startY < vpDoubles[1]){
						startY += currentStepSize;
					}
					while(startY > vpDoubles[1] - currentStepSize){
						startY -= currentStepSize;
					}
					for(double x = startX; x < vpDoubles[2]; x += currentStepSize){
						for(double y = startY; y < vpDoubles[3]; y += currentStepSize){
							pts[0] = x;
							pts[1] = y;
							pts[2] = x + currentStepSize;
							pts[3] = y + currentStepSize;
							t.apply(pts);
							// Points are truncated here, whereas the line style rounds them.
							int ptX = (int)pts[0];
							int ptY = (int)pts[1];
							graphics.drawLine(ptX - ptOffset, ptY, ptX + ptOffset, ptY);
							graphics.drawLine(ptX, ptY - ptOffset, ptX, ptY + ptOffset);
							if(drawPoints){
								// Subsection squares fill the cell between this intersection and
								// the next one to the right and below.
								drawPoints(graphics,  ptX, (int)pts[2], ptY,(int)pts[3], ptOffset);
							}
						}
					}
					break;
					

			}
			
			
			
			
		}
		} finally {
			// Restores the configured strokes and resets the printer scale even when drawing
			// throws.
			mainStroke = sformat;
			subSectionStroke = ssforamt;
			setPrinterScale(1d);
		}
	}
	
	/**
	 * Draws squares of side ptOffset: one column on x1 at rows 1..subSections, then columns j =
	 * 1..subSections at rows 0..subSections; for example, x1 = 0, x2 = 50 and 4 subsections put
	 * columns at 10, 20, 30 and 40.
	 */
	private void drawPoints(Device graphics, double x1, double x2, double y1, double y2, int ptOffset){
		if(subSections == 0) return;
		double xStep = (x2 - x1) / (subSections + 1);
		double yStep = (y2 - y1) / (subSections + 1);
		
		// Centers each square on its point: ptOffset 2 gives 0, ptOffset 6 gives -2.
		int offset = -(int)((Math.ceil(ptOffset / 2d) - 1));
		
		graphics.setStrokeFormat(subSectionStroke);
		if(subSectionPaint != null) {
			graphics.setPaintFormat(subSectionPaint);
		}
		int x = (int)Math.round(x1);
		for( int i = 1; i <= subSections; ++i){
			graphics.drawRect(2, x + offset, (int)Math.round(y1 + i*yStep) + offset, ptOffset, ptOffset);
		}
		

		for(int j = 1; j < subSections + 1; ++j){
			for(int k = 0; k < subSections + 1; ++k){
				graphics.drawRect(2, (int)Math.round(x1 + j * xStep) + offset, (int)Math.round(y1 + k * yStep) + offset, ptOffset, ptOffset);
			}
		}
		// The main stroke goes back on the device because the caller keeps drawing crosses with
		// it; the paint is left as set.
		graphics.setStrokeFormat(mainStroke);
	}
	
	/**
	 * w and h are the pixel start and end along the stepping axis, and px1 and px2 the extent
	 * across it; for example, w = 100, h = 150 and 4 subsections give distance 10 and lines at
	 * 110, 120, 130 and 140.
	 */
	private void drawSubSectionLines(Device graphics, double w, double h, int px1, int px2, boolean isVertical){
		if(subSections == 0) return;
		double distance = (h - w)/(subSections + 1);
		graphics.setStrokeFormat(subSectionStroke);
		for(int i = 1; i < subSections + 1; ++i){
			int pos = (int)Math.round(w + i*distance);
			if(isVertical){
				graphics.drawLine(pos, px1, pos, px2);
			}
			else{
				graphics.drawLine(px1, pos, px2, pos);
			}
		}
		graphics.setStrokeFormat(mainStroke);
		
		
		
	}
	/**
	 * @param pos screen coordinates
	 * @param stepSize stepsize on screen
	 */
	final int internalSnapToGrid(int pos, double stepSize){
		
		// offset is what getRulerStartValue returns for pos at subsection spacing, and the nearer
		// of offset and offset plus one subsection wins, ties going to offset; for example, step
		// 50 and 4 subsections give spacing 10, and with offset 120 and pos 127 the distances 7
		// and 3 pick 130.
		double offset;
		
		offset = getRulerStartValue(pos, stepSize/(subSections + 1));
		
		double x1 = offset;
		double x2 = offset + stepSize / (subSections + 1);
		int u1;
		int u2;
		
		u1 = (int)x1;
		u2 = (int)x2;
		
		if( Math.abs(pos - x1) <= Math.abs(x2 - pos)) return u1;
		else return u2;
		
	}
	
	/**
	 * Has no effect; the grid distance is computed from the view.
	 */
	public void setGridDistance(double value){
	}
	
	/**
	 * Returns the base step length, not the enlarged step that draw uses for display.
	 */
	public double getGridDistance(){
		return internalComputeStepLength();
	}
	
	public void setSubSections(int value){
		// There is no upper limit here; the view is redrawn before listeners are told of the
		// change.
		if(value < 0){
			throw new InvalidArgumentException("subsections count may not be negative");
		}
		if(value != subSections){
			subSections = value;
			cView.updateView();
			fireAttributableOnSet_AttributesChanged();
		}
	}
	
	public final int getSubSections(){
		return subSections;
	}
	
	public void setStyle(int value){
		// An unchanged value neither redraws nor fires an event.
		if(value != 1 && value != 2){
			throw new InvalidArgumentException("type not supported.");
		}
		if(value != style){
			style = value;
			cView.updateView();
			fireAttributableOnSet_AttributesChanged();
		}
	}
	
	public void setStyle(String value){
		setStyle(parseStyle(value));
	}
	
	public final int getStyle(){
		return style;
	}

	public boolean isSnapEnabled() {
		return snapEnabled;
	}
	
	/**
	 * Snapping does not affect drawing, so only the change event fires.
	 */
	public void setSnapEnabled(boolean enabled){
		boolean changed = enabled != snapEnabled;
		snapEnabled = enabled;
		if(changed){
			fireAttributableOnSet_AttributesChanged();
		}
	}
	
	public int getSnapStrength() {
		return snapStrength;
	}

	/**
	 * Any int is stored; snapStrengthName shows values other than 1 and 8 as "50%", and
	 * snap_distance divides by this value.
	 */
	public void setSnapStrength(int snapStrength) {
		boolean changed = this.snapStrength != snapStrength;
		this.snapStrength = snapStrength;
		if(changed){
			fireAttributableOnSet_AttributesChanged();
		}
	}
	
	public void setSnapStrength(String value){
		setSnapStrength(parseSnapStrength(value));
	}
	
	/**
	 * Fires a change event when the stroke differs, without calling updateView.
	 */
	public void setStroke(StrokeFormat pStroke){
		
		if(pStroke == null){
			throw new InvalidArgumentException("Argument may not be null.");
		}
		boolean changed = !mainStroke.equals(pStroke);
		mainStroke = pStroke;
		if(changed){
			fireAttributableOnSet_AttributesChanged();
		}
	}
	
	public StrokeFormat getStroke(){
		return mainStroke;
	}
	
	public void setSubSectionStroke(StrokeFormat pStroke){
		if(pStroke == null){
			throw new InvalidArgumentException("Argument may not be null.");
		}
		// subSectionStroke is still null on the first call, which comes from the constructor.
		boolean changed = !Comparison.safeEquals(subSectionStroke, pStroke);
		subSectionStroke = pStroke;
		if(changed){
			try {
				// Only the stroke's color carries over into the fill paint; if building the paint
				// fails, the previous paint is kept.
				subSectionPaint = FormatPool.parsePaintFormat(PaintFormat.getCanonicalDescription(
						0, subSectionStroke.getColor(), 0, 0, 0, 0, false));
			} catch (Exception e) {
			}
			fireAttributableOnSet_AttributesChanged();
		}
	}
	
	public StrokeFormat getSubSectionStroke(){
		return subSectionStroke;
	}
	
	/**
	 * Snaps in place, treating the array as x,y pairs; both axes use the same step, and an odd
	 * length is rejected before anything changes.
	 */
	public final void snap(int[] coordinates){
		if(coordinates == null){
			throw new InvalidArgumentException("Argument may not be null.");
		}
		if(coordinates.length % 2 != 0){
			throw new InvalidArgumentException("The number of coordinates given must be dividable by 2.");
		}
		
		double stepSize = internalComputeStepLength();
			for(int i = 0; i < coordinates.length/ 2; ++i){
				coordinates[i * 2] = internalSnapToGrid(coordinates[i * 2], stepSize);
				coordinates[i * 2 + 1] = internalSnapToGrid(coordinates[i * 2 + 1], stepSize);
				
			}
		
	}
	
	/**
	 * Alters c.components in place.
	 */
	final void snap(Coordinate c){
		snap(c.components);
	}
	
	
	/**
	 * Flat set holding the stroke objects themselves; any attribute error is swallowed and the set
	 * is returned as far as it got.
	 */
	public AttributeSet getAttributes(){
		AttributeSet attrs = null;
		AttributeFactory factory = AttributeFactory.newInstance();
		attrs = factory.newAttributeSet();
		try{
			addGridAttributes(attrs, factory);
			attrs.add(factory.newAttribute("Main Stroke", mainStroke));
			attrs.add(factory.newAttribute("Subsection Stroke", subSectionStroke));
		} catch(IllegalAttributeException iax)
		{
		} catch (IllegalNameException e) {
		} catch (IllegalValueException e) {
		} catch (ConstraintViolationException e) {
		}
		
		return attrs;
		
	}
	
	public void setAttributes(AttributeSet attrs){
		if(attrs != null){
			// The flag stays set for the batch and is cleared in finally, which also fires one
			// change event even when an attribute fails.
			updatingAttributes = true;
			try {
			super.setCommonAttributes(attrs);
			Attribute a1 = attrs.get("Style");
			if(a1 != null){
				// parseStyle throws on an unknown name, which skips the remaining attributes.
				setStyle(parseStyle((String)a1.getValue()));
			}
			a1 = attrs.get("Subsections");
			if(a1 != null){
				// Accepts an Integer, as getAttributes produces, or a String; a String that is not
				// a number is ignored.
				if(a1.getValue() instanceof Integer) {
					setSubSections(((Integer)a1.getValue()).intValue());
				} else {
					try {
						setSubSections(Integer.parseInt((String)a1.getValue()));
					} catch(NumberFormatException e) {
					}
				}
			}
			a1 = attrs.get("Snap To Grid");
			if(a1 != null){
				setSnapEnabled(((Boolean)a1.getValue()).booleanValue());
			}
			a1 = attrs.get("Snap Strength");
			if(a1 != null){
				// Matched by substring through parseSnapStrength.
				setSnapStrength(parseSnapStrength((String)a1.getValue()));
			}
			a1 = attrs.get("Main Stroke");
			if(a1 != null){
				if(a1.getValue() instanceof StrokeFormat) {
					// The main stroke is assigned directly, so no change event fires for it alone;
					// the single event at the end of this method covers it. A failed build keeps
					// the current stroke.
					mainStroke = (StrokeFormat)a1.getValue();
				} else if(a1.getValue() instanceof AttributeSet) {
					StrokeFormat pfd = null;
					try {
						pfd = FormatUtilities.createStrokeFormat((AttributeSet)a1.getValue());
					} catch(BuildException e) {
					}
					if(pfd != null) {
						mainStroke = pfd;
					}
				}
			}
			// A StrokeFormat goes straight to the setter; in the AttributeSet branch a failed
			// build passes null, which setSubSectionStroke rejects with InvalidArgumentException.
			a1 = attrs.get("Subsection Stroke");
			if(a1 != null){
				if(a1.getValue() instanceof StrokeFormat) {
					setSubSectionStroke((StrokeFormat)a1.getValue());
				} else if(a1.getValue() instanceof AttributeSet) {
					StrokeFormat pfd = null;
					try {
						pfd = FormatUtilities.createStrokeFormat((AttributeSet)a1.getValue());
					} catch(BuildException e) {
					}
					setSubSectionStroke(pfd);
				}
			}
			
			} finally {
				updatingAttributes = false;
				fireAttributableOnSet_AttributesChanged();
			}
		}
	}

	/**
	 * Adds each stroke both as an object and as an editable subtree; in point style
	 * setMutableAttributes restricts which subtree entries can be edited.
	 */
	public AttributeSet getAttributesTree() {
		AttributeSet attrs = null;
		AttributeFactory factory = AttributeFactory.newInstance();
		attrs = factory.newAttributeSet();
		try{
			addGridAttributes(attrs, factory);
			attrs.add(factory.newAttribute("Main Stroke", mainStroke));
			AttributeSet mainsfset = PrimitiveAttributes.getStrokeAttributesTree(mainStroke, false);
			attrs.add(factory.newAttribute("Main StrokeSubSet", mainsfset));
			// Passing true also keeps Weight editable for the main stroke, because the crosses use
			// it; the subsection subtree keeps only Color.
			setMutableAttributes(mainsfset, true);
			attrs.add(factory.newAttribute("Subsection Stroke", subSectionStroke));
			AttributeSet sfset = PrimitiveAttributes.getStrokeAttributesTree(subSectionStroke, false);
			setMutableAttributes(sfset, false);
			attrs.add(factory.newAttribute("Subsection StrokeSubSet", sfset));
		} catch(IllegalAttributeException iax)
		{
		} catch (IllegalNameException e) {
		} catch (IllegalValueException e) {
		} catch (ConstraintViolationException e) {
		}
		
		return attrs;
		
	}
	
	/**
	 * Only point style changes mutability, recursing into nested sets; in line style the subtrees
	 * keep the mutability they were built with.
	 */
	private void setMutableAttributes(AttributeSet set, boolean all) {
		// in point style only the color (and for the main stroke the weight) can be edited
		if(getStyle() == 2) {
			for(Iterator it = set.iterator(); it.hasNext();) {
				Attribute a = (Attribute) it.next();
				a.setMutable(a.getName().equalsIgnoreCase("Color")
						|| (all && a.getName().equalsIgnoreCase("Weight")));
				if(a.getValue() instanceof AttributeSet) {
					setMutableAttributes((AttributeSet) a.getValue(), all);
				}
			}
		}
	}
	
	/**
	 * The flat attributes are applied first, then the subtrees override the strokes; the main
	 * stroke is assigned directly and fires no event of its own.
	 */
	public void setAttributesTree(AttributeSet attrs) {
		setAttributes(attrs);
		Attribute mainStrokeSubset = AttributeOperations.findByPath(attrs, "Main StrokeSubSet");
		if(mainStrokeSubset != null) {
			mainStroke = PrimitiveAttributes.createStrokeFromAttributesTree(mainStroke, (AttributeSet) mainStrokeSubset.getValue());
		}
		
		Attribute subSectionStrokeSubset = AttributeOperations.findByPath(attrs, "Subsection StrokeSubSet");
		if(subSectionStrokeSubset != null) {
			setSubSectionStroke(PrimitiveAttributes.createStrokeFromAttributesTree(subSectionStroke, (AttributeSet) subSectionStrokeSubset.getValue()));
		}
	}
	
	/**
	 * Strokes are written as attribute sets, the form setAttributes rebuilds through
	 * FormatUtilities.createStrokeFormat.
	 */
	public AttributeSet getWriteOutAttributes() {
		AttributeSet attrs = null;
		AttributeFactory factory = AttributeFactory.newInstance();
		attrs = factory.newAttributeSet();
		try{						
			addGridAttributes(attrs, factory);
			attrs.add(factory.newAttribute("Main Stroke", FormatUtilities.getStrokeSet(mainStroke)));
			attrs.add(factory.newAttribute("Subsection Stroke", FormatUtilities.getStrokeSet(subSectionStroke)));
		} catch (AttributeException e) {
		} catch (ConstraintViolationException e) {
		}
		return attrs;
	}
	
	/**
	 * Shared by all three getters, so style, subsections and snap settings have the same names and
	 * constraints in each form.
	 */
	private void addGridAttributes(AttributeSet attrs, AttributeFactory factory) throws IllegalAttributeException, IllegalNameException, IllegalValueException, ConstraintViolationException{
		super.addCommonAttributes(factory, attrs);
		attrs.add(factory.newAttribute("Style", styleName(style), styleConstraint));
		attrs.add(factory.newAttribute("Subsections", new Integer(subSections), subSectionsConstraint));
		attrs.add(factory.newAttribute("Snap To Grid", snapEnabled ? Boolean.TRUE : Boolean.FALSE));
		attrs.add(factory.newAttribute("Snap Strength", snapStrengthName(snapStrength), snapStrengthConstraint));
	}
	
	/**
	 * Any value other than 2 maps to "Line".
	 */
	private static String styleName(int type){
		
		switch(type){
			case 2:
				return "Point";
			case 1:
			default:
				return "Line";
			
		}
	}
	
	/**
	 * The whole string must match, ignoring case, so "point" gives 2 and "points" throws.
	 */
	private static int parseStyle(String type){
		if(type == null){
			throw new InvalidArgumentException("Argument may not be null.");
		}
		if(type.toLowerCase().equals(styleName(1).toLowerCase())){
			return 1;
		}
		else if(type.toLowerCase().equals(styleName(2).toLowerCase())){
			return 2;
		}
		else{
			throw new InvalidArgumentException("illegal style constant");
		}
	}
	
	/**
	 * 8 is "25%" because the largest divisor gives the smallest snap distance.
	 */
	private static String snapStrengthName(int strength){
		switch(strength){
			case 1:
				return "100%";
			case 8: 
				return "25%";
			default:
				return "50%";
		}
	}
	
	/**
	 * Substring match, with "25%" checked first; a string holding no known percentage throws.
	 */
	private static int parseSnapStrength(String strength){
		if(strength == null){
			throw new InvalidArgumentException("Argument may not be null.");
		}
		if(strength.indexOf("25%") != -1){
			return 8;
		}
		else if(strength.indexOf("50%") != -1){
			return 4;
		}
		else if(strength.indexOf("100%") != -1){
			return 1;
		}
		else{
			throw new InvalidArgumentException("illegal snap strength constant");
		}
	}
	
	// ==== helper ======================================================
	
	InteractionRestriction getInteractionRestriction(){
		// A new restriction is created on each call, so snap_distance reflects the settings at
		// that moment.
		return this.new GridRestriction();
	}
	
	class GridRestriction implements InteractionRestriction
	{
		/**
		 * Grid distance / (subsections + 1) / strength; for example, 50 / 5 / 8 = 1.25, while
		 * strength 1 gives 10, one full subsection.
		 */
		final double snap_distance;
		GridRestriction(){
			snap_distance = getGridDistance() / (getSubSections()  + 1) / getSnapStrength();
		}

		public final void validate(InteractionRestrictionInfo info)
		{
			// A hidden grid or disabled snapping leaves the interaction unchanged.
			if(!(DefaultCompositeViewGrid.this.visible &&  DefaultCompositeViewGrid.this.snapEnabled)){
				return;
			}
			double stepSize = DefaultCompositeViewGrid.this.internalComputeStepLength();
			// Types 3 and 2 move a group or a single composite; 4 to 6 snap a composite's box
			// edges or a line's dragged point; any other type is ignored.
			switch(info.getType()){
				case 3: // selected group
					{
						snapGroup(info, stepSize);
						break;
					}
				case 2: // selected
					{
						if(info.getBaseInteractable() instanceof Composite){
							snapLocation(info, (Composite)info.getBaseInteractable(), stepSize);
						}
						
						break;
					}
				case 4:
				case 5:
				case 6:
					{
						if(info.getBaseInteractable() instanceof Composite){
							snapBoundingBox(info, (Composite)info.getBaseInteractable(), stepSize);
						}
						else if(info.getBaseInteractable() instanceof CompositeLine){
							snapLineCoordinates(info, (CompositeLine)info.getBaseInteractable(), stepSize);
						}
					}
					break;
			}
		}
		/**
		 * Strictly less than, so a distance equal to snap_distance does not snap.
		 */
		private boolean isWithinSnap(int pos, int gridpos) {
			if( Math.abs( pos - gridpos) < snap_distance){
				return true;
			}
			
			return false;
		}
		/**
		 * Maps the box with the path's transform built from 3, snaps only the edges flagged in the
		 * box position, and maps back with the one built from 2.
		 */
		private final void snapBoundingBox(InteractionRestrictionInfo info, Composite compositeBase, double stepSize)
		{
			CompositeHierarchyPath path = CompositeHierarchyUtilities.getCompositeHierarchyFor(compositeBase);
			Transform2D trans = path.buildTransform(3);
			Transform2D inverse = path.buildTransform(2);
			
			Boundary b = compositeBase.getBoundingBox();
			double[] pt = new double[4];
			int pos = info.getBoundingBoxPosition();
			if(trans != null){
				pt[0] = b.left;
				pt[1] = b.top;
				pt[2] = b.right;
				pt[3] = b.bottom;
				trans.apply(pt);
				b.left = (int)Math.round(pt[0]);
				b.top = (int)Math.round(pt[1]);
				b.right = (int)Math.round(pt[2]);
				b.bottom = (int)Math.round(pt[3]);
			}
			
			
			// Bits 1 and 2 pick left or right, with left winning if both are set; bits 4 and 8 do
			// the same for top and bottom.
			if((pos & 1) != 0){ // left
				int grid = DefaultCompositeViewGrid.this.internalSnapToGrid(b.left, stepSize);
				if(isWithinSnap(b.left, grid)){
					b.left = grid;
				}
			}
			else if((pos & 2) != 0){ // right
				int grid = DefaultCompositeViewGrid.this.internalSnapToGrid(b.right, stepSize);
				if(isWithinSnap(b.right, grid)){
					b.right = grid;
				}
			}
			
			if((pos & 4) != 0){ // top
					int grid = DefaultCompositeViewGrid.this.internalSnapToGrid(b.top, stepSize);
					if(isWithinSnap(b.top, grid)){
						b.top = grid;
					}
			}
			else if((pos & 8) != 0){ // bottom
				int grid = DefaultCompositeViewGrid.this.internalSnapToGrid(b.bottom, stepSize);
				if(isWithinSnap(b.bottom, grid)){
					b.bottom = grid;
				}
			}
			
			if(inverse != null){
				pt[0] = b.left;
				pt[1] = b.top;
				pt[2] = b.right;
				pt[3] = b.bottom;
				inverse.apply(pt);
				
				b.left = (int)Math.round(pt[0]);
				b.top = (int)Math.round(pt[1]);
				b.right = (int)Math.round(pt[2]);
				b.bottom = (int)Math.round(pt[3]);
			}
			// The bounds are set with event 4096 disabled; as in snapLocation, it is re-enabled
			// only if it was enabled before.
			boolean evts = compositeBase.areEventsEnabled(4096);
			compositeBase.disableEvents(4096);
			compositeBase.setBoundingBox(b.left, b.right, b.top, b.bottom);
			if(evts){
				compositeBase.enableEvents(4096);
			}
			
		}
		/**
		 * pos counts descriptor items, so the item's index must equal the index of its point in
		 * getCoordinates; each axis of the matching point snaps on its own.
		 */
		private final void snapLineCoordinates(InteractionRestrictionInfo info, CompositeLine cl, double stepSize)
		{
			CompositeHierarchyPath path = CompositeHierarchyUtilities.getCompositeHierarchyFor(cl);
			Transform2D trans = path.buildTransform(3);
			Transform2D inverse = path.buildTransform(2);
			
			
			double[] pt = new double[2];

			InteractionDescriptor id = cl.getInteractionDescriptor();
			Coordinate[] pts = cl.getCoordinates();
			int pos = 0;
			Iterator it = id.iteratorItems();
			while(it.hasNext()){
				Object o = it.next();
				if(o == info.getItem()){ 
					if(trans != null){
						pt[0] = pts[pos].components[0];
						pt[1] = pts[pos].components[1];
						
						trans.apply(pt);
						
						pts[pos].components[0] = (int)Math.round(pt[0]);
						pts[pos].components[1] = (int)Math.round(pt[1]);
						
					}
					int grid = DefaultCompositeViewGrid.this.internalSnapToGrid(pts[pos].components[0], stepSize);
					if(isWithinSnap(pts[pos].components[0], grid)){
						pts[pos].components[0] = grid;
					}
					grid = DefaultCompositeViewGrid.this.internalSnapToGrid(pts[pos].components[1], stepSize);
					if(isWithinSnap(pts[pos].components[1], grid)){
						pts[pos].components[1] = grid;
					}
					if(inverse != null){
						pt[0] = pts[pos].components[0];
						pt[1] = pts[pos].components[1];
						inverse.apply(pt);
						pts[pos].components[0] = (int)Math.round(pt[0]);
						pts[pos].components[1] = (int)Math.round(pt[1]);
						
					}
					// Event 2048 is suppressed while the point is set and re-enabled only if it
					// was enabled before.
					boolean evts = cl.areEventsEnabled(2048);
					cl.disableEvents(2048);
					cl.setCoordinateAt(pos, pts[pos]);
					if(evts){
						cl.enableEvents(2048);
					}
				}
				++pos;
			}
		}
		/**
		 * Per axis, the top-left corner snaps if near the grid, otherwise the bottom-right corner
		 * does and the box keeps its size; with snap distance 3, a 10-unit grid, left 95 and width
		 * 46, the right edge 141 snaps to 140, giving left 94.
		 */
		private final void snapLocation(InteractionRestrictionInfo info, Composite c, double stepSize)
		{
			CompositeHierarchyPath path = CompositeHierarchyUtilities.getCompositeHierarchyFor(c);
			Transform2D trans = path.buildTransform(3);
			Transform2D inverse = path.buildTransform(2);
			
			
			Boundary b = c.getBoundingBox();
			
			double[] pt = new double[4];
			if(trans != null){
				pt[0] = b.left;
				pt[1] = b.top;
				pt[2] = b.right;
				pt[3] = b.bottom;
				trans.apply(pt);
				b.left = (int)Math.round(pt[0]);
				b.top = (int)Math.round(pt[1]);
				b.right = (int)Math.round(pt[2]);
				b.bottom = (int)Math.round(pt[3]);
				
				
			}
			
			Coordinate cr1 = new Coordinate(b.left, b.top);
			Coordinate cr2 = new Coordinate(b.right, b.bottom);
			Coordinate pr1 = new Coordinate(b.left, b.top);
			Coordinate pr2 = new Coordinate(b.right, b.bottom);
			
			DefaultCompositeViewGrid.this.snap(pr1);
			DefaultCompositeViewGrid.this.snap(pr2);
			if(isWithinSnap(cr1.components[0], pr1.components[0])){
				cr1.components[0] = pr1.components[0];
			}
			else if(isWithinSnap(cr2.components[0], pr2.components[0])){
				cr1.components[0] = pr2.components[0] - b.getWidth();
			}
			if(isWithinSnap(cr1.components[1], pr1.components[1])){
				cr1.components[1] = pr1.components[1];
			}
			else if(isWithinSnap(cr2.components[1], pr2.components[1])){
				cr1.components[1] = pr2.components[1] - b.getHeight();
			}
			if(inverse != null){
				pt[0] = cr1.components[0];
				pt[1] = cr1.components[1];
				inverse.apply(pt);
				cr1.components[0] = (int)Math.round(pt[0]);
				cr1.components[1] = (int)Math.round(pt[1]);
			}
			boolean evts = c.areEventsEnabled(2048);
			c.disableEvents(2048);
			c.setLocation(cr1);
			if(evts){
				c.enableEvents(2048);
			}
			
		}
		private final void snapGroup(InteractionRestrictionInfo info, double stepSize)
		{
			// Sentinel extremes; if every member is a line, the box keeps them and the check after
			// the loop returns.
			BoundingBox box = new BoundingBox(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
			Map m = info.getInteractable2itemMap();
			Set s = m.keySet();
			Map<BaseInteractable, CompositeHierarchyPath> m2 = new HashMap<BaseInteractable, CompositeHierarchyPath>(m.size());
			
			double[] pt = new double[4];
			
			// first: get the bounding box of the group
			for(Iterator index = s.iterator(); index.hasNext(); )
			{
				BaseInteractable bi = (BaseInteractable)index.next();
				// Lines are skipped both when measuring the group and when moving it.
				if(bi instanceof CompositeLine) continue;
				CompositeHierarchyPath path = CompositeHierarchyUtilities.getCompositeHierarchyFor((BaseComposite)bi);
				Transform2D forward = path.buildTransform(3);
				// The stored paths are read again when the members are moved.
				m2.put(bi, path);
				
				Boundary b = bi.getBoundingBox();
				if(forward != null){
					pt[0] = b.left;
					pt[1] = b.top;
					pt[2] = b.right;
					pt[3] = b.bottom;
					forward.apply(pt);
					b.left = (int)Math.round(pt[0]);
					b.top = (int)Math.round(pt[1]);
					b.right = (int)Math.round(pt[2]);
					b.bottom = (int)Math.round(pt[3]);
				}
				box.coordsX[0] = Math.min(box.coordsX[0], b.left);
				box.coordsX[1] = Math.max(box.coordsX[1], b.right);
				box.coordsY[0] = Math.min(box.coordsY[0], b.top);
				box.coordsY[1] = Math.max(box.coordsY[1], b.bottom);
			}
			if(box.coordsX[0] == Integer.MAX_VALUE || box.coordsX[1] == Integer.MIN_VALUE || box.coordsY[0] == Integer.MAX_VALUE || box.coordsY[1] == Integer.MIN_VALUE) return;
			
			Coordinate cr1 = new Coordinate(box.coordsX[0], box.coordsY[0]);
			Coordinate cr2 = new Coordinate(box.coordsX[1], box.coordsY[1]);
			Coordinate pr1 = new Coordinate(box.coordsX[0], box.coordsY[0]);
			Coordinate pr2 = new Coordinate(box.coordsX[1], box.coordsY[1]);
			
			DefaultCompositeViewGrid.this.snap(pr1);
			DefaultCompositeViewGrid.this.snap(pr2);
			
			boolean snapped = false;
			if(isWithinSnap(cr1.components[0], pr1.components[0])){
				cr1.components[0] = pr1.components[0];
				snapped = true;
			}
			else if(isWithinSnap(cr2.components[0], pr2.components[0])){
				cr1.components[0] = pr2.components[0] - box.getWidth();
				snapped = true;
			}
			if(isWithinSnap(cr1.components[1], pr1.components[1])){
				cr1.components[1] = pr1.components[1];
				snapped = true;
			}
			else if(isWithinSnap(cr2.components[1], pr2.components[1])){
				cr1.components[1] = pr2.components[1] - box.getHeight();
				snapped = true;
			}
			if(snapped){
				// Every member is shifted by the delta the group corner moved, mapped back into
				// the member's own space, so their positions relative to each other are kept.
				Size osize = new Size(cr1.components[0] - box.coordsX[0], cr1.components[1] - box.coordsY[0]);
				
				for(Iterator index = s.iterator(); index.hasNext(); )
				{
					BaseInteractable bi = (BaseInteractable)index.next();
					if(bi instanceof CompositeLine) continue;
					Composite c = (Composite)bi;
					boolean evts = c.areEventsEnabled(2048);
					// Both geometry and attribute events are suppressed while moving, each
					// re-enabled only if it was enabled before.
					boolean aevts = c.areAttributableEventsEnabled();
					c.disableEvents(2048);
					c.disableAttributableEvents();
					Boundary b = c.getBoundingBox();
					Transform2D inverse = m2.get(bi).buildTransform(2);
					// The delta is the difference between the mapped points (0,0) and (dx,dy), so
					// the translation part of the transform cancels; scaling by 2 plus a shift of
					// 10 turns (5,3) into (10,6).
					pt[0] = 0;
					pt[1] = 0;
					pt[2] = osize.extensions[0];
					pt[3] = osize.extensions[1];
					if(inverse != null){
						inverse.apply(pt);
					}
					b.offset((int)Math.round(pt[2] - pt[0]), (int)Math.round(pt[3] - pt[1]));
					c.setBoundingBox(b.left, b.right, b.top, b.bottom);
					if(evts){
						c.enableEvents(2048);
					}
					if(aevts){
						c.enableAttributableEvents();
					}
					
				}
			}
			
		}

	
	}

}
