package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeIterator;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeGroupState;
import com.fensanix.composite.CompositeInteractionHandler;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.event.CompositeGroupListener;
import com.fensanix.composite.event.CompositeListener;
import com.fensanix.composite.event.VetoableCompositeGroupListener;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Anchor;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.interaction.DefaultInteractionContext;
import com.fensanix.graphics.interaction.InteractionContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Default implementation of CompositeGroup using an ArrayList for containing subcomposites.
 * 
 */
class DefaultCompositeGroup extends DefaultComposite implements CompositeGroup {

	/**
	 * Powers of two, so the side flags can be OR-ed into bbox_adjustment_mode. For example, LEFT |
	 * BOTTOM = 1 + 8 = 9.
	 */
	static final int BOUNDINGBOX_ADJUSTMENT_LEFT 	= 1;
	static final int BOUNDINGBOX_ADJUSTMENT_TOP 	= 2;
	static final int BOUNDINGBOX_ADJUSTMENT_RIGHT 	= 4;
	static final int BOUNDINGBOX_ADJUSTMENT_BOTTOM 	= 8;
	/**
	 * These are also distinct bits, so both can be combined in bbox_shrink_mode. The value 0 sets
	 * neither bit.
	 */
	static final int SHRINK_TO_MIN_EXTENSION_X 		= 1;
	static final int SHRINK_TO_MIN_EXTENSION_Y 		= 2;

	/** Turn on this flag for drawing geometry debug information. */
	static final boolean DEBUG_DRAWING = false;
	private Boundary a;
	private Transform2D b;
	private boolean c = true;

	/**
	 * -1 has every bit set, so by default each of the LEFT, TOP, RIGHT and BOTTOM masks tests as
	 * set.
	 */
	protected int bbox_adjustment_mode = -1;
	protected int bbox_shrink_mode = 0;

	private boolean d;

	protected int foldstate;

	/** Folding anchor */
	private Anchor e;
	protected Composite foldstatebutton;
	/** Anchor of the fold state button */
	private Anchor f;
	/** Size of fold state buttons */
	protected Size foldstatebuttonSize;
	/** Cursor of the fold state button */
	private int g = 1;
	private CompositeListener h;
	/** Folded geometry */
	private String i;
	/** Folded style */
	private String j;
	protected Composite foldedrepresentation;
	protected BoundingBox bboxFolded;
	protected boolean enabledChildSelection;
	protected boolean enabledChildMovement;
	protected boolean enabledChildManipulation;
	protected boolean dragSource;
	protected boolean dropTarget;
	protected int sizeadjustment;
	/** Default is false. */
	protected boolean adjustSizeToSingleChild;
	protected int verticalContentBorder;
	protected int horizontalContentBorder;
	protected int contentBorderLeft;
	protected int contentBorderRight;
	protected int contentBorderTop;
	protected int contentBorderBottom;
	protected List compositesAdded;
	private List k;
	protected List compositesFixedInteraction;
	protected InteractionContext interactionContext;
	private CompositeGroupListener l;
	private VetoableCompositeGroupListener m;
	private CompositeInteractionHandler n;
	/** Drawing order of the children */
	private DefaultDrawingOrder o;

	/**
	 * The listeners are created once per group and are final, so the same instances are used for
	 * every child.
	 */
	private final ChildListener p = new ChildListener();
	private final ChildGroupListener q = new ChildGroupListener();

	protected boolean DISPLAY_ADJUSTMENT_DEBUG_INFO = false;

	BoundingBox bboxStartAction;

	private double r;
	private double s;
	private double t;
	private double u;

	private Set v;

	List interactablesOutside = null;

	private int w;
	private double x = 1.0;
	private double y = 1.0;

	protected CompositeGroup childgroupForState;
	protected CompositeGroupState childgroupStateOld;
	protected CompositeGroupState childgroupStateCurrent;

	/**
	 * Constructor without a coordinate system.
	 *
	 */
	DefaultCompositeGroup() {
		// Unlike the other constructors, this one leaves bboxFolded and foldstatebuttonSize null
		// and does not set foldstate or d.
		this.o = new DefaultDrawingOrder();
		this.interactionContext = new DefaultInteractionContext();
		horizontalContentBorder = 0;
		verticalContentBorder = 0;
		contentBorderLeft = 0;
		contentBorderRight = 0;
		contentBorderTop = 0;
		contentBorderBottom = 0;
		sizeadjustment = 1;
		adjustSizeToSingleChild = false;
		enabledChildMovement = true;
		enabledChildManipulation = true;
		enabledChildSelection = true;
		dragSource = true;
		dropTarget = true;
		e = new Anchor(2, 2);
		f = new Anchor(0, 0);
		compositesAdded = new ArrayList();
		k = new ArrayList();
		compositesFixedInteraction = new ArrayList();
	}

	/**
	 * Constructor using the given coordinate system.
	 * 
	 * @param coordinateSystem the coordinate system for the group
	 */
	DefaultCompositeGroup(CoordinateSystem coordinateSystem) {
		super(CoordinateSystemUtilities.convertToMutableCoordinateSystem(coordinateSystem));
		// The origin is fixed at (0, 0), so the far corner equals the rounded scale ranges of axes
		// 0 and 1.
		boundingBox.coordsX[0] = 0;
		boundingBox.coordsY[0] = 0;
		boundingBox.coordsX[1] = (int) Math.round(boundingBox.coordsX[0] + coordinateSystem.getScaleRange(0));
		boundingBox.coordsY[1] = (int) Math.round(boundingBox.coordsY[0] + coordinateSystem.getScaleRange(1));
		this.o = new DefaultDrawingOrder();
		this.interactionContext = new DefaultInteractionContext();
		horizontalContentBorder = 0;
		verticalContentBorder = 0;
		contentBorderLeft = 0;
		contentBorderRight = 0;
		contentBorderTop = 0;
		contentBorderBottom = 0;
		sizeadjustment = 1;
		adjustSizeToSingleChild = false;
		enabledChildMovement = true;
		enabledChildManipulation = true;
		enabledChildSelection = true;
		dragSource = true;
		dropTarget = true;
		compositesAdded = new ArrayList();
		k = new ArrayList();
		compositesFixedInteraction = new ArrayList();
		bboxFolded = new BoundingBox(
			new Coordinate(0, 0),
			new Coordinate(500, 500));
		// The fold state, folding anchor, button anchor and button size get fixed starting values
		// here and in the descriptor constructor.
		d = false;
		foldstate = 2;
		e = new Anchor(2, 2);
		f = new Anchor(0, 0);
		foldstatebuttonSize = new Size(100, 100);
	}
	
	/**
	 * Constructor.
	 * @param descriptor the geometry descriptor defining the coordinate system of the group
	 * @throws GeometryNotSupportedException the geometry descriptor doesn't describe this composite
	 * 
	 */
	DefaultCompositeGroup(GeometryDescriptor descriptor) throws GeometryNotSupportedException {
		super((CoordinateSystem) null);
		this.o = new DefaultDrawingOrder();
		this.interactionContext = new DefaultInteractionContext();
		horizontalContentBorder = 0;
		verticalContentBorder = 0;
		contentBorderLeft = 0;
		contentBorderRight = 0;
		contentBorderTop = 0;
		contentBorderBottom = 0;
		sizeadjustment = 1;
		adjustSizeToSingleChild = false;
		enabledChildMovement = true;
		enabledChildManipulation = true;
		enabledChildSelection = true;
		dragSource = true;
		dropTarget = true;
		compositesAdded = new ArrayList();
		k = new ArrayList();
		compositesFixedInteraction = new ArrayList();
		bboxFolded = new BoundingBox(
			new Coordinate(0, 0),
			new Coordinate(500, 500));
		d = false;
		foldstate = 2;
		e = new Anchor(2, 2);
		f = new Anchor(0, 0);
		foldstatebuttonSize = new Size(100, 100);
		// The geometry is applied before the bounding box is sized, because the sizing below reads
		// coordSystem. The super call passes no coordinate system.
		applyGeometry(descriptor);
		boundingBox.coordsX[0] = 0;
		boundingBox.coordsY[0] = 0;
		// The extent is the scale range rounded to whole units. For example, a range of 99.6 gives
		// coordsX[1] = 100.
		boundingBox.coordsX[1] = (int) Math.round(boundingBox.coordsX[0] + coordSystem.getScaleRange(0));
		boundingBox.coordsY[1] = (int) Math.round(boundingBox.coordsY[0] + coordSystem.getScaleRange(1));
	}

	/**
	 * Copy constructor that also copies the children.
	 *  
	 *  @param group The group to make a copy of. */
	DefaultCompositeGroup(CompositeGroup group) {
		this(group, true);
	}

	/**
	 * Copy constructor.
	 *  
	 *  @param group The group to make a copy of. 
	 *  @param copychildren True if deep copies of the group's children are to be added. */
	DefaultCompositeGroup(CompositeGroup group, boolean copychildren) {
		super(group);
		// set coordinate system to a copy of the given group's coordinate system
		coordSystem = CoordinateSystemUtilities.copy(group.getCoordinateSystem());
		o = new DefaultDrawingOrder();
		interactionContext = new DefaultInteractionContext();

		verticalContentBorder = group.getVerticalContentBorder();
		horizontalContentBorder = group.getHorizontalContentBorder();
		// This cast requires the source to be a DefaultCompositeGroup. Any other CompositeGroup
		// implementation throws ClassCastException here.
		contentBorderLeft = ((DefaultCompositeGroup) group).contentBorderLeft;
		contentBorderRight = ((DefaultCompositeGroup) group).contentBorderRight;
		contentBorderTop = ((DefaultCompositeGroup) group).contentBorderTop;
		contentBorderBottom = ((DefaultCompositeGroup) group).contentBorderBottom;
		sizeadjustment = group.getSizeAdjustment();
		adjustSizeToSingleChild = group.isAdjustSizeToSingleChild();
		enabledChildMovement = group.isChildMovementEnabled();
		enabledChildManipulation = group.isChildManipulationEnabled();
		enabledChildSelection = group.isChildSelectionEnabled();
		dragSource = group.isDragSource();
		dropTarget = group.isDropTarget();
		compositesAdded = new ArrayList();
		k = new ArrayList();
		compositesFixedInteraction = new ArrayList();
		// With copychildren false, the copy starts with no children but still takes the source's
		// sizes and fold settings.
		if (copychildren)	{
			for (BaseCompositeIterator bci = group.getCompositeIterator(); bci.hasNext();)	{
				BaseComposite subcomposite = bci.next();
				// CompositeLine is tested before Composite so that each child gets the matching
				// deepCopy. A child that is neither type is not copied.
				if (subcomposite instanceof CompositeLine)
					compositesAdded.add(((CompositeLine) subcomposite).deepCopy());
				else if (subcomposite instanceof Composite)
					compositesAdded.add(((Composite) subcomposite).deepCopy());
			}
		}
		// size the bounding box to the extensions of the source group's fold state 2 size
		Size foldStateSize = group.getFoldStateSize(2);
		int[] extensions = foldStateSize.extensions;
		// The right and bottom edges are derived from the origin. For example, with origin (10,
		// 20) and extensions {300, 200}, the box spans x 10..310 and y 20..220.
		boundingBox.coordsX[1] = boundingBox.coordsX[0] + extensions[0];
		boundingBox.coordsY[1] = boundingBox.coordsY[0] + extensions[1];
		// The folded box starts as a copy of the box just sized, keeping its origin. Only its size
		// is then replaced with the fold state 1 size.
		bboxFolded = new BoundingBox(boundingBox);
		bboxFolded.setSize(group.getFoldStateSize(1));
		e = new Anchor(group.getFoldingAnchor());
		f = new Anchor(group.getFoldStateButtonAnchor());
		foldstatebuttonSize = new Size(group.getFoldStateButtonSize());
		g = group.getFoldStateButtonCursor();
		i = group.getFoldedGeometry();
		j = group.getFoldedStyle();

		// copy foldability and fold state
		z(group.isFoldable());
		// The fold state is copied through the internal setter, which is given false as its second
		// argument.
		internalSetFoldState(group.getFoldState(), false);
	}

	///////////////////////////////////////////////////
	// group state methods
	public boolean isChildSelectionEnabled() {
		return enabledChildSelection;
	}

	public void enableChildSelection(boolean state) {
		AttributeFactory factory = null;
		AttributeSet fromAttributes = null;
		AttributeSet toAttributes = null;
		AttributeSet fromGeometryAttributes = null;
		AttributeSet toGeometryAttributes = null;
		// The attribute sets are built only when attributable events are raised. Otherwise they
		// stay null, and the internal call below only updates the field.
		if (raiseAttributableEvents()) {
			factory = AttributeFactory.newInstance();
			fromAttributes = factory.newAttributeSet();
			toAttributes = factory.newAttributeSet();
			fromGeometryAttributes = factory.newAttributeSet();
			toGeometryAttributes = factory.newAttributeSet();
		}
		internalEnableChildSelection(factory, state, fromGeometryAttributes, toGeometryAttributes);
		// The "Geometry" wrapper is added only when the internal call recorded a change. An
		// unchanged value leaves both geometry sets empty.
		if (fromGeometryAttributes != null && fromGeometryAttributes.size() > 0 && toGeometryAttributes != null && toGeometryAttributes.size() > 0)
		 try {
			fromAttributes.add(factory.immutableAttribute(factory.newAttribute("Geometry", factory.immutableAttributeSet(fromGeometryAttributes))));
			toAttributes.add(factory.immutableAttribute(factory.newAttribute("Geometry", factory.immutableAttributeSet(toGeometryAttributes))));
		 }
		 catch (IllegalAttributeException e) {}
		 catch (IllegalNameException e) {}
		 catch (IllegalValueException e) {}
		 catch (ConstraintViolationException e) {}
		 		// The event is fired whether or not anything changed. When events are off, both
		 		// arguments are null.
		 		fireAttributableOnSet_AttributesChanged(
		 			fromAttributes != null ? factory.immutableAttributeSet(fromAttributes) : null,
		 			toAttributes != null ? factory.immutableAttributeSet(toAttributes) : null
		 		);
	}

	/**
	 * This is final, so subclasses cannot change how the flag and its attribute entries are
	 * recorded.
	 */
	protected final void internalEnableChildSelection(AttributeFactory factory, boolean state, AttributeSet fromGeometryAttributes, AttributeSet toGeometryAttributes) {
		// Setting the current value again is a no-op, so nothing is added to the geometry sets.
		if (this.enabledChildSelection != state) {
			this.enabledChildSelection = state;
			// Changing child selection also pushes the new selectability state through
			// internalSetSelectabilityState. The other enable methods only set their flag.
			internalSetSelectabilityState(this, state);
			// The sets are filled only when the caller supplies both. Passing null for either
			// changes the flag silently.
			if (fromGeometryAttributes != null && toGeometryAttributes != null)
				try {
					// The "from" and "to" entries are both built from the field after assignment.
					fromGeometryAttributes.add(factory.immutableAttribute(factory.newAttribute("ChildSelection", this.enabledChildSelection ? Boolean.TRUE : Boolean.FALSE, getAttributeConstraint("Geometry.ChildSelection"))));
					toGeometryAttributes.add(factory.immutableAttribute(factory.newAttribute("ChildSelection", this.enabledChildSelection ? Boolean.TRUE : Boolean.FALSE, getAttributeConstraint("Geometry.ChildSelection"))));
				}
				catch (IllegalAttributeException e) {}
				catch (IllegalNameException e) {}
				catch (IllegalValueException e) {}
				catch (ConstraintViolationException e) {}
		}
	}

	public boolean isChildMovementEnabled() {
		return enabledChildMovement;
	}

	public void enableChildMovement(boolean state) {
		AttributeFactory factory = null;
		AttributeSet fromAttributes = null;
		AttributeSet toAttributes = null;
		AttributeSet fromGeometryAttributes = null;
		AttributeSet toGeometryAttributes = null;
		if (raiseAttributableEvents()) {
			factory = AttributeFactory.newInstance();
			fromAttributes = factory.newAttributeSet();
			toAttributes = factory.newAttributeSet();
			fromGeometryAttributes = factory.newAttributeSet();
			toGeometryAttributes = factory.newAttributeSet();
		}
		internalEnableChildMovement(factory, state, fromGeometryAttributes, toGeometryAttributes);
		// This follows the same rule as child selection: the wrapper is added only if
		// internalEnableChildMovement recorded a change.
		if (fromGeometryAttributes != null && fromGeometryAttributes.size() > 0 && toGeometryAttributes != null && toGeometryAttributes.size() > 0)
		 try {
			fromAttributes.add(factory.immutableAttribute(factory.newAttribute("Geometry", factory.immutableAttributeSet(fromGeometryAttributes))));
			toAttributes.add(factory.immutableAttribute(factory.newAttribute("Geometry", factory.immutableAttributeSet(toGeometryAttributes))));
		 }
		 catch (IllegalAttributeException e) {}
		 catch (IllegalNameException e) {}
		 catch (IllegalValueException e) {}
		 catch (ConstraintViolationException e) {}
		 		// The event fires unconditionally, with null sets when events are not raised.
		 		fireAttributableOnSet_AttributesChanged(
		 			fromAttributes != null ? factory.immutableAttributeSet(fromAttributes) : null,
		 			toAttributes != null ? factory.immutableAttributeSet(toAttributes) : null
		 		);
	}
	
	protected final void internalEnableChildMovement(AttributeFactory factory, boolean state, AttributeSet fromGeometryAttributes, AttributeSet toGeometryAttributes) {
		// An unchanged value returns without recording an attribute.
		if (this.enabledChildMovement != state) {
			this.enabledChildMovement = state;
			if (fromGeometryAttributes != null && toGeometryAttributes != null)
				try {
					fromGeometryAttributes.add(factory.immutableAttribute(factory.newAttribute("ChildMovement", this.enabledChildMovement ? Boolean.TRUE : Boolean.FALSE, getAttributeConstraint("Geometry.ChildMovement"))));
					toGeometryAttributes.add(factory.immutableAttribute(factory.newAttribute("ChildMovement", this.enabledChildMovement ? Boolean.TRUE : Boolean.FALSE, getAttributeConstraint("Geometry.ChildMovement"))));
				}
				catch (IllegalAttributeException e) {}
				catch (IllegalNameException e) {}
				catch (IllegalValueException e) {}
				catch (ConstraintViolationException e) {}
		}
	}

	public boolean isChildManipulationEnabled() {
		return enabledChildManipulation;
	}

	public void enableChildManipulation(boolean state) {
		AttributeFactory factory = null;
		AttributeSet fromAttributes = null;
		AttributeSet toAttributes = null;
		AttributeSet fromGeometryAttributes = null;
		AttributeSet toGeometryAttributes = null;
		if (raiseAttributableEvents()) {
			factory = AttributeFactory.newInstance();
			fromAttributes = factory.newAttributeSet();
			toAttributes = factory.newAttributeSet();
			fromGeometryAttributes = factory.newAttributeSet();
			toGeometryAttributes = factory.newAttributeSet();
		}
		internalEnableChildManipulation(factory, state, fromGeometryAttributes, toGeometryAttributes);
		// The wrapper is added only if the manipulation flag actually changed.
		if (fromGeometryAttributes != null && fromGeometryAttributes.size() > 0 && toGeometryAttributes != null && toGeometryAttributes.size() > 0)
		 try {
			fromAttributes.add(factory.immutableAttribute(factory.newAttribute("Geometry", factory.immutableAttributeSet(fromGeometryAttributes))));
			toAttributes.add(factory.immutableAttribute(factory.newAttribute("Geometry", factory.immutableAttributeSet(toGeometryAttributes))));
		 }
		 catch (IllegalAttributeException e) {}
		 catch (IllegalNameException e) {}
		 catch (IllegalValueException e) {}
		 catch (ConstraintViolationException e) {}
		 		fireAttributableOnSet_AttributesChanged(
		 			fromAttributes != null ? factory.immutableAttributeSet(fromAttributes) : null,
		 			toAttributes != null ? factory.immutableAttributeSet(toAttributes) : null
		 		);
	}
	
	protected final void internalEnableChildManipulation(AttributeFactory factory, boolean state, AttributeSet fromGeometryAttributes, AttributeSet toGeometryAttributes) {
		{
			// This works like the other internal setters: no change means no attribute entries.
			if (this.enabledChildManipulation != state) {
				this.enabledChildManipulation = state;
				if (fromGeometryAttributes != null && toGeometryAttributes != null)
					try {
						fromGeometryAttributes.add(factory.immutableAttribute(factory.newAttribute("ChildManipulation", this.enabledChildManipulation ? Boolean.TRUE : Boolean.FALSE, getAttributeConstraint("Geometry.ChildManipulation"))));
						toGeometryAttributes.add(factory.immutableAttribute(factory.newAttribute("ChildManipulation", this.enabledChildManipulation ? Boolean.TRUE : Boolean.FALSE, getAttributeConstraint("Geometry.ChildManipulation"))));
					}
					catch (IllegalAttributeException e) {}
					catch (IllegalNameException e) {}
					catch (IllegalValueException e) {}
					catch (ConstraintViolationException e) {}
			}
		}
	}

	public boolean isDragSource() {
		return dragSource;
	}

	public void setDragSource(boolean dragSource) {
		AttributeFactory factory = null;
		AttributeSet fromAttributes = null;
		AttributeSet toAttributes = null;
		AttributeSet fromGeometryAttributes = null;
		AttributeSet toGeometryAttributes = null;
		if (raiseAttributableEvents()) {
			factory = AttributeFactory.newInstance();
			fromAttributes = factory.newAttributeSet();
			toAttributes = factory.newAttributeSet();
			fromGeometryAttributes = factory.newAttributeSet();
			toGeometryAttributes = factory.newAttributeSet();
		}
		internalSetDragSource(factory, dragSource, fromGeometryAttributes, toGeometryAttributes);
		// The wrapper is added only if internalSetDragSource recorded a change.
		if (fromGeometryAttributes != null && fromGeometryAttributes.size() > 0 && toGeometryAttributes != null && toGeometryAttributes.size() > 0)
		 try {
			fromAttributes.add(factory.immutableAttribute(factory.newAttribute("Geometry", factory.immutableAttributeSet(fromGeometryAttributes))));
			toAttributes.add(factory.immutableAttribute(factory.newAttribute("Geometry", factory.immutableAttributeSet(toGeometryAttributes))));
		 }
		 catch (IllegalAttributeException e) {}
		 catch (IllegalNameException e) {}
		 catch (IllegalValueException e) {}
		 catch (ConstraintViolationException e) {}
		 		fireAttributableOnSet_AttributesChanged(
		 			fromAttributes != null ? factory.immutableAttributeSet(fromAttributes) : null,
		 			toAttributes != null ? factory.immutableAttributeSet(toAttributes) : null
		 		);
	}
	
	protected final void internalSetDragSource(AttributeFactory factory, boolean dragSource, AttributeSet fromGeometryAttributes, AttributeSet toGeometryAttributes) {
		// The parameter shadows the field, so this.dragSource is required to reach the field.
		if (this.dragSource != dragSource) {
			this.dragSource = dragSource;
			if (fromGeometryAttributes != null && toGeometryAttributes != null)
				try {
					fromGeometryAttributes.add(factory.immutableAttribute(factory.newAttribute("DragSource", this.dragSource ? Boolean.TRUE : Boolean.FALSE, getAttributeConstraint("Geometry.DragSource"))));
					toGeometryAttributes.add(factory.immutableAttribute(factory.newAttribute("DragSource", this.dragSource ? Boolean.TRUE : Boolean.FALSE, getAttributeConstraint("Geometry.DragSource"))));
				}
				catch (IllegalAttributeException e) {}
				catch (IllegalNameException e) {}
				catch (IllegalValueException e) {}
				catch (ConstraintViolationException e) {}
		}
	}
	
	public boolean isDropTarget() {
		return dropTarget;
	}

	public void setDropTarget(boolean dropTarget) {
		AttributeFactory factory = null;
		AttributeSet fromAttributes = null;
		AttributeSet toAttributes = null;
		AttributeSet fromGeometryAttributes = null;
		AttributeSet toGeometryAttributes = null;
		if (raiseAttributableEvents()) {
			factory = AttributeFactory.newInstance();
			fromAttributes = factory.newAttributeSet();
			toAttributes = factory.newAttributeSet();
			fromGeometryAttributes = factory.newAttributeSet();
			toGeometryAttributes = factory.newAttributeSet();
		}
		internalSetDropTarget(factory, dropTarget, fromGeometryAttributes, toGeometryAttributes);
		// The wrapper is added only if internalSetDropTarget recorded a change.
		if (fromGeometryAttributes != null && fromGeometryAttributes.size() > 0 && toGeometryAttributes != null && toGeometryAttributes.size() > 0)
		 try {
			fromAttributes.add(factory.immutableAttribute(factory.newAttribute("Geometry", factory.immutableAttributeSet(fromGeometryAttributes))));
			toAttributes.add(factory.immutableAttribute(factory.newAttribute("Geometry", factory.immutableAttributeSet(toGeometryAttributes))));
		 }
		 catch (IllegalAttributeException e) {}
		 catch (IllegalNameException e) {}
		 catch (IllegalValueException e) {}
		 catch (ConstraintViolationException e) {}
		 		fireAttributableOnSet_AttributesChanged(
		 			fromAttributes != null ? factory.immutableAttributeSet(fromAttributes) : null,
		 			toAttributes != null ? factory.immutableAttributeSet(toAttributes) : null
		 		);
	}
	
	protected final void internalSetDropTarget(AttributeFactory factory, boolean dropTarget, AttributeSet fromGeometryAttributes, AttributeSet toGeometryAttributes) {
		// The parameter shadows the field; this.dropTarget refers to the stored flag.
		if (this.dropTarget != dropTarget) {
			this.dropTarget = dropTarget;
			if (fromGeometryAttributes != null && toGeometryAttributes != null)
				try {
					fromGeometryAttributes.add(factory.immutableAttribute(factory.newAttribute("DropTarget", this.dropTarget ? Boolean.TRUE : Boolean.FALSE, getAttributeConstraint("Geometry.DropTarget"))));
					toGeometryAttributes.add(factory.immutableAttribute(factory.newAttribute("DropTarget", this.dropTarget ? Boolean.TRUE : Boolean.FALSE, getAttributeConstraint("Geometry.DropTarget"))));
				}
				catch (IllegalAttributeException e) {}
				catch (IllegalNameException e) {}
				catch (IllegalValueException e) {}
				catch (ConstraintViolationException e) {}
		}
	}
}
