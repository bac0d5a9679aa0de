/*
 * Implements a swimlane: a composite group that draws a rectangle or arrow-shaped beam behind its
 * children, with a title label and an optional repeated watermark, and pushes children back across
 * its left, top and bottom content borders. The lane puts the background shape and the title label
 * into the inherited primitives list; the watermark label stays outside that list and is rendered
 * separately after the other primitives. A change that can move the title runs
 * updateTitlePlacement, which sizes the label through the view transform of the enclosing
 * hierarchy, and then updateTitleGeometry, which reshapes the background around it. The background
 * must already match laneStyle when updateTitleGeometry runs. Settings arrive through setters,
 * style descriptors, geometry descriptors and nested attribute sets that collectAttributes writes
 * and applyAttributes reads back.
 */
package com.fensanix.composite.defaultimpl;

import com.fensanix.generic.util.metric.MetricConstants;
import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.BaseCompositeIterator;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeSwimLane;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.geometry.GeometryUtilities;
import com.fensanix.composite.style.StyleDescriptor;
import com.fensanix.composite.style.StyleDescriptorItem;
import com.fensanix.composite.style.StyleItem;
import com.fensanix.composite.style.StyleItemApplyException;
import com.fensanix.composite.style.StyleNotApplicableException;
import com.fensanix.composite.style.StyleService;
import com.fensanix.composite.style.StyleUtilities;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.attribute.VisitException;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintParser;
import com.fensanix.generic.constraint.ConstraintParserException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.generic.util.metric.Metric;
import com.fensanix.generic.util.metric.MetricExpression;
import com.fensanix.generic.util.metric.MetricExpressionParser;
import com.fensanix.generic.util.metric.MetricExpressionParserException;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.FontFormatParseException;
import com.fensanix.graphics.FormatPool;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.PaintFormatParseException;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.PrimitiveAttributes;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.primitive2D.Label2D;
import com.fensanix.graphics.primitive2D.Polygon2D;
import com.fensanix.graphics.primitive2D.Rect2D;
import com.fensanix.graphics.render.Renderer;

import java.util.Iterator;
import java.util.List;

/**
 * Swimlane group whose own primitives are the background shape and the title label; addPrimitive
 * and removePrimitive refuse anything else. Each constructor that builds a lane sizes the box,
 * adjusts the bbox mode bits, sets defaults, builds background, title and watermark in that order,
 * and finally places the title and fits the background.
 */
class DefaultCompositeSwimLane extends DefaultCompositeGroup implements
		CompositeSwimLane {

	/**
	 * Default minimum width in lane coordinates, passed with minimumHeight to setMinimumSize and
	 * used to widen a smaller box. Field initializers run only after super(...) returns, so this
	 * value is not yet set while the superclass constructor runs.
	 */
	private int minimumWidth = 20000;

	/**
	 * Minimum height counterpart; a box lower than max(3000, top plus bottom content border) is
	 * grown to that height in the constructors.
	 */
	private int minimumHeight = 3000;

	/**
	 * Starts at -1 in each constructor, and the copy constructor restores the source's value only
	 * at its very end; collectAttributes reports it as the immutable SwimLane:Index, so only
	 * setLaneIndex changes it.
	 */
	private int laneIndex;

	/**
	 * 0 draws a rectangle (Rect2D background), 1 a beam (Polygon2D with an arrow at the right).
	 * updateTitleGeometry casts backgroundPrimitive according to this value, so whenever it
	 * changes updateBackground must rebuild the shape first, as setLaneStyle and applyStyle do.
	 */
	private int laneStyle;

	/**
	 * Stored and reported only; this class never reads it for layout. It comes from the
	 * SwimLaneWeight geometry attribute, from SwimLane:Weight in applyAttributes, from
	 * setLaneWeight, or defaults to 700.
	 */
	private int laneWeight;

	/**
	 * Rect2D or Polygon2D built by updateBackground; its stroke and paint survive a rebuild
	 * because updateBackground carries them from the old shape to the new one.
	 */
	private Primitive backgroundPrimitive;

	/**
	 * Horizontal depth of the beam's arrow tip. It shortens the straight top and bottom edges of
	 * the polygon, narrows right-hand titles and is added to the space the repeated watermark
	 * leaves free at the right edge. applyStyle floors style values at 1.
	 */
	private int beamArrowLength;

	/**
	 * Created by createTitle; its height feeds getTopMargin, getBottomMargin and the outside-title
	 * cut in updateTitleGeometry, and updateTitlePlacement resets its box.
	 */
	private Label2D titleLabel;

	/**
	 * Tracks whether titleLabel belongs in the primitives list; setTitleVisible, applyStyle,
	 * updateBackground and createTitle keep the list in step with it.
	 */
	private boolean titleVisible;

	/**
	 * One of 0 to 7, outside or inside crossed with top or bottom and left or right, named by
	 * titlePositionName. A value outside that range leaves both margins at the plain content
	 * border and gets the left-aligned top placement.
	 */
	private int titlePosition;

	/**
	 * Never put into primitives; drawWatermark moves and renders it directly, once or several
	 * times per draw, so after a draw its box is wherever the last copy was placed.
	 */
	private Label2D watermarkLabel;

	/**
	 * Read only by drawWatermark; when false nothing of the watermark is rendered.
	 */
	private boolean watermarkVisible;

	/**
	 * 0 centres one copy, 1 repeats copies from the left scale edge, 2 repeats them from half a
	 * repetition step in; createWatermark sets 2.
	 */
	private int watermarkPositioning;

	/**
	 * Horizontal step between repeated watermark copies in positionings 1 and 2; default 1500, and
	 * applyStyle floors style values at 1.
	 */
	private int watermarkRepetitionLength;

	/**
	 * Builds a fresh lane in the given coordinate system. The order matters: the title steps at
	 * the end need both the background shape and the label to exist, so background, title and
	 * watermark are created before the title is placed and the background fitted.
	 */
	DefaultCompositeSwimLane(CoordinateSystem coordinateSystem) {
		super(coordinateSystem);

		setMinimumSize(new Size(minimumWidth, minimumHeight));
		// Widens the box to at least max(minimumWidth, left plus right content border). Example: a
		// 5000-wide box with borders 200 and 200 ends max(5000, max(20000, 400)) = 20000 wide; a
		// 25000-wide box keeps its width.
		boundingBox.coordsX[1] = Math.max(boundingBox.coordsX[0]
				+ boundingBox.getWidth(), boundingBox.coordsX[0]
				+ Math.max(minimumWidth, this.contentBorderLeft
						+ this.contentBorderRight));
		// Same rule vertically with minimumHeight: a 1000-high box with borders 300 and 300 grows
		// to max(1000, max(3000, 600)) = 3000.
		boundingBox.coordsY[1] = Math.max(boundingBox.coordsY[0]
				+ boundingBox.getHeight(), boundingBox.coordsY[0]
				+ Math.max(minimumHeight, this.contentBorderTop
						+ this.contentBorderBottom));
		// the coordinate system grows with the box (as setBoundingBox does), so a built back lane
		// that is set to its saved size gets its saved coordinate system again
		internalAdjustCoordinateSystem(boundingBox.getWidth() / coordSystem.getScaleRange(0),
				boundingBox.getHeight() / coordSystem.getScaleRange(1));

		// Bits 1 and 2 are cleared in the adjustment mode and set in the shrink mode; every
		// lane-building constructor does this after the box has been sized.
		bbox_adjustment_mode &= ~1;
		bbox_adjustment_mode &= ~2;

		bbox_shrink_mode |= 1;
		bbox_shrink_mode |= 2;

		// laneStyle and beamArrowLength must be set before updateBackground below, since it
		// chooses the shape type and the arrow corners from them.
		this.laneIndex = -1;
		this.laneWeight = 700;
		// beam style
		this.laneStyle = 1;
		this.beamArrowLength = 300;
		this.watermarkRepetitionLength = 1500;
		this.titleVisible = true;

		// updateBackground runs first; createTitle then removes the background and re-adds it
		// ahead of the title, so the list holds background then title.
		this.updateBackground();
		this.createTitle();
		this.createWatermark();

		// Placement before geometry: updateTitlePlacement sets the label height that
		// updateTitleGeometry subtracts from the background for an outside title. If no
		// CompositeView is found above the lane, placement returns early and the label keeps the
		// 800 by 100 box from createTitle.
		this.updateTitleGeometry();
		this.updateTitlePlacement();
	}

	/**
	 * Builds a lane from a geometry descriptor; a GeometryNotSupportedException from
	 * super(geometry) propagates. laneWeight has no field initializer, so a value stored while
	 * super(geometry) runs survives the initializers that follow it.
	 */
	DefaultCompositeSwimLane(GeometryDescriptor geometry)
			throws GeometryNotSupportedException {
		super(geometry);

		// minimumWidth and minimumHeight hold their initializer values by now, because instance
		// initializers execute right after super(geometry) returns.
		setMinimumSize(new Size(minimumWidth, minimumHeight));
		boundingBox.coordsX[1] = Math.max(boundingBox.coordsX[0]
				+ boundingBox.getWidth(), boundingBox.coordsX[0]
				+ Math.max(minimumWidth, this.contentBorderLeft
						+ this.contentBorderRight));
		boundingBox.coordsY[1] = Math.max(boundingBox.coordsY[0]
				+ boundingBox.getHeight(), boundingBox.coordsY[0]
				+ Math.max(minimumHeight, this.contentBorderTop
						+ this.contentBorderBottom));

		bbox_adjustment_mode &= ~1;
		bbox_adjustment_mode &= ~2;

		bbox_shrink_mode |= 1;
		bbox_shrink_mode |= 2;

		this.laneIndex = -1;
		// the default weight, unless the descriptor's SwimLaneWeight gave one in super(geometry)
		if (geometry.getAttributes() == null || geometry.getAttributes().get("SwimLaneWeight") == null)
			this.laneWeight = 700;
		// beam style
		this.laneStyle = 1;
		this.beamArrowLength = 300;
		this.watermarkRepetitionLength = 1500;
		this.titleVisible = true;

		this.updateBackground();
		this.createTitle();
		this.createWatermark();

		this.updateTitleGeometry();
		this.updateTitlePlacement();
	}

	/**
	 * Always throws DynamicException; a plain group cannot become a lane through this class.
	 */
	DefaultCompositeSwimLane(CompositeGroup compositeGroup) {
		throw new DynamicException(
				"creating a CompositeSwimLane from a CompositeGroup"
						+ "is not supported");
	}

	/**
	 * Copy constructor behind both deepCopy methods. It copies base state, borders, flags and
	 * transform, optionally deep-copies the children, rebuilds background, title and watermark
	 * with defaults, then overwrites those defaults with the source's formats, texts and settings.
	 * The source is cast to DefaultCompositeGroup and DefaultCompositeSwimLane, so it must be an
	 * instance of this class.
	 */
	DefaultCompositeSwimLane(CompositeSwimLane compositeSwimLane,
			boolean deepContentCopy) {
		internalDeepCopyBaseComposite(compositeSwimLane);
		this.selectable = compositeSwimLane.isSelectable();
		this.movable = compositeSwimLane.isMovable();
		this.resizable = compositeSwimLane.isResizable();
		internalDeepCopyConstraintRegistry(compositeSwimLane);

		// Identifier 0 makes responsibleSwimLane return this copy itself rather than any pool the
		// source belonged to.
		infovalue_identifier = 0;

		// A null source transform stays null; otherwise a new Transform2D is built from it.
		this.boundingBox = new BoundingBox(compositeSwimLane.getBoundingBox());
		this.transform = compositeSwimLane.getTransform() == null ? null
				: new Transform2D(compositeSwimLane.getTransform());
		this.coordSystem = CoordinateSystemUtilities.copy(compositeSwimLane
				.getCoordinateSystem());

		this.verticalContentBorder = compositeSwimLane
				.getVerticalContentBorder();

		this.horizontalContentBorder = compositeSwimLane
				.getHorizontalContentBorder();

		// The four content borders are read straight from the source's fields through a cast,
		// since only the vertical and horizontal borders have getters used here.
		this.contentBorderLeft = ((DefaultCompositeGroup) compositeSwimLane).contentBorderLeft;

		this.contentBorderRight = ((DefaultCompositeGroup) compositeSwimLane).contentBorderRight;

		this.contentBorderTop = ((DefaultCompositeGroup) compositeSwimLane).contentBorderTop;

		this.contentBorderBottom = ((DefaultCompositeGroup) compositeSwimLane).contentBorderBottom;

		this.sizeadjustment = compositeSwimLane.getSizeAdjustment();
		this.enabledChildMovement = compositeSwimLane
				.isChildMovementEnabled();
		this.enabledChildManipulation = compositeSwimLane
				.isChildManipulationEnabled();
		this.enabledChildSelection = compositeSwimLane
				.isChildSelectionEnabled();

		this.dragSource = compositeSwimLane.isDragSource();
		this.dropTarget = compositeSwimLane.isDropTarget();

		// Children are copied only when deepContentCopy is true; each child that is a
		// CompositeLine or a Composite gets its own deepCopy, other BaseComposite kinds are
		// skipped.
		if (deepContentCopy) {
			BaseCompositeIterator it = compositeSwimLane
					.getCompositeIterator();
			while (it.hasNext()) {
				BaseComposite next = null;
				if ((next = it.next()) instanceof CompositeLine) {
					CompositeLine currentline = (CompositeLine) next;
					this.compositesAdded.add(currentline.deepCopy());
				} else if (next instanceof Composite) {
					Composite currentcomposite = (Composite) next;
					this.compositesAdded.add(currentcomposite.deepCopy());
				}
			}
			// the copies are joined to this lane as addComposite joins a child
			for (Iterator copies = compositesAdded.iterator(); copies.hasNext();)
				q((BaseComposite) copies.next());
		}

		// set boundingbox
		Size size = compositeSwimLane.getFoldStateSize(2);
		// The box keeps the source's origin but takes its extent from the source's fold-state-2
		// size; the folded box takes the fold-state-1 size, and the lane is then put into fold
		// state 2.
		this.boundingBox.coordsX[1] = this.boundingBox.coordsX[0]
				+ size.extensions[0];
		this.boundingBox.coordsY[1] = this.boundingBox.coordsY[0]
				+ size.extensions[1];

		this.bboxFolded = new BoundingBox(this.boundingBox);
		this.bboxFolded.setSize(compositeSwimLane
				.getFoldStateSize(1));

		this.foldstatebuttonSize = new Size(compositeSwimLane
				.getFoldStateButtonSize());
		setMinimumSize(compositeSwimLane.getMinimumSize());

		internalSetFoldState(2, false);

		bbox_adjustment_mode &= ~1;
		bbox_adjustment_mode &= ~2;

		bbox_shrink_mode |= 1;
		bbox_shrink_mode |= 2;

		// Parked at -1 here and restored from the source only at the end, after the shapes and
		// title have been rebuilt.
		this.laneIndex = -1;
		this.laneStyle = compositeSwimLane.getLaneStyle();
		this.beamArrowLength = compositeSwimLane.getBeamArrowLength();
		this.titleVisible = compositeSwimLane.isTitleVisible();

		// titleLabel is still null at this point, so updateBackground adds only the background;
		// createTitle adds the title after it.
		this.updateBackground();

		// createTitle resets titlePosition to 1 and createWatermark resets watermarkPositioning to
		// 2, which is why both are taken from the source only after these calls.
		this.createTitle();
		this.createWatermark();

		// The source's stroke and paint replace the default paint that updateBackground just set
		// on the fresh shape.
		this.backgroundPrimitive
				.setStroke(compositeSwimLane.getBackgroundStroke());

		this.backgroundPrimitive
				.setPaint(compositeSwimLane.getBackgroundPaint());

		this.titleLabel.setStroke(compositeSwimLane.getTitleStroke());

		this.titleLabel.setPaint(compositeSwimLane.getTitlePaint());

		this.titleLabel.setFontFormat(compositeSwimLane.getTitleFont());

		this.titleLabel.setText(compositeSwimLane.getTitle());

		this.titleVisible = compositeSwimLane.isTitleVisible();
		this.titlePosition = compositeSwimLane.getTitlePosition();

		// The label box is copied as is; if updateTitlePlacement below finds no CompositeView
		// above this copy it returns early and this box stays.
		DefaultCompositeSwimLane swimLaneImpl = (DefaultCompositeSwimLane) compositeSwimLane;
		this.titleLabel.set(swimLaneImpl.titleLabel.getLeft(),
				swimLaneImpl.titleLabel.getTop(),
				swimLaneImpl.titleLabel.getRight(),
				swimLaneImpl.titleLabel.getBottom());

		this.watermarkLabel.setFontFormat(compositeSwimLane
				.getWatermarkFont());
		this.watermarkLabel.setText(compositeSwimLane.getWatermark());

		this.watermarkVisible = compositeSwimLane.isWatermarkVisible();
		this.watermarkPositioning = compositeSwimLane.getWatermarkPositioning();
		this.watermarkRepetitionLength = compositeSwimLane
				.getWatermarkRepetitionLength();

		// Placement then geometry, as in the other constructors, so the background is refitted to
		// the copied title position and height.
		this.updateTitleGeometry();
		this.updateTitlePlacement();

		// set laneWeight
		this.laneWeight = compositeSwimLane.getLaneWeight();
		this.laneIndex = compositeSwimLane.getLaneIndex();
	}

	// ////////////////////////////////////////////////////////////////////
	//
	// CompositeSwimLane - implementation: group handling
	//
	// ////////////////////////////////////////////////////////////////////

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#getLaneIndex()
	 */
	public int getLaneIndex() {
		return laneIndex;
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#setLaneIndex(int)
	 */
	public void setLaneIndex(int laneIndex) {
		this.laneIndex = laneIndex;
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#getLaneStyle()
	 */
	public int getLaneStyle() {
		return laneStyle;
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#setLaneStyle(int)
	 */
	public void setLaneStyle(int laneStyle) {
		// updateBackground must come first so the shape type matches the new style before
		// updateTitleGeometry casts it. For a style other than 0 or 1 the old shape object is kept
		// and no longer reshaped.
		this.laneStyle = laneStyle;
		this.updateBackground();
		this.updateTitlePlacement();
		this.updateTitleGeometry();
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#getLaneWeight()
	 */
	public int getLaneWeight() {
		return laneWeight;
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#setLaneWeight(int)
	 */
	public void setLaneWeight(int laneWeight) {
		// Only stores the value; nothing is redrawn or laid out again.
		this.laneWeight = laneWeight;
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#getTopMargin()
	 */
	public int getTopMargin() {
		// Vertical content border plus the title label's current height for the four top positions
		// 0, 1, 4 and 5. Example: border 100, titlePosition 1 and label height 300 give 400; a
		// bottom position gives 100.
		int returnvalue = this.verticalContentBorder;
		switch (titlePosition) {
		case 0: // outside top left
		case 1: // outside top right
		case 4: // inside top left
		case 5: // inside top right
			returnvalue += titleLabel.getHeight();
			break;
		case 2: // outside bottom left
		case 3: // outside bottom right
		case 6: // inside bottom left
		case 7: // inside bottom right
			break;
		default:
		}
		return returnvalue;
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#getBottomMargin()
	 */
	public int getBottomMargin() {
		// Mirror of getTopMargin: the title height is added only for the bottom positions 2, 3, 6
		// and 7.
		int returnvalue = this.verticalContentBorder;
		switch (titlePosition) {
		case 0: // outside top left
		case 1: // outside top right
		case 4: // inside top left
		case 5: // inside top right
			break;
		case 2: // outside bottom left
		case 3: // outside bottom right
		case 6: // inside bottom left
		case 7: // inside bottom right
			returnvalue += titleLabel.getHeight();
			break;
		default:
		}
		return returnvalue;
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#getLeftMargin()
	 */
	public int getLeftMargin() {
		// Only the horizontal content border; the title never takes horizontal room from this
		// margin.
		return this.horizontalContentBorder;
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#getBackgroundStroke()
	 */
	public StrokeFormat getBackgroundStroke() {
		return backgroundPrimitive.getStroke();
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#setBackgroundStroke(com.fensanix.graphics.StrokeFormat)
	 */
	public void setBackgroundStroke(StrokeFormat stroke) {
		// Set on the current shape object; updateBackground carries the stroke and paint over when
		// the shape is rebuilt for another lane style.
		this.backgroundPrimitive.setStroke(stroke);
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#getBackgroundPaint()
	 */
	public PaintFormat getBackgroundPaint() {
		return backgroundPrimitive.getPaint();
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#setBackgroundPaint(com.fensanix.graphics.PaintFormat)
	 */
	public void setBackgroundPaint(PaintFormat paint) {
		this.backgroundPrimitive.setPaint(paint);
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#getBeamArrowLength()
	 */
	public int getBeamArrowLength() {
		return beamArrowLength;
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#setBeamArrowLength(int)
	 */
	public void setBeamArrowLength(int arrowlength) {
		// updateTitleGeometry rebuilds all five polygon corners from the new length, and
		// right-hand titles shrink by the same amount in updateTitlePlacement.
		this.beamArrowLength = arrowlength;
		this.updateTitlePlacement();
		this.updateTitleGeometry();
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#getTitleStroke()
	 */
	public StrokeFormat getTitleStroke() {
		return this.titleLabel.getStroke();
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#setTitleStroke(com.fensanix.graphics.StrokeFormat)
	 */
	public void setTitleStroke(StrokeFormat stroke) {
		this.titleLabel.setStroke(stroke);
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#getTitlePaint()
	 */
	public PaintFormat getTitlePaint() {
		return this.titleLabel.getPaint();
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#setTitlePaint(com.fensanix.graphics.PaintFormat)
	 */
	public void setTitlePaint(PaintFormat paint) {
		this.titleLabel.setPaint(paint);
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#getTitleFont()
	 */
	public FontFormat getTitleFont() {
		return this.titleLabel.getFont();
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#setTitleFont(com.fensanix.graphics.FontFormat)
	 */
	public void setTitleFont(FontFormat font) {
		// No placement runs here, so the label box height is recomputed from the new font only at
		// the next call that triggers updateTitlePlacement.
		this.titleLabel.setFontFormat(font);
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#getTitle()
	 */
	public String getTitle() {
		return this.titleLabel.getText();
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#setTitle(java.lang.String)
	 */
	public void setTitle(String title) {
		// Placement measures the label's preferred size with the new text, then geometry refits
		// the background to it.
		this.titleLabel.setText(title);

		this.updateTitlePlacement();
		this.updateTitleGeometry();
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#isTitleVisible()
	 */
	public boolean isTitleVisible() {
		return this.titleVisible;
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#setTitleVisible(boolean)
	 */
	public void setTitleVisible(boolean visible) {
		// The label is added to or removed from the primitive list so that rendering follows the
		// flag.
		this.titleVisible = visible;

		// The contains check keeps the label from being listed twice when visibility is set to
		// true again.
		if (this.titleVisible) {
			if (!this.primitives.contains(this.titleLabel))
				this.primitives.add(this.titleLabel);
		} else {
			this.primitives.remove(this.titleLabel);
		}

		this.updateTitlePlacement();
		this.updateTitleGeometry();
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#getTitlePosition()
	 */
	public int getTitlePosition() {
		return this.titlePosition;
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#setTitlePosition(int)
	 */
	public void setTitlePosition(int titleposition) {
		// No range check: an unknown value is stored and treated as the left-aligned top
		// placement.
		this.titlePosition = titleposition;

		this.updateTitlePlacement();
		this.updateTitleGeometry();
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#getWatermarkFont()
	 */
	public FontFormat getWatermarkFont() {
		return this.watermarkLabel.getFont();
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#setWatermarkFont(com.fensanix.graphics.FontFormat)
	 */
	public void setWatermarkFont(FontFormat font) {
		this.watermarkLabel.setFontFormat(font);
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#getWatermark()
	 */
	public String getWatermark() {
		return this.watermarkLabel.getText();
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#setWatermark(java.lang.String)
	 */
	public void setWatermark(String watermark) {
		// Watermark settings take effect at the next draw; nothing is recomputed when they change.
		this.watermarkLabel.setText(watermark);
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#isWatermarkVisible()
	 */
	public boolean isWatermarkVisible() {
		return this.watermarkVisible;
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#setWatermarkVisible(boolean)
	 */
	public void setWatermarkVisible(boolean visible) {
		this.watermarkVisible = visible;
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#getWatermarkPositioning()
	 */
	public int getWatermarkPositioning() {
		return this.watermarkPositioning;
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#setWatermarkPositioning(int)
	 */
	public void setWatermarkPositioning(int positioning) {
		this.watermarkPositioning = positioning;
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#getWatermarkRepetitionLength()
	 */
	public int getWatermarkRepetitionLength() {
		return this.watermarkRepetitionLength;
	}

	/*
	 * @see com.fensanix.composite.CompositeSwimLane#setWatermarkRepetitionLength(int)
	 */
	public void setWatermarkRepetitionLength(int watermarkRepetitionLength) {
		this.watermarkRepetitionLength = watermarkRepetitionLength;
	}

	/**
	 * Children are pulled back into the content area before the group fits the box to them; while
	 * an interaction is started this step is skipped and the box follows the children where they
	 * are.
	 */
	public void adjustBoundingBoxToContent() {
		if (!this.interactionContext.isInteractionStarted()) {
			this.layoutComposites();
		}

		super.adjustBoundingBoxToContent();
	}

	/*
	 * @see com.fensanix.composite.CompositeGroup#addComposite(com.fensanix.composite.BaseComposite)
	 */
	public void addComposite(BaseComposite composite) {
		super.addComposite(composite);
	}

	/*
	 * @see com.fensanix.composite.CompositeGroup#removeComposite(com.fensanix.composite.BaseComposite)
	 */
	public void removeComposite(BaseComposite composite) {
		super.removeComposite(composite);
	}

	/*
	 * @see com.fensanix.composite.CompositeGroup#setComposites(java.util.List)
	 */
	public void setComposites(List composites) {
		super.setComposites(composites);
	}

	// ////////////////////////////////////////////////////////////////////
	//
	// BaseComposite - implementation: general handling
	//
	// ////////////////////////////////////////////////////////////////////

	public CompositeGroup deepCopy(boolean deepContentCopy) {
		// Both deepCopy variants use the copy constructor; this one leaves the children out when
		// deepContentCopy is false.
		CompositeSwimLane compositeSwimLane = new DefaultCompositeSwimLane(this,
				deepContentCopy);
		return compositeSwimLane;
	}

	/**
	 * Always copies the children as well.
	 */
	public Composite deepCopy() {
		CompositeSwimLane compositeSwimLane = new DefaultCompositeSwimLane(
				this, true);
		return compositeSwimLane;
	}

	/*
	 * @see com.fensanix.composite.BaseComposite#layout(int, int, int, int)
	 */
	public void layout(int left, int top, int right, int bottom) {
		// As in setBoundingBox, the title and then the outline follow the new box after the group
		// has laid itself out.
		super.layout(left, top, right, bottom);

		this.updateTitlePlacement();
		this.updateTitleGeometry();
	}

	/*
	 * @see com.fensanix.composite.BaseComposite#setBoundingBox(int, int, int, int)
	 */
	public void setBoundingBox(int left, int right, int top, int bottom) {
		// as in adjustGeometry, the title and then the outline follow the new box
		super.setBoundingBox(left, right, top, bottom);
		this.updateTitlePlacement();
		this.updateTitleGeometry();
	}

	/*
	 * @see com.fensanix.composite.BaseComposite#adjustGeometry()
	 */
	public void adjustGeometry() {
		// Re-runs placement and geometry from the current coordinate systems and view hierarchy.
		this.updateTitlePlacement();
		this.updateTitleGeometry();
	}

	/*
	 * @see com.fensanix.composite.BaseComposite#adjustGeometry(com.fensanix.generic.math.Transform2D,
	 *      com.fensanix.graphics.ScaleValues)
	 */
	public void adjustGeometry(Transform2D transform, ScaleValues previousScales) {
		// Neither argument is read; the title's preferred size comes from the view hierarchy
		// inside updateTitlePlacement instead.
		this.updateTitlePlacement();
		this.updateTitleGeometry();
	}

	/*
	 * @see com.fensanix.composite.BaseComposite#applyGeometry(com.fensanix.composite.geometry.GeometryDescriptor)
	 */
	public void applyGeometry(GeometryDescriptor geometry)
			throws GeometryNotSupportedException {
		// Only type 4 descriptors are accepted; null or any other type throws before anything
		// changes.
		if (geometry == null) {
			throw new GeometryNotSupportedException("the geometry is 'null'");
		} else if (geometry.getType() != 4) {
			throw new GeometryNotSupportedException("the geometry of type "
					+ GeometryUtilities
							.toStringGeometryDescriptorType(geometry.getType())
					+ " is not supported by a composite swimlane");
		} else {
			// coordinatesystem
			coordSystem = CoordinateSystemUtilities
					.convertToMutableCoordinateSystem(geometry
							.getCoordinateSystem());
			// general BaseCompositeGroup geometry
			this.internalApplyCompositeGroupGeometryAttributes(geometry);
			// swimlane specific geometry
			AttributeSet attributes = geometry.getAttributes();
			// SwimLaneWeight holds a metric expression string, converted to internal units,
			// rounded and floored at 0. Example: an expression worth 12.6 internal units gives 13,
			// one worth -5 gives 0. An unparseable expression leaves the weight unchanged.
			if (attributes != null) {
				Attribute weight = attributes.get("SwimLaneWeight");
				if (weight != null) {
					try {
						MetricExpression expr = MetricExpressionParser.parse((String) weight.getValue());
						laneWeight = Math.max(0, (int) Math.round(Metric.SOLE_METRIC.convertMetricExpressionValue(expr, MetricConstants.METRIC_UNIT_INTERN)));
					} catch (MetricExpressionParserException e) {
						//ignore
					}
				}
			}
		}
		// Reached only when the descriptor was accepted, since the other branches throw.
		this.fireCompositeChangedEvent();
	}

	/*
	 * @see com.fensanix.composite.BaseComposite#applyStyle(com.fensanix.composite.style.StyleDescriptor)
	 */
	public void applyStyle(StyleDescriptor style)
			throws StyleNotApplicableException {
		// Only type 5 descriptors are applied; null or another type throws
		// StyleNotApplicableException before any change.
		if (style == null) {
			throw new StyleNotApplicableException("the style is 'null'");
		} else if (style.getType() != 5) {
			throw new StyleNotApplicableException("the style of type "
					+ StyleUtilities
							.toStringStyleDescriptorType(style.getType())
					+ " is not applicable to a composite swimlane");
		} else {
			Iterator it = null;

			// Each named attribute is optional; a missing one leaves the current setting as it is.
			AttributeSet attributes = style.getAttributes();
			Attribute attributeSwimlaneStyle = attributes
					.get("SwimlaneStyle");
			// An unknown style name parses to -1 and is ignored; a known one rebuilds the shape at
			// once so the cast in updateTitleGeometry matches the new style.
			if (attributeSwimlaneStyle != null) {
				int shapeSwimlaneStyle = parseLaneStyle((String) attributeSwimlaneStyle
						.getValue());
				if (shapeSwimlaneStyle >= 0) {
					this.laneStyle = shapeSwimlaneStyle;
					this.updateBackground();
				}
			}

			Attribute attributeBeamArrowLength = attributes
					.get("BeamArrowLength");
			// Parsed as a metric expression, converted to internal units, rounded and floored at
			// 1; a parse failure keeps the old length. The polygon takes the new length in the
			// updateTitleGeometry call at the end.
			if (attributeBeamArrowLength != null) {
				try {
					MetricExpression expr = MetricExpressionParser.parse((String) attributeBeamArrowLength.getValue());
					beamArrowLength = Math.max(1, (int) Math.round(Metric.SOLE_METRIC.convertMetricExpressionValue(expr, MetricConstants.METRIC_UNIT_INTERN)));
				} catch (MetricExpressionParserException e) {
					//ignore
				}
			}

			Attribute attributeTitleVisible = attributes
					.get("TitleVisible");
			// Same list handling as setTitleVisible; the attribute value must be a Boolean.
			if (attributeTitleVisible != null) {
				this.titleVisible = ((Boolean) attributeTitleVisible.getValue())
						.booleanValue();
				if (this.titleVisible) {
					if (!this.primitives.contains(this.titleLabel))
						this.primitives.add(this.titleLabel);
				} else {
					this.primitives.remove(this.titleLabel);
				}
				this.updateTitleGeometry();
			}

			Attribute attributeTitleText = attributes
					.get("TitleText");
			if (attributeTitleText != null) {
				String titleText = (String) attributeTitleText.getValue();
				this.titleLabel.setText(titleText);
			}

			Attribute attributeTitlePosition = attributes
					.get("TitlePosition");
			// An unknown position name gives -1 and is ignored.
			if (attributeTitlePosition != null) {
				int titlePosition = parseTitlePosition((String) attributeTitlePosition
						.getValue());
				if (titlePosition >= 0) {
					this.titlePosition = titlePosition;
					this.updateTitlePlacement();
				}
			}

			Attribute attributeWatermarkVisible = attributes
					.get("WatermarkVisible");
			if (attributeWatermarkVisible != null) {
				this.watermarkVisible = ((Boolean) attributeWatermarkVisible
						.getValue()).booleanValue();
			}

			Attribute attributeWatermarkText = attributes
					.get("WatermarkText");
			if (attributeWatermarkText != null) {
				String watermarkText = (String) attributeWatermarkText
						.getValue();
				this.watermarkLabel.setText(watermarkText);
			}

			Attribute attributeWatermarkRepetitionLength = attributes
					.get("WatermarkRepetitionLength");
			// Same conversion as BeamArrowLength, floored at 1; a parse failure keeps the old
			// step.
			if (attributeWatermarkRepetitionLength != null) {
				try {
					MetricExpression expr = MetricExpressionParser.parse((String) attributeWatermarkRepetitionLength.getValue());
					this.watermarkRepetitionLength = Math.max(1, (int) Math.round(Metric.SOLE_METRIC.convertMetricExpressionValue(expr, MetricConstants.METRIC_UNIT_INTERN)));
				} catch (MetricExpressionParserException e) {
					// ignore
				}
			}

			// applying further styles
			it = style.iteratorItems();
			// Items are routed by a substring of their name, and a name containing
			// SwimlaneBackground goes to the background even if it also contains another key. The
			// first StyleItemApplyException ends the loop and later items are skipped, but the
			// closing placement, geometry and change event still run.
			try {
				while (it.hasNext()) {
					StyleDescriptorItem sdItem = (StyleDescriptorItem) it.next();
					StyleItem item = sdItem.getItem();
					if (item.getName().indexOf(
							"SwimlaneBackground") >= 0) {
						StyleService.applyItemtoPrimitive(
								this.backgroundPrimitive, item);
					} else if (item.getName().indexOf(
							"SwimlaneTitle") >= 0) {
						StyleService.applyItemtoPrimitive(this.titleLabel, item);
					} else if (item.getName().indexOf(
							"SwimlaneWatermark") >= 0) {
						StyleService.applyItemtoPrimitive(this.watermarkLabel,
								item);
					}
				}
			} catch (StyleItemApplyException se) {
				// the potential exception is ignored silently
			}
			// finishing
			this.updateTitlePlacement();
			this.updateTitleGeometry();
			this.fireCompositeChangedEvent();
		}
	}

	/**
	 * The lane fills its primitives list itself with the background and title, so outside
	 * primitives are refused.
	 */
	public void addPrimitive(Primitive primitive) {
		throw new DynamicException(
				"CompositeSwimLane doesn't support adding of Primitives");
	}

	public void removePrimitive(Primitive primitive) {
		throw new DynamicException(
				"since CompositeSwimLane doesn't support adding of Primitives they cannot be removed");
	}

	// ////////////////////////////////////////////////////////////////////
	//
	// BaseComposite - implementation: Attributable handling
	//
	// ////////////////////////////////////////////////////////////////////

	/*
	 * @see com.fensanix.composite.BaseComposite#getAttributes()
	 */
	public AttributeSet getAttributes() {
		// Builds a new set from the current state on each call; changes to it reach the lane only
		// through setAttributes or setAttributesTree.
		AttributeSet returnvalue;
		AttributeFactory attributeFactory = AttributeFactory.newInstance();
		returnvalue = attributeFactory.newAttributeSet();
		this.collectAttributes(returnvalue, false);
		return returnvalue;
	}

	/*
	 * @see com.fensanix.composite.BaseComposite#setAttributes(com.fensanix.generic.attribute.AttributeSet)
	 */
	public void setAttributes(AttributeSet attributes) {
		// updatingAttributes is true while the values are applied and the title refitted, and
		// false again before the two events fire.
		this.updatingAttributes = true;
		this.applyAttributes(attributes);

		this.updateTitlePlacement();
		this.updateTitleGeometry();
		this.updatingAttributes = false;

		this.fireCompositeChangedEvent();
		this.fireAttributableOnSet_AttributesChanged(null, null);
	}

	/*
	 * @see com.fensanix.composite.BaseComposite#getAttributesTree()
	 */
	public AttributeSet getAttributesTree() {
		// Same as getAttributes plus the BorderSubSet, FillSubSet and FontSubSet entries.
		AttributeSet returnvalue;
		AttributeFactory attributeFactory = AttributeFactory.newInstance();
		returnvalue = attributeFactory.newAttributeSet();
		this.collectAttributes(returnvalue, true);
		return returnvalue;
	}

	/*
	 * @see com.fensanix.composite.BaseComposite#setAttributesTree(com.fensanix.generic.attribute.AttributeSet)
	 */
	public void setAttributesTree(AttributeSet attributesTree) {
		// Same flow as setAttributes; applyAttributes reads both flat sets and trees.
		this.updatingAttributes = true;
		this.applyAttributes(attributesTree);

		this.updateTitlePlacement();
		this.updateTitleGeometry();
		this.updatingAttributes = false;

		this.fireCompositeChangedEvent();
		this.fireAttributableOnSet_AttributesChanged(null, null);
	}

	/**
	 * Fills attributes with three nested sets: Text (title stroke, paint, font, text and a
	 * constrained Position), Watermark (font and text) and SwimLane (Weight plus the read-only
	 * Index and margins). With collectTree the format sub-trees are added as well. One try covers
	 * all three, so an exception in an earlier set keeps the later sets out.
	 */
	private final void collectAttributes(AttributeSet attributes,
			boolean collectTree) {
		AttributeFactory attributeFactory = AttributeFactory.newInstance();
		try {
			// title text
			AttributeSet textAttributes = attributeFactory.newAttributeSet();
			textAttributes.add(attributeFactory.newAttribute(
					"Border", this.titleLabel.getStroke()));
			if (collectTree) {
				textAttributes.add(attributeFactory.newAttribute(
						"BorderSubSet",
						PrimitiveAttributes.getStrokeAttributesTree(
								this.titleLabel.getStroke(), false)));
			}
			textAttributes.add(attributeFactory.newAttribute(
					"Fill", this.titleLabel.getPaint()));
			if (collectTree) {
				textAttributes.add(attributeFactory.newAttribute(
						"FillSubSet",
						PrimitiveAttributes.getPaintAttributesTree(
								this.titleLabel.getPaint(), false)));
			}
			textAttributes.add(attributeFactory.newAttribute(
					"Font", this.titleLabel.getFont()));
			if (collectTree) {
				textAttributes.add(attributeFactory.newAttribute(
						"FontSubSet",
						PrimitiveAttributes.getFontAttributesTree(
								this.titleLabel.getFont(), false)));
			}
			textAttributes.add(attributeFactory.newAttribute("Text",
					this.titleLabel.getText()));
			// position constraint
			try {
				// The constraint limits Position to the eight names, in the form value in
				// ('OutsideTopLeft' | 'OutsideTopRight' | ... | 'InsideBottomRight'). If parsing
				// fails, Position is left out but the rest of Text is still added.
				ConstraintParser parser = new ConstraintParser();
				StringBuffer buffer = new StringBuffer();
				buffer.append("value").append(" in ("); //$NON-NLS-1$
				buffer.append('\'').append(titlePositionName(0)).append('\'');
				buffer.append(" | "); //$NON-NLS-1$
				buffer.append('\'').append(titlePositionName(1)).append('\'');
				buffer.append(" | "); //$NON-NLS-1$
				buffer.append('\'').append(titlePositionName(2)).append('\'');
				buffer.append(" | "); //$NON-NLS-1$
				buffer.append('\'').append(titlePositionName(3)).append('\'');
				buffer.append(" | "); //$NON-NLS-1$
				buffer.append('\'').append(titlePositionName(4)).append('\'');
				buffer.append(" | "); //$NON-NLS-1$
				buffer.append('\'').append(titlePositionName(5)).append('\'');
				buffer.append(" | "); //$NON-NLS-1$
				buffer.append('\'').append(titlePositionName(6)).append('\'');
				buffer.append(" | "); //$NON-NLS-1$
				buffer.append('\'').append(titlePositionName(7)).append('\'');
				buffer.append(")"); //$NON-NLS-1$
				Constraint c = parser.parse(buffer.toString());
				textAttributes
						.add(attributeFactory
								.newAttribute("Position",
										titlePositionName(this.titlePosition), c));
			} catch (ConstraintParserException e) {
				// ignore
			}

			attributes.add(attributeFactory.newAttribute("Text",
					textAttributes));

			// watermark
			AttributeSet waterMarkAttributes = attributeFactory
					.newAttributeSet();
			waterMarkAttributes.add(attributeFactory.newAttribute(
					"Font", this.watermarkLabel.getFont()));
			if (collectTree) {
				waterMarkAttributes.add(attributeFactory.newAttribute(
						"FontSubSet", PrimitiveAttributes
								.getFontAttributesTree(this.watermarkLabel
										.getFont(), false)));
			}
			waterMarkAttributes
					.add(attributeFactory.newAttribute("Text",
							this.watermarkLabel.getText()));

			attributes.add(attributeFactory.newAttribute(
					"Watermark", waterMarkAttributes));

			// swimlane
			AttributeSet swimlaneAttributes = attributeFactory
					.newAttributeSet();
			// Index and the three margins are marked immutable; applyAttributes reads only Weight
			// from this set.
			Attribute attrLaneIndex = attributeFactory.newAttribute(
					"Index", new Integer(this.laneIndex));
			attrLaneIndex.setMutable(false);
			swimlaneAttributes.add(attrLaneIndex);
			swimlaneAttributes
					.add(attributeFactory.newAttribute("Weight",
							new Integer(this.laneWeight)));
			// Margins are computed at collection time, so they reflect the title height and
			// position as of this call.
			Attribute attrTopMargin = attributeFactory.newAttribute(
					"TopMargin", new Integer(this.getTopMargin()));
			attrTopMargin.setMutable(false);
			swimlaneAttributes.add(attrTopMargin);
			Attribute attrBottomMargin = attributeFactory.newAttribute(
					"BottomMargin", new Integer(this
							.getBottomMargin()));
			attrBottomMargin.setMutable(false);
			swimlaneAttributes.add(attrBottomMargin);
			Attribute attrLeftMargin = attributeFactory.newAttribute(
					"LeftMargin", new Integer(this
							.getLeftMargin()));
			attrLeftMargin.setMutable(false);
			swimlaneAttributes.add(attrLeftMargin);

			attributes.add(attributeFactory.newAttribute(
					"SwimLane", swimlaneAttributes));

		} catch (IllegalAttributeException e) {
			// don't adding the attribute into the container
		} catch (IllegalNameException e) {
			// don't adding the attribute into the container
		} catch (IllegalValueException e) {
			// don't adding the attribute into the container
		} catch (ConstraintViolationException e) {
			// don't adding the attribute into the container
		}
	}

	/**
	 * Applies the three nested sets that collectAttributes writes; each set and each entry is
	 * optional. It does not refit the title; setAttributes and setAttributesTree run placement and
	 * geometry after it.
	 */
	private final void applyAttributes(AttributeSet attributes) {
		Attribute attributeText = attributes.get("Text");
		if (attributeText != null) {
			AttributeSet textAttributes = (AttributeSet) attributeText
					.getValue();

			// A flat Border is applied only when its canonical description differs from the
			// current stroke, and then BorderSubSet is ignored; otherwise the subtree is merged
			// onto the current stroke. A tree from getAttributesTree can so carry an edit in
			// either form: a changed Border wins over the stale subset, an unchanged Border lets
			// subset edits through.
			boolean borderset = false;
			Attribute borderAttribute = textAttributes
					.get("Border");
			if (borderAttribute != null) {
				StrokeFormat stroke = (StrokeFormat) borderAttribute.getValue();
				if (!stroke.getCanonicalDescription().equals(
						this.titleLabel.getStroke().getCanonicalDescription())) {
					this.titleLabel.setStroke(stroke);
					borderset = true;
				}
			}

			Attribute borderSubsetAttribute = textAttributes
					.get("BorderSubSet");
			if ((!borderset) && (borderSubsetAttribute != null)) {
				StrokeFormat stroke = PrimitiveAttributes
						.createStrokeFromAttributesTree(this.titleLabel
								.getStroke(), (AttributeSet) borderSubsetAttribute
								.getValue());
				if (stroke != null) {
					this.titleLabel.setStroke(stroke);
				}
			}

			// Fill and FillSubSet follow the same rule as Border, and a null merge result keeps
			// the current paint.
			boolean fillset = false;
			Attribute fillAttribute = textAttributes.get("Fill");
			if (fillAttribute != null) {
				PaintFormat paint = (PaintFormat) fillAttribute.getValue();
				if (!paint.getCanonicalDescription().equals(
						this.titleLabel.getPaint().getCanonicalDescription())) {
					this.titleLabel.setPaint(paint);
					fillset = true;
				}
			}

			Attribute fillSubsetAttribute = textAttributes
					.get("FillSubSet");
			if ((!fillset) && (fillSubsetAttribute != null)) {
				PaintFormat paint = PrimitiveAttributes
						.createPaintFromAttributesTree(this.titleLabel
								.getPaint(), (AttributeSet) fillSubsetAttribute
								.getValue());
				if (paint != null) {
					this.titleLabel.setPaint(paint);
				}
			}

			// Font and FontSubSet follow the same rule; a null merge result keeps the current
			// font.
			boolean fontset = false;
			Attribute fontAttribute = textAttributes.get("Font");
			if (fontAttribute != null) {
				FontFormat font = (FontFormat) fontAttribute.getValue();
				if (!font.getCanonicalDescription().equals(
						this.titleLabel.getFont().getCanonicalDescription())) {
					this.titleLabel.setFontFormat(font);
					fontset = true;
				}
			}

			Attribute fontSubsetAttribute = textAttributes
					.get("FontSubSet");
			if ((!fontset) && (fontSubsetAttribute != null)) {
				FontFormat font = PrimitiveAttributes
						.createFontFromAttributesTree(this.titleLabel
								.getFont(), (AttributeSet) fontSubsetAttribute
								.getValue());
				if (font != null) {
					this.titleLabel.setFontFormat(font);
				}
			}

			Attribute attrText = textAttributes.get("Text");
			if (attrText != null) {
				String text = ((String) attrText.getValue());
				this.titleLabel.setText(text);
			}

			Attribute attrPosition = textAttributes
					.get("Position");
			if (attrPosition != null) {
				String position = (String) attrPosition.getValue();
				// An unknown name parses to -1 and keeps the current position.
				int titlePosition = parseTitlePosition(position);
				if (titlePosition >= 0)
					this.titlePosition = titlePosition;
			}
		}

		// Watermark entries use the same font rule; this set carries no stroke or paint.
		Attribute watermarkAttribute = attributes
				.get("Watermark");
		if (watermarkAttribute != null) {
			AttributeSet watermarkAttributes = (AttributeSet) watermarkAttribute
					.getValue();
			boolean fontset = false;
			Attribute fontAttribute = watermarkAttributes
					.get("Font");
			if (fontAttribute != null) {
				FontFormat font = (FontFormat) fontAttribute.getValue();
				if (!font.getCanonicalDescription().equals(
						this.watermarkLabel.getFont()
								.getCanonicalDescription())) {
					this.watermarkLabel.setFontFormat(font);
					fontset = true;
				}
			}

			Attribute fontSubsetAttribute = watermarkAttributes
					.get("FontSubSet");
			if ((!fontset) && (fontSubsetAttribute != null)) {
				FontFormat font = PrimitiveAttributes
						.createFontFromAttributesTree(this.watermarkLabel
								.getFont(), (AttributeSet) fontSubsetAttribute
								.getValue());
				if (font != null) {
					this.watermarkLabel.setFontFormat(font);
				}
			}

			Attribute attrText = watermarkAttributes.get("Text");
			if (attrText != null) {
				String text = ((String) attrText.getValue());
				this.watermarkLabel.setText(text);
			}
		}

		Attribute swimlaneAttribute = attributes.get("SwimLane");
		if (swimlaneAttribute != null) {
			AttributeSet swimlaneAttributes = (AttributeSet) swimlaneAttribute
					.getValue();
			Attribute attrWeight = swimlaneAttributes
					.get("Weight");
			// Weight must hold an Integer.
			if (attrWeight != null) {
				this.laneWeight = ((Integer) attrWeight.getValue())
						.intValue();
			}
			// margins are unmutable
			Attribute attrTopMargin = swimlaneAttributes
					.get("TopMargin");
			if (attrTopMargin != null) {
			}
			Attribute attrBottomMargin = swimlaneAttributes
					.get("BottomMargin");
			if (attrBottomMargin != null) {
			}
			Attribute attrLeftMargin = swimlaneAttributes
					.get("LeftMargin");
			if (attrLeftMargin != null) {
			}
		}

		return;
	}

	// ////////////////////////////////////////////////////////////////////
	//
	// BaseCompositeContainer - implementation: drawing
	//
	// ////////////////////////////////////////////////////////////////////

	protected void drawPrimitives(Renderer renderer, Device device,
			Transform2D viewtransform) {
		// The watermark is rendered after super.drawPrimitives returns.
		super.drawPrimitives(renderer, device, viewtransform);
		this.drawWatermark(renderer, device, viewtransform);
	}

	/**
	 * Places and renders the watermark label in the lane's own scale range. Each copy is centred
	 * vertically in the band between the top and bottom margins: with ymin 0, ymax 3000, top
	 * margin 400, bottom margin 100 and label height 250, watermarky is (400 + 2900) / 2 - 125 =
	 * 1525.
	 */
	private final void drawWatermark(Renderer renderer, Device device,
			Transform2D viewtransform) {
		if (this.watermarkVisible) {
			int xmin = (int) Math.round(coordSystem.getScaleMinimum(0));
			int xmax = (int) Math.round(coordSystem.getScaleMaximum(0));
			int ymin = (int) Math.round(coordSystem.getScaleMinimum(1));
			int ymax = (int) Math.round(coordSystem.getScaleMaximum(1));
			int watermarkheight = this.watermarkLabel.getHeight();
			int watermarkwidth = this.watermarkLabel.getWidth();
			int watermarky = ((ymin + this.getTopMargin()) + (ymax - this
					.getBottomMargin()))
					/ 2 - watermarkheight / 2;

			// xlimit is the room kept free at the right: the label width, plus the arrow length
			// for the beam, so the last copy starts before xmax - xlimit. Example: width 2000 and
			// arrow 300 give 2300.
			int xlimit = watermarkwidth;
			switch (this.laneStyle) {
			case 1: // beam
				xlimit += beamArrowLength;
				break;
			default:
			}

			switch (watermarkPositioning) {
			case 0: { // centered
				// Example: xmin 0, xmax 20000 and width 2000 give watermarkx 9000. Only top and
				// left are set here; the repeat modes set the full box.
				int watermarkx = (xmin + xmax) / 2 - watermarkwidth / 2;
				this.watermarkLabel.setTop(watermarky);
				this.watermarkLabel.setLeft(watermarkx);
				renderer.render(this.watermarkLabel
						.getRenderingData(viewtransform), device);
			}
				break;
			case 1: // repeated, starting at the left edge
				this.watermarkLabel.setTop(watermarky);
				// Copies start at xmin and step by the repetition length while the start stays
				// below xmax - xlimit. With xmin 0, xmax 20000, xlimit 2300 and step 1500 they
				// start at 0, 1500, ..., 16500: twelve copies.
				for (int repetitionx = xmin; repetitionx < xmax - xlimit; repetitionx += this.watermarkRepetitionLength) {
					this.watermarkLabel.set(repetitionx, watermarky, repetitionx
							+ watermarkwidth, watermarky + watermarkheight);
					renderer.render(this.watermarkLabel
							.getRenderingData(viewtransform), device);
				}
				break;
			case 2: // repeated, starting half a repetition from the left edge
				this.watermarkLabel.setTop(watermarky);
				// Same loop shifted by half a step: with the numbers above the starts are 750,
				// 2250, ..., 17250, again twelve copies, since 18750 is past 17700.
				for (int repetitionx = xmin + this.watermarkRepetitionLength / 2; repetitionx < xmax
						- xlimit; repetitionx += this.watermarkRepetitionLength) {
					this.watermarkLabel.set(repetitionx, watermarky, repetitionx
							+ watermarkwidth, watermarky + watermarkheight);
					renderer.render(this.watermarkLabel
							.getRenderingData(viewtransform), device);
				}
				break;
			default:
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////
	//
	// DefaultCompositeSwimLane - internal utility methods
	//
	// ////////////////////////////////////////////////////////////////////


	/**
	 * returns the swimlane pool stored as infovalue if the infovalue
	 * identifier is 2 and the infovalue is a composite group,
	 * otherwise 'this' is returned.
	 */
	private final CompositeSwimLane responsibleSwimLane() {
		// Used by updateTitlePlacement to find the view hierarchy through which the title's
		// preferred size is measured.
		CompositeSwimLane responsibleinstance = this;
		switch (infovalue_identifier) {
		case 2:
			if (this.infovalue instanceof CompositeGroup) {
				// this swimlane belongs to a swimlane pool
				responsibleinstance = (CompositeSwimLane) this.infovalue;
			}
			break;
		default:
		}
		return responsibleinstance;
	}

	/**
	 * Rebuilds the background shape for laneStyle over the full scale range of coordSystem,
	 * without the cut for an outside title; callers follow with updateTitleGeometry for that.
	 * Background and title leave primitives first and return in that order, the title only if
	 * visible. A fresh shape keeps the default paint, but an older shape's stroke and paint are
	 * carried over and replace it.
	 */
	private void updateBackground() {
		StrokeFormat oldstroke = null;
		PaintFormat oldpaint = null;
		if (this.backgroundPrimitive != null) {
			this.primitives.remove(this.backgroundPrimitive);
			oldstroke = this.backgroundPrimitive.getStroke();
			oldpaint = this.backgroundPrimitive.getPaint();
		}
		if (this.titleLabel != null) {
			this.primitives.remove(this.titleLabel);
		}

		switch (laneStyle) {
		case 0: // rectangle
			backgroundPrimitive = new Rect2D((int) Math
					.round(coordSystem.getScaleMinimum(0)), (int) Math
					.round(coordSystem.getScaleMinimum(1)), (int) Math
					.round(coordSystem.getScaleMaximum(0)), (int) Math
					.round(coordSystem.getScaleMaximum(1)));
			break;
		case 1: // beam
			// Beam corners go from the top-left along the top edge to the tip and back along the
			// bottom: with x 0..20000, y 0..3000 and arrow 300 they are (0,0), (19700,0),
			// (20000,1500), (19700,3000), (0,3000).
			int xmin = (int) Math.round(coordSystem.getScaleMinimum(0));
			int xmax = (int) Math.round(coordSystem.getScaleMaximum(0));
			int ymin = (int) Math.round(coordSystem.getScaleMinimum(1));
			int ymax = (int) Math.round(coordSystem.getScaleMaximum(1));
			int ycenter = (ymin + ymax) / 2;
			backgroundPrimitive = new Polygon2D(new Coordinate[] {
					new Coordinate(xmin, ymin),
					new Coordinate(xmax - beamArrowLength, ymin),
					new Coordinate(xmax, ycenter),
					new Coordinate(xmax - beamArrowLength, ymax),
					new Coordinate(xmin, ymax) });
			break;
		default:
			break;
		}
		// This default paint stays only when no earlier shape existed; otherwise the old paint is
		// restored below.
		try {
			backgroundPrimitive.setPaint(FormatPool
					.parsePaintFormat(PaintFormat.getCanonicalDescription(
							0, -1, -16777216, 0, 0, 50, false)));
		} catch (PaintFormatParseException pfpe) {
			// ignore
		}

		if (this.backgroundPrimitive != null) {
			this.primitives.add(this.backgroundPrimitive);
			if (oldstroke != null) {
				this.backgroundPrimitive.setStroke(oldstroke);
			}
			if (oldpaint != null) {
				this.backgroundPrimitive.setPaint(oldpaint);
			}

		}
		if ((this.titleLabel != null) && (this.titleVisible)) {
			this.primitives.add(this.titleLabel);
		}
	}

	/**
	 * Creates a new 800 by 100 title label at the scale minimum with the default stroke, white
	 * paint and empty text, and resets titlePosition to 1, outside top right. Background and title
	 * are removed and re-added so the title stays after the background in primitives. A font parse
	 * failure is printed to standard error and otherwise ignored.
	 */
	private void createTitle() {
		if (this.backgroundPrimitive != null) {
			this.primitives.remove(this.backgroundPrimitive);
		}
		if (this.titleLabel != null) {
			this.primitives.remove(this.titleLabel);
		}
		// outside top right
		titlePosition = 1;
		titleLabel = new Label2D((int) Math.round(coordSystem
				.getScaleMinimum(0)), (int) Math.round(coordSystem
				.getScaleMinimum(1)), (int) Math.round(coordSystem
				.getScaleMinimum(0))
				+ 800,
				(int) Math.round(coordSystem.getScaleMinimum(1))
						+ 100);
		titleLabel.setStroke(StrokeFormat.DEFAULT_STROKE_FORMAT);
		titleLabel.setPaint(PaintFormat.DEFAULT_PAINT_FORMAT_WHITE);
		titleLabel.setFontUnit(0);
		titleLabel.setVerticalAlignment(3);
		titleLabel.setHorizontalAlignment(2);
		titleLabel.setSizeAdjustmentMode(3);
		try {
			titleLabel.setFontFormat(FormatPool
					.parseFontFormat(FontFormat.getCanonicalDescription(10,
							700, "Arial", -16777216, false,
							false, false)));
		} catch (FontFormatParseException ffpe) {
			System.err.println(ffpe);
		}
		titleLabel.setText("");

		if (this.backgroundPrimitive != null) {
			this.primitives.add(this.backgroundPrimitive);
		}
		if ((this.titleLabel != null) && (this.titleVisible)) {
			this.primitives.add(this.titleLabel);
		}
	}

	/**
	 * Creates a new 250 by 250 watermark label at the origin with null stroke and paint and empty
	 * text, and sets positioning 2. It is not added to primitives; drawWatermark renders it.
	 */
	private void createWatermark() {
		watermarkPositioning = 2;
		watermarkLabel = new Label2D(0, 0, 250, 250);
		watermarkLabel.setStroke(StrokeFormat.NULL_STROKE_FORMAT);
		watermarkLabel.setPaint(PaintFormat.DEFAULT_PAINT_FORMAT_NULL);
		watermarkLabel.setFontUnit(0);
		watermarkLabel.setVerticalAlignment(0);
		watermarkLabel.setHorizontalAlignment(1);
		watermarkLabel.setSizeAdjustmentMode(3);
		try {
			watermarkLabel.setFontFormat(FormatPool
					.parseFontFormat(FontFormat.getCanonicalDescription(12,
							700, "Arial", -16777216, false,
							false, false)));
		} catch (FontFormatParseException ffpe) {
			System.err.println(ffpe);
		}
		watermarkLabel.setText("");
	}

	/*
	 * fits the background shape into the responsible coordinate system,
	 * leaving room for a visible title placed outside the lane.
	 */
	private final void updateTitleGeometry() {
		// Reads the responsible coordinate system, whereas updateBackground and
		// updateTitlePlacement read coordSystem. Example: y range 0..3000 and a visible title at
		// position 1 with height 300 give a background from 300 to 3000; inside positions 4 to 7
		// or a hidden title keep the full range. The casts need the shape built for the current
		// laneStyle.
		CoordinateSystem coordsystem = this.internalGetResponsibleCoordSystem();
		int xmin = (int) Math.round(coordsystem.getScaleMinimum(0));
		int xmax = (int) Math.round(coordsystem.getScaleMaximum(0));
		int ymin = (int) Math.round(coordsystem.getScaleMinimum(1));
		int ymax = (int) Math.round(coordsystem.getScaleMaximum(1));

		if (this.titleVisible) {
			switch (this.titlePosition) {
			case 0: // outside top left
			case 1: // outside top right
				ymin += this.titleLabel.getHeight();
				break;
			case 2: // outside bottom left
			case 3: // outside bottom right
				ymax -= this.titleLabel.getHeight();
				break;
			default:
				break;
			}
		}

		switch (this.laneStyle) {
		case 0: // rectangle
			((Rect2D) this.backgroundPrimitive).set(xmin, ymin, xmax, ymax);
			break;
		case 1: // beam
			Polygon2D polygon = (Polygon2D) backgroundPrimitive;
			int ycenter = (ymin + ymax) / 2;
			polygon
					.setCoordinates(new Coordinate[] {
							new Coordinate(xmin, ymin),
							new Coordinate(xmax - beamArrowLength, ymin),
							new Coordinate(xmax, ycenter),
							new Coordinate(xmax - beamArrowLength, ymax),
							new Coordinate(xmin, ymax) });
			break;
		default:
			break;
		}
	}

	/**
	 * Sizes the title by its preferred size under the composed view transform and places it as a
	 * full-width strip at the top or bottom of coordSystem's range. The lane's hierarchy must
	 * start at a CompositeView; otherwise the method returns without touching the label.
	 */
	private final void updateTitlePlacement() {
		CompositeSwimLane responsiblelane = this.responsibleSwimLane();
		// compute absolute coordinates and extensions of the swimlane
		CompositeHierarchyPath currenthierarchy = CompositeHierarchyUtilities
				.getCompositeHierarchyFor(responsiblelane);
		BaseCompositeContainer[] containers = currenthierarchy
				.getBaseCompositeContainerArray();

		if ((containers == null) || (containers.length == 0)
				|| !(containers[0] instanceof CompositeView)) {
			return;
		}
		CompositeView basecontainer = (CompositeView) containers[0];

		Transform2D composedviewtransform = new Transform2D(basecontainer
				.getViewTransform(null));

		double previousscaleX = basecontainer.getScaleX();
		double previousscaleY = basecontainer.getScaleY();

		// Starting from the view's own transform, each further container's coordinate-system
		// transform is combined in, giving the transform that getPreferredSize measures with,
		// together with the view's current scales.
		for (int index = 1; index < containers.length; index++) {
			Composite container = (Composite) containers[index];

			// transform from coordinatesystem to parent's coordinate-
			// system composed with viewtransform from parent
			Transform2D composedtransform = container
					.getCoordinateSytemTransform(1);
			composedviewtransform = Transform2D.combine(composedtransform,
					composedviewtransform);
		}

		Size titleLabelPreferredSize = titleLabel.getPreferredSize(
				composedviewtransform, new ScaleValues(previousscaleX,
						previousscaleY));
		int[] titleLabelExtensions = titleLabelPreferredSize.extensions;

		// placement
		int xmin = (int) Math.round(coordSystem.getScaleMinimum(0));
		int xmax = (int) Math.round(coordSystem.getScaleMaximum(0));
		int ymin = (int) Math.round(coordSystem.getScaleMinimum(1));
		int ymax = (int) Math.round(coordSystem.getScaleMaximum(1));

		// Default strip: full width at the top, as high as the preferred height. Example: x
		// 0..20000, y 0..3000 and preferred height 300 give (0,0)-(20000,300); the bottom
		// positions give (0,2700)-(20000,3000).
		int xpositionmin = xmin;
		int xpositionmax = xmax;
		int ypositionmin = ymin;
		int ypositionmax = ymin + titleLabelExtensions[1];

		switch (this.titlePosition) {
		// On a beam, right-hand positions stop short of the arrow: xpositionmax becomes 20000 -
		// 300 = 19700 in the example. Right-hand positions use horizontal alignment 2, left-hand
		// ones 1.
		case 1: // outside top right
		case 5: // inside top right
			switch (this.laneStyle) {
			case 1: // beam
				xpositionmax -= beamArrowLength;
				break;
			default:
				break;
			}
			this.titleLabel.setHorizontalAlignment(2);
			break;
		case 2: // outside bottom left
		case 6: // inside bottom left
			ypositionmin = ymax - titleLabelExtensions[1];
			ypositionmax = ymax;
			this.titleLabel.setHorizontalAlignment(1);
			break;
		case 3: // outside bottom right
		case 7: // inside bottom right
			switch (this.laneStyle) {
			case 1: // beam
				xpositionmax -= beamArrowLength;
				break;
			default:
				break;
			}
			ypositionmin = ymax - titleLabelExtensions[1];
			ypositionmax = ymax;
			this.titleLabel.setHorizontalAlignment(2);
			break;
		// Positions 0, 4 and any unknown value use the top-left default.
		default:
			this.titleLabel.setHorizontalAlignment(1);
			break;
		}

		this.titleLabel.set(xpositionmin, ypositionmin, xpositionmax,
				ypositionmax);
	}

	/*
	 * moves every child composite that lies left of, above or below the
	 * content area of the swimlane back into that area.
	 */
	private final void layoutComposites() {
		// content area bounds
		int xmin = (int) Math.round(coordSystem.getScaleMinimum(0))
				+ this.contentBorderLeft;
		int ymin = (int) Math.round(coordSystem.getScaleMinimum(1))
				+ this.contentBorderTop;
		int ymax = (int) Math.round(coordSystem.getScaleMaximum(1))
				- this.contentBorderBottom;

		// Only instances of Composite are moved. Each gets its left edge raised to xmin if needed,
		// and its top raised to ymin or, failing that, its bottom lowered to ymax. Example:
		// content y 300..2800, a 500-high child at top 2600 moves to 2300; one at top 100 moves to
		// 300. The top check comes first, so a child taller than the area ends aligned at ymin.
		// There is no right-hand bound.
		Iterator composites = this.compositesAdded.iterator();
		while (composites.hasNext()) {
			BaseComposite basecomposite = (BaseComposite) composites.next();
			if (basecomposite instanceof Composite) {
				Composite composite = (Composite) basecomposite;
				int oldx = (composite.getBoundingBox()).left;
				int newx = (oldx < xmin) ? xmin : oldx;
				int oldy = (composite.getBoundingBox()).top;
				int newy = oldy;
				if (oldy < ymin) {
					newy = ymin;
				} else if ((composite.getBoundingBox()).bottom > ymax) {
					newy = ymax - ((composite.getBoundingBox())).getHeight();
				}
				// layout is called only for children that actually move, and keeps their width and
				// height.
				if ((oldx != newx) || (oldy != newy)) {
					composite.layout(newx, newy, newx
							+ (composite.getBoundingBox()).getWidth(), newy
							+ (composite.getBoundingBox()).getHeight());
				}
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////
	//
	// DefaultCompositeSwimLane - class-internal utility methods
	//
	// ////////////////////////////////////////////////////////////////////

	private final static int parseLaneStyle(String laneStyleDescription) {
		// Exact, case-sensitive match of Rectangle (0) or Beam (1); anything else gives -1, which
		// applyStyle ignores.
		int returnvalue = -1;

		if (laneStyleDescription.equals("Rectangle")) {
			returnvalue = 0;
		} else if (laneStyleDescription.equals("Beam")) {
			returnvalue = 1;
		}

		return returnvalue;
	}

	/**
	 * Inverse of parseTitlePosition for 0 to 7; any other value gives null.
	 */
	private final static String titlePositionName(int titlePosition) {
		switch (titlePosition) {
		case 0:
			return "OutsideTopLeft";
		case 1:
			return "OutsideTopRight";
		case 2:
			return "OutsideBottomLeft";
		case 3:
			return "OutsideBottomRight";
		case 4:
			return "InsideTopLeft";
		case 5:
			return "InsideTopRight";
		case 6:
			return "InsideBottomLeft";
		case 7:
			return "InsideBottomRight";
		default:
			return null;
		}
	}

	/**
	 * Case-sensitive; an unknown name gives -1, which every caller treats as keeping the current
	 * position.
	 */
	private final static int parseTitlePosition(String titlePosition) {
		int returnvalue = -1;
		if (titlePosition.equals("OutsideTopLeft")) {
			returnvalue = 0;
		} else if (titlePosition.equals("OutsideTopRight")) {
			returnvalue = 1;
		} else if (titlePosition.equals("OutsideBottomLeft")) {
			returnvalue = 2;
		} else if (titlePosition.equals("OutsideBottomRight")) {
			returnvalue = 3;
		} else if (titlePosition.equals("InsideTopLeft")) {
			returnvalue = 4;
		} else if (titlePosition.equals("InsideTopRight")) {
			returnvalue = 5;
		} else if (titlePosition.equals("InsideBottomLeft")) {
			returnvalue = 6;
		} else if (titlePosition.equals("InsideBottomRight")) {
			returnvalue = 7;
		}
		return returnvalue;
	}

	/**
	 * Accepts type 4 only, the same type applyGeometry requires.
	 */
	protected void checkGeometryDescriptor(GeometryDescriptor g)
			throws GeometryNotSupportedException {
		if (g.getType() != 4) {
			throw new GeometryNotSupportedException("the geometry of type "
					+ GeometryUtilities.toStringGeometryDescriptorType(g
							.getType())
					+ " is not supported by a composite swimlane"
					+ " pool");
		}
	}

	protected void checkStyleDescriptor(StyleDescriptor s)
			throws StyleNotApplicableException {
		// Accepts types 0 and 5; applyStyle itself applies only type 5.
		if ((s.getType() != 0)
				&& (s.getType() != 5)) {
			throw new StyleNotApplicableException(
					"the style <" + s.getName() + "> of type "
							+ StyleUtilities.toStringStyleDescriptorType(s
									.getType())
							+ " is not supported by a composite swimlane"
							+ " pool");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fensanix.generic.attribute.Attributable#getAttribute(java.lang.String)
	 */
	public Attribute getAttribute(String name) {

		// Looks the name up in a freshly collected attribute set. Callers use '.' as the
		// separator, ':' is rejected, and dots become ':' for find; for example SwimLane.Weight
		// looks up SwimLane:Weight. The first match comes back as a new attribute under the
		// caller's dotted name with the same value, constraint and mutability; null covers a
		// missing name and any creation or visit failure.
		if (name == null) {
			throw new InvalidArgumentException(
					"can't return attribute. reason: given attribute name must not be null");
		}
		if (name.indexOf(":") != -1) { //$NON-NLS-1$
			throw new InvalidArgumentException(
					"the name must not contain the AttributeSet.SEPARATOR, use '.' instead!"); //$NON-NLS-1$
		}

		AttributeSet attributeSet = this.getAttributes();

		try {
			Iterator it = attributeSet.find(name.replace('.', ':'));
			if (!it.hasNext()) {
				return null;
			} else {

				AttributeFactory attributeFactory = AttributeFactory
						.newInstance();

				Attribute origAttribute = (Attribute) it.next();
				try {
					Attribute clonedAttribute = attributeFactory.newAttribute(
							name, origAttribute.getValue(), origAttribute
									.getConstraint());
					clonedAttribute.setMutable(origAttribute.isMutable());

					return clonedAttribute;
				} catch (IllegalNameException e) {
					return null;
				} catch (IllegalValueException e) {
					return null;
				} catch (ConstraintViolationException e) {
					return null;
				}
			}
		} catch (VisitException e) {
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fensanix.generic.attribute.Attributable#setAttribute(com.fensanix.generic.attribute.Attribute)
	 */
	public void setAttribute(Attribute attribute)
			throws IllegalValueException, ConstraintViolationException {

		if (attribute == null) {
			throw new InvalidArgumentException(
					"can't set attribute. reason: given attribute must not be null");
		}

		// Works on a freshly collected set: the first match takes the new value and the whole set
		// is re-applied through setAttributes, which also fires the change events. A missing name
		// does nothing. A collection may replace only a collection, and a plain value only a plain
		// value.
		AttributeSet attributeSet = this.getAttributes();
		try {
			Iterator it = attributeSet.find(attribute.getName().replace('.',
					':'));
			if (!it.hasNext()) {
				// nothing to do
				return;
			} else {
				Attribute firstAttr = (Attribute) it.next();
				if (firstAttr.getValue() instanceof AttributeCollection
						&& !(attribute.getValue() instanceof AttributeCollection)) {
					throw new IllegalValueException(
							"can't set attribute value. reason:given value must be an instance of AttributeCollection");
				}
				if (!(firstAttr.getValue() instanceof AttributeCollection)
						&& attribute.getValue() instanceof AttributeCollection) {
					throw new IllegalValueException(
							"can't set attribute value. reason:given value must not be an instance of AttributeCollection");
				}
				firstAttr.setValue(attribute.getValue());
				// applyAttributes ignores Index and the margins, so changing them through this
				// method leaves the lane unchanged.
				this.setAttributes(attributeSet);
			}
		} catch (VisitException e) {
			// ignored
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fensanix.generic.attribute.Attributable#getAttributeValue(java.lang.String)
	 */
	public Object getAttributeValue(String name) {
		if (name == null) {
			throw new InvalidArgumentException(
					"can't return attribute value. reason: given attribute name must not be null");
		}
		// Returns the raw value of the first match, or null when the name is missing or the lookup
		// fails.
		AttributeSet attributeSet = this.getAttributes();
		try {
			Iterator it = attributeSet.find(name.replace('.', ':'));
			if (!it.hasNext()) {
				return null;
			} else {
				Attribute firstAttr = (Attribute) it.next();
				return firstAttr.getValue();
			}
		} catch (VisitException e) {
			// ignored
		}

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fensanix.generic.attribute.Attributable#setAttributeValue(java.lang.String,
	 *      java.lang.Object)
	 */
	public void setAttributeValue(String name, Object value)
			throws IllegalValueException, ConstraintViolationException {
		if (name == null) {
			throw new InvalidArgumentException(
					"can't set attribute value. reason: given attribute name must not be null");
		}
		// Same flow as setAttribute with a bare value; the collection rule compares the current
		// value with the given one.
		AttributeSet attributeSet = this.getAttributes();
		try {
			Iterator it = attributeSet.find(name.replace('.', ':'));
			if (!it.hasNext()) {
				// nothing to do
				return;
			} else {
				Attribute firstAttr = (Attribute) it.next();
				if (firstAttr.getValue() instanceof AttributeCollection
						&& !(value instanceof AttributeCollection)) {
					throw new IllegalValueException(
							"can't set attribute value. reason:given value must be an instance of AttributeCollection");
				}
				if (!(firstAttr.getValue() instanceof AttributeCollection)
						&& value instanceof AttributeCollection) {
					throw new IllegalValueException(
							"can't set attribute value. reason:given value must not be an instance of AttributeCollection");
				}
				firstAttr.setValue(value);
				this.setAttributes(attributeSet);
			}
		} catch (VisitException e) {
			// ignored
		}
	}
}
