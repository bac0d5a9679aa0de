/*
 * Implements a group composite that keeps its children in an ordered list (compositesAdded) and
 * keeps its overlays, the fold state button and the folded representation, in a second list (k).
 * It keeps its bounding box, its coordinate system and its children in step. Most setters follow
 * one pattern: the public method builds attribute sets only when attributable events are raised,
 * an internal* method changes the field and records the value, and the public method wraps it in a
 * "Geometry" entry and fires one attributes-changed event. Folding switches the active box between
 * boundingBox and bboxFolded whenever folding is on and the state is 1. Interaction calls are
 * mapped into the group's local transform and passed to interactionContext, while child changes
 * come back through ChildListener and ChildGroupListener, which rerun internalAdjustGeometryXX to
 * refit the group.
 */
package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.BaseCompositeIterator;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeAttributes;
import com.fensanix.composite.CompositeBBoxOperations;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeGroupState;
import com.fensanix.composite.CompositeInteractionHandler;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeLineState;
import com.fensanix.composite.CompositeState;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.GeometryDescriptionUtilities;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.composite.StateNotApplicableException;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemParseException;
import com.fensanix.composite.coordinate.CoordinateSystemPool;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.coordinate.MutableCoordinateSystem;
import com.fensanix.composite.coordinate.ScaleUtilities;
import com.fensanix.composite.event.CompositeAdapter;
import com.fensanix.composite.event.CompositeEventMultiplexer;
import com.fensanix.composite.event.CompositeEventVetoException;
import com.fensanix.composite.event.CompositeGroupListener;
import com.fensanix.composite.event.CompositeListener;
import com.fensanix.composite.event.EventMediator;
import com.fensanix.composite.event.VetoableCompositeGroupListener;
import com.fensanix.composite.event.VetoableEventMediator;
import com.fensanix.composite.event.base.BCMouseEvent;
import com.fensanix.composite.event.base.BCSelectEvent;
import com.fensanix.composite.event.group.GroupAddCompositeEvent;
import com.fensanix.composite.event.group.GroupAddCompositesEvent;
import com.fensanix.composite.event.group.GroupCompositeOrderChangeEvent;
import com.fensanix.composite.event.group.GroupFoldStateChange;
import com.fensanix.composite.event.group.GroupRemoveCompositeEvent;
import com.fensanix.composite.event.group.GroupRemoveCompositesEvent;
import com.fensanix.composite.event.group.GroupSelectionChangeEvent;
import com.fensanix.composite.event.group.GroupSizeAdjustmentEvent;
import com.fensanix.composite.event.single.ChangedEvent;
import com.fensanix.composite.event.single.MoveEvent;
import com.fensanix.composite.event.single.ResizeEvent;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryDescriptorItem;
import com.fensanix.composite.geometry.GeometryItemCreationException;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.composite.geometry.GeometryService;
import com.fensanix.composite.geometry.GeometryUtilities;
import com.fensanix.composite.style.StyleDescriptor;
import com.fensanix.composite.style.StyleDescriptorHandler;
import com.fensanix.composite.style.StyleDescriptorHandlerRegistry;
import com.fensanix.composite.style.StyleDescriptorItem;
import com.fensanix.composite.style.StyleItem;
import com.fensanix.composite.style.StyleItemApplyException;
import com.fensanix.composite.style.StyleNotApplicableException;
import com.fensanix.composite.style.StylePool;
import com.fensanix.composite.style.StyleService;
import com.fensanix.composite.style.StyleUtilities;
import com.fensanix.composite.util.CompositeHierarchy;
import com.fensanix.composite.util.CompositeHierarchyIterator;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintParser;
import com.fensanix.generic.constraint.ConstraintParserException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.math.MathException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.Assert;
import com.fensanix.generic.util.CombinedCollection;
import com.fensanix.generic.util.Comparison;
import com.fensanix.generic.util.DebugTraceUtilities;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graphics.Anchor;
import com.fensanix.graphics.BBoxOperations;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.FormatPool;
import com.fensanix.graphics.GraphicConstantsTextConversions;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.device.SVGDevice;
import com.fensanix.graphics.interaction.BaseInteractable;
import com.fensanix.graphics.interaction.DefaultInteractionContext;
import com.fensanix.graphics.interaction.DefaultInteractionDescriptor;
import com.fensanix.graphics.interaction.HandleInteractionItem;
import com.fensanix.graphics.interaction.Interactable;
import com.fensanix.graphics.interaction.InteractionContext;
import com.fensanix.graphics.interaction.InteractionDescriptor;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionItem;
import com.fensanix.graphics.interaction.InteractionProvider;
import com.fensanix.graphics.interaction.RectInteractionItem;
import com.fensanix.graphics.primitive2D.Label2D;
import com.fensanix.graphics.primitive2D.Line2D;
import com.fensanix.graphics.primitive2D.Rect2D;
import com.fensanix.graphics.render.Renderer;
import com.fensanix.graphics.render.RendererConfigurationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Default implementation of CompositeGroup using an ArrayList for containing subcomposites.
 * 
 */
class DefaultCompositeGroup extends DefaultComposite implements CompositeGroup {

	/**
	 * Bit values 1, 2, 4 and 8. These are the same bits getBoundingBox(int) tests to pick the
	 * left, top, right and bottom edges, so several edges combine into one mask, for example 15
	 * for all four.
	 */
	static final int BOUNDINGBOX_ADJUSTMENT_LEFT 	= 1;
	static final int BOUNDINGBOX_ADJUSTMENT_TOP 	= 2;
	static final int BOUNDINGBOX_ADJUSTMENT_RIGHT 	= 4;
	static final int BOUNDINGBOX_ADJUSTMENT_BOTTOM 	= 8;
	/**
	 * Distinct bits 1 and 2, so the x and y variants can be combined into the single value 3.
	 */
	static final int SHRINK_TO_MIN_EXTENSION_X 		= 1;
	static final int SHRINK_TO_MIN_EXTENSION_Y 		= 2;

	/** Turn on this flag for drawing geometry debug information. */
	static final boolean DEBUG_DRAWING = false;
	/**
	 * Button boundary and parent transform used by the previous layoutFoldStateButton call. The
	 * button is laid out again only when the new target boundary or the transform differs from
	 * these, so repeated draws with an unchanged view skip the transform work.
	 */
	private Boundary lastBoundary;
	private Transform2D lastTransform;
	// geometry adjustment enabled
	private boolean c = true;

	protected int bbox_adjustment_mode = -1;
	protected int bbox_shrink_mode = 0;

	// whether this group can be folded, i.e. has a fold state button
	private boolean d;

	/**
	 * Defines the current state of a composite, i.e. how it is displayed. This
	 * is only an indicator, what the composite should be displayed as. It is
	 * the responsibility of the <code>Presenter</code> to react on this mode.
	 */
	protected int foldstate;

	/** Folding anchor */
	private Anchor e;
	/**
	 * The Composite to use as fold state button.
	 */
	protected Composite foldstatebutton;
	/** Anchor of the fold state button */
	private Anchor f;
	/** Size of fold state buttons */
	protected Size foldstatebuttonSize;
	/** Cursor of the fold state button */
	private int g = 1;
	/**
	 * Listener attached to the fold state button while the button exists. B() creates it together
	 * with the button, and C() detaches it and sets both to null, so it is non-null exactly while
	 * foldstatebutton was built by B().
	 */
	private CompositeListener h;
	/** Folded geometry */
	private String i;
	/** Folded style */
	private String j;
	// the composite representation within the
	// folded state of a composite
	protected Composite foldedrepresentation;
	/**
	 * The bounding box for the folded state.
	 */
	protected BoundingBox bboxFolded;
	/**
	 * Indicates whether this composite allows selection of contained
	 * composites.
	 */
	protected boolean enabledChildSelection;
	/**
	 * These two flags and enabledChildSelection are turned into action bits (8, 16 and 32) by
	 * internalCreateInteractionInfo, so they restrict what children may do during mouse and action
	 * handling, not what the group itself may do.
	 */
	protected boolean enabledChildMovement;
	protected boolean enabledChildManipulation;
	/**
	 * Indicates this composite acts as a drag source.
	 */
	protected boolean dragSource;
	/**
	 * In this class the flag is only stored, copied by the copy constructor and state application,
	 * and reported and set as the Geometry.DropTarget attribute.
	 */
	protected boolean dropTarget;
	/**
	 * Defines how the group of composites contained in this composite influences
	 * the size of this composite.
	 */
	protected int sizeadjustment;
	/** Default is false. */
	protected boolean adjustSizeToSingleChild;
	/**
	 * setHorizontalContentBorder copies its value into contentBorderLeft and contentBorderRight,
	 * and setVerticalContentBorder copies its value into contentBorderTop and contentBorderBottom.
	 * The per-side fields can also be set alone, so they may differ from the combined values.
	 * Clamping in c() and d() and the content border adjustment read the per-side values.
	 */
	protected int verticalContentBorder;
	protected int horizontalContentBorder;
	protected int contentBorderLeft;
	protected int contentBorderRight;
	protected int contentBorderTop;
	protected int contentBorderBottom;
	/**
	 * The list containing all <code>Composite</code> objects added to this.
	 */
	protected List compositesAdded;
	// composites of this group, including the fold state button and the folded representation
	private List k;
	/**
	 * The list containing all <code>Composite</code> objects added to this that
	 * issued a <code>MODE_D_FIXEDINTERACTION</code> mode. These composite will
	 * not be notified about any changes to their interaction descriptors.
	 * Instead, descriptor changes will be abandoned. This list is used in
	 * <code>startActionAt()<code> to fix all composites that are to be interacted
	 * with, and is cleared in <code>stopActionAt()</code>.
	 */
	protected List compositesFixedInteraction;
	/**
	 * Holds the selection and the interaction providers of the children. q() registers every child
	 * that is an InteractionProvider, and n() removes it again, so the context always matches the
	 * attached children.
	 */
	protected InteractionContext interactionContext;
	/**
	 * Listener chain built by CompositeEventMultiplexer. It is null while nobody is registered,
	 * and every fire method checks that before building an event.
	 */
	private CompositeGroupListener groupListener;
	/**
	 * Vetoable group listener chain, kept with multiplex and unmultiplex in the same way as
	 * groupListener.
	 */
	private VetoableCompositeGroupListener m;
	/**
	 * The handler interface for extent interaction as provided by a template (or the
	 * template instance).
	 */
	private CompositeInteractionHandler n;
	/** Drawing order of the children */
	private DefaultDrawingOrder o;

	/**
	 * Listener attached to every Composite child by q(). Its processChange and processPostMove
	 * flags are switched off while this group applies child states or runs an action, so those
	 * child events do not start a nested refit of the group.
	 */
	private final ChildListener p = new ChildListener();
	/**
	 * Listener attached to child groups. When a child group reports a size adjustment, it exposes
	 * that group's states through the childgroup* fields and refits this group.
	 */
	private final ChildGroupListener childGroupListener = new ChildGroupListener();

	/**
	 * When true, adjustBoundingBoxToContent prints a stack trace and traces the call, and v()
	 * traces the old and new minimum sizes through DebugTraceUtilities.
	 */
	protected boolean DISPLAY_ADJUSTMENT_DEBUG_INFO = false;

	/**
	 * A bounding box storing the state at the beginning of an action.
	 */
	BoundingBox bboxStartAction;

	/**
	 * Scale minimums (r, s) and scale ranges (t, u) of the coordinate system as saved by
	 * startAction. postActing and stopAction rebuild both scale ranges from them, stretched by the
	 * ratio of the current box to bboxStartAction.
	 */
	private double r;
	private double s;
	private double t;
	private double u;

	// children that are not collected on a body interaction
	private Set v;

	/**
	 * Children collected by e() at the end of a drag-source action. They are passed as the
	 * children to leave out of the minimum size and content computations,
	 * dismissFromInteractionCycle removes entries from it, and postAction clears it and sets it
	 * back to null.
	 */
	List interactablesOutside = null;

	/**
	 * Result of the last stopActionAt. postAction refits the content only when this value is
	 * neither 0 nor 1, then resets it to 0; startActionAt also resets it.
	 */
	private int w;
	/**
	 * Scale applied to foldstatebuttonSize, set by internalAdjustFoldStateButtonSize and read by
	 * layoutFoldStateButton. In the folded state it is the expanded size over the folded size, for
	 * example a 1000 wide box over a 200 wide folded box gives 5.0.
	 */
	private double buttonScaleX = 1.0;
	private double buttonScaleY = 1.0;

	/**
	 * These fields are non-null only while ChildGroupListener.groupSizeAdjusted runs, which resets
	 * them in its finally block. During that call, w() and m() pass them to internalGetState, so
	 * this group's state can carry the child group and its old and current states.
	 */
	protected CompositeGroup childgroupForState;
	protected CompositeGroupState childgroupStateOld;
	protected CompositeGroupState childgroupStateCurrent;

	/**
	 * Constructor without a coordinate system.
	 *
	 */
	DefaultCompositeGroup() {
		// Unlike the other constructors, this one creates neither bboxFolded nor
		// foldstatebuttonSize, and foldstate keeps the Java default 0 instead of 2.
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
		// Folding anchor (2,2) and button anchor (0,0). getFoldPlacement maps the anchor (2,2) to
		// placement 1.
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
		// The superclass receives the result of convertToMutableCoordinateSystem because
		// internalAdjustCoordinateSystem, layout and state application later cast coordSystem to
		// MutableCoordinateSystem.
		super(CoordinateSystemUtilities.convertToMutableCoordinateSystem(coordinateSystem));
		boundingBox.coordsX[0] = 0;
		boundingBox.coordsY[0] = 0;
		// The box starts at 0,0 and is as wide and high as the scale ranges, rounded to int.
		// Scales 0..400 on both axes give a 400 by 400 box, and a range of 399.6 gives 400.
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
		// The folded box defaults to 500 by 500 at the origin. The group starts not foldable in
		// fold state 2, which x() and y() treat as expanded, with a 100 by 100 fold state button
		// size.
		bboxFolded = new BoundingBox(
			new Coordinate(0, 0),
			new Coordinate(500, 500));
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
		// No coordinate system is given here because applyGeometry below installs the one from the
		// descriptor.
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
		// Runs only after every field above exists, because applyGeometry calls setters such as
		// setFoldable, setFoldStateSize and setFoldStateButtonAnchor, which read bboxFolded,
		// foldstate, the anchors and foldstatebuttonSize.
		applyGeometry(descriptor);
		// The box is then placed at the origin and sized from the descriptor's scale ranges, with
		// the same rounding as the CoordinateSystem constructor. This overrides any size the
		// geometry attributes set on boundingBox.
		boundingBox.coordsX[0] = 0;
		boundingBox.coordsY[0] = 0;
		boundingBox.coordsX[1] = (int) Math.round(boundingBox.coordsX[0] + coordSystem.getScaleRange(0));
		boundingBox.coordsY[1] = (int) Math.round(boundingBox.coordsY[0] + coordSystem.getScaleRange(1));
	}

	/**
	 * Copy constructor that also copies the children.
	 *  
	 *  @param group The group to make a copy of. */
	DefaultCompositeGroup(CompositeGroup group) {
		// Delegates with copychildren true, so a plain copy always includes deep copies of the
		// children.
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
		// Precondition: the source must be a DefaultCompositeGroup, because the per-side borders
		// are read from its fields directly. Any other CompositeGroup makes this cast throw
		// ClassCastException.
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
		// Only CompositeLine and Composite children are copied; a child of any other BaseComposite
		// type is skipped. All copies are first collected in compositesAdded and only then
		// attached.
		if (copychildren)	{
			for (BaseCompositeIterator bci = group.getCompositeIterator(); bci.hasNext();)	{
				BaseComposite subcomposite = bci.next();
				if (subcomposite instanceof CompositeLine)
					compositesAdded.add(((CompositeLine) subcomposite).deepCopy());
				else if (subcomposite instanceof Composite)
					compositesAdded.add(((Composite) subcomposite).deepCopy());
			}
			// the copies are joined to this group as addComposite joins a child
			for (Iterator it = compositesAdded.iterator(); it.hasNext();)
				q((BaseComposite) it.next());
		}
		// size the bounding box to the extensions of the source group's fold state 2 size
		Size foldStateSize = group.getFoldStateSize(2);
		// Only the size of the source's expanded box is taken; the top-left corner stays where
		// super(group) put it. A source of 300 by 200 gives x1 = x0 + 300 and y1 = y0 + 200.
		int[] extensions = foldStateSize.extensions;
		boundingBox.coordsX[1] = boundingBox.coordsX[0] + extensions[0];
		boundingBox.coordsY[1] = boundingBox.coordsY[0] + extensions[1];
		// bboxFolded starts as a copy of the expanded box, so it shares its top-left corner, and
		// then takes the source's folded size.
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
		// foldstate is still 0 here, so a source state of 1 or 2 always differs and the switch
		// runs. adjustLocation false keeps both copied boxes where they are instead of relocating
		// them by the folding anchor.
		internalSetFoldState(group.getFoldState(), false);
	}

	///////////////////////////////////////////////////
	// group state methods
	public boolean isChildSelectionEnabled() {
		return enabledChildSelection;
	}

	/**
	 * Builds the four attribute sets only when attributable events are raised. Otherwise they all
	 * stay null, the internal setter changes the field without recording it, and the final fire
	 * still happens with two null sets.
	 */
	public void enableChildSelection(boolean state) {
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
		internalEnableChildSelection(factory, state, fromGeometryAttributes, toGeometryAttributes);
		// Wraps the recorded values into a single "Geometry" attribute, so listeners see the
		// nested ChildSelection entry. When the value did not change the inner sets are empty,
		// this is skipped, and the outer sets stay empty.
		if (fromGeometryAttributes != null && fromGeometryAttributes.size() > 0 && toGeometryAttributes != null && toGeometryAttributes.size() > 0)
		 try {
			fromAttributes.add(factory.immutableAttribute(factory.newAttribute("Geometry", factory.immutableAttributeSet(fromGeometryAttributes))));
			toAttributes.add(factory.immutableAttribute(factory.newAttribute("Geometry", factory.immutableAttributeSet(toGeometryAttributes))));
		 }
		 catch (IllegalAttributeException e) {}
		 catch (IllegalNameException e) {}
		 catch (IllegalValueException e) {}
		 catch (ConstraintViolationException e) {}
		 		// The event fires even when nothing changed; then it carries empty immutable sets,
		 		// or nulls when events are off.
		 		fireAttributableOnSet_AttributesChanged(
		 			fromAttributes != null ? factory.immutableAttributeSet(fromAttributes) : null,
		 			toAttributes != null ? factory.immutableAttributeSet(toAttributes) : null
		 		);
	}

	/**
	 * Shared by enableChildSelection and internalSetSpecificCompositeGeometryAttributes, which
	 * pass their own sets in. An entry is added only when the value really changes, and both the
	 * from and the to set receive the value after the change.
	 */
	protected final void internalEnableChildSelection(AttributeFactory factory, boolean state, AttributeSet fromGeometryAttributes, AttributeSet toGeometryAttributes) {
		if (this.enabledChildSelection != state) {
			this.enabledChildSelection = state;
			// Passes the new flag to internalSetSelectabilityState. Its visitor calls
			// internalEnableSelection on each child of each container it visits, so turning this
			// off affects the children's selectability immediately, not only later selection
			// clicks.
			internalSetSelectabilityState(this, state);
			if (fromGeometryAttributes != null && toGeometryAttributes != null)
				try {
					// A failure building the attribute, for example a value rejected by the
					// Geometry.ChildSelection constraint, is swallowed. The field has already
					// changed; only the event entry is missing.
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

	/**
	 * Same pattern as enableChildSelection: sets only when events are raised, one wrapped
	 * "Geometry" entry, and one fire even without a change.
	 */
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
	
	/**
	 * Unlike the selection flag, this only stores the value. internalCreateInteractionInfo reads
	 * it on the next interaction call.
	 */
	protected final void internalEnableChildMovement(AttributeFactory factory, boolean state, AttributeSet fromGeometryAttributes, AttributeSet toGeometryAttributes) {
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

	/**
	 * Same wrapping pattern as the other child flags; only the attribute name ChildManipulation
	 * differs.
	 */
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
	
	/**
	 * The extra inner block groups the body but changes nothing; the rule is the same as in the
	 * other internal flag setters.
	 */
	protected final void internalEnableChildManipulation(AttributeFactory factory, boolean state, AttributeSet fromGeometryAttributes, AttributeSet toGeometryAttributes) {
		{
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

	/**
	 * Same pattern again; the wrapped entry is named DragSource.
	 */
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
	
	/**
	 * The flag changes interaction too. c() and e() decide which children to clamp or collect by
	 * it, and internalAdjustGeometryXX and w() skip child adjustment while an interaction runs
	 * with this flag set, so changing it during an interaction changes those paths at once.
	 */
	protected final void internalSetDragSource(AttributeFactory factory, boolean dragSource, AttributeSet fromGeometryAttributes, AttributeSet toGeometryAttributes) {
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

	/**
	 * Same pattern with the DropTarget entry.
	 */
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

  /**
   * Values 1, 2 and 3 select branches in internalCreateInteractionDescriptor,
   * internalChangeInteractionDescriptor, s(), c() and setComposites. Any other value gives no
   * rectangle items and a size that s() reports as mutable.
   */
  public int getSizeAdjustment()
    {
    return sizeadjustment;
    }

  /**
   * Public entry point. The internal setter below rebuilds the handles and refits the box before
   * this method fires the attributes event.
   */
  public void setSizeAdjustment(int sizeadjustment)
    {
    AttributeFactory      factory = null;
    AttributeSet         attrs = null;
    AttributeSet         oattrs = null;
    AttributeSet         gattrs = null;
    AttributeSet         goattrs = null;

    if(raiseAttributableEvents())
      {
      factory = AttributeFactory.newInstance();
      attrs = factory.newAttributeSet();
      oattrs = factory.newAttributeSet();
      gattrs = factory.newAttributeSet();
      goattrs = factory.newAttributeSet();
      }

    // gattrs and goattrs collect the SizeAdjustment entry, and attrs and oattrs receive the
    // wrapped "Geometry" attribute afterwards.
    internalSetSizeAdjustment(factory, sizeadjustment, gattrs, goattrs);

    if(gattrs != null && gattrs.size() > 0 && goattrs != null && goattrs.size() > 0)
      {
      try
        {
        attrs.add(factory.immutableAttribute(
        factory.newAttribute("Geometry", factory.immutableAttributeSet(gattrs))));
        oattrs.add(factory.immutableAttribute(
        factory.newAttribute("Geometry", factory.immutableAttributeSet(goattrs))));
        }
      catch(IllegalAttributeException e)
        {
        // ignored
        }
      catch(IllegalNameException e)
        {
        // ignored
        }
      catch(IllegalValueException e)
        {
        // ignored
        }
      catch(ConstraintViolationException e)
        {
        // ignored
        }
      }

    // Fired unconditionally, with null sets when events are off.
    fireAttributableOnSet_AttributesChanged(
    attrs != null ? factory.immutableAttributeSet(attrs) : null,
    oattrs != null ? factory.immutableAttributeSet(oattrs) : null);
    }

  /**
   * Only acts on a real change. It rebuilds the interaction descriptor first, because the handles
   * offered depend on sizeadjustment and the child count, and then refits the box to the content
   * under the new rule.
   */
  protected final void internalSetSizeAdjustment(AttributeFactory factory,
  int sizeadjustment, AttributeSet attrs, AttributeSet oattrs)
    {
    if(this.sizeadjustment != sizeadjustment)
      {
      this.sizeadjustment = sizeadjustment;

      // Passing the current fold state as both old and new keeps the parent's current handle where
      // the new descriptor still allows resizing, instead of falling back to the move item.
      internalChangeInteractionDescriptor(foldstate, foldstate);

      // + adjust current bounding box
      adjustBoundingBoxToContent();

      if(attrs != null && oattrs != null)
        {
        try
          {
          attrs.add(factory.immutableAttribute(
          factory.newAttribute(
          "SizeAdjustment",
          new Integer(this.sizeadjustment),
          getAttributeConstraint("Geometry.SizeAdjustment"))));
          oattrs.add(factory.immutableAttribute(
          factory.newAttribute(
          "SizeAdjustment",
          new Integer(this.sizeadjustment),
          getAttributeConstraint("Geometry.SizeAdjustment"))));
          }
        catch(IllegalAttributeException e)
          {
          // ignored
          }
        catch(IllegalNameException e)
          {
          // ignored
          }
        catch(IllegalValueException e)
          {
          // ignored
          }
        catch(ConstraintViolationException e)
          {
          // ignored
          }
        }
      }
    }

  /**
   * Used together with sizeadjustment 2 and 3 to decide whether the group still offers resize
   * handles.
   */
  public boolean isAdjustSizeToSingleChild()
    {
    return adjustSizeToSingleChild;
    }

  /**
   * Public setter. It follows the same wrap-and-fire pattern as setSizeAdjustment.
   */
  public void setAdjustSizeToSingleChild(boolean adjustSizeToSingleChild)
    {
    AttributeFactory      factory = null;
    AttributeSet         attrs = null;
    AttributeSet         oattrs = null;
    AttributeSet         gattrs = null;
    AttributeSet         goattrs = null;

    if(raiseAttributableEvents())
      {
      factory = AttributeFactory.newInstance();
      attrs = factory.newAttributeSet();
      oattrs = factory.newAttributeSet();
      gattrs = factory.newAttributeSet();
      goattrs = factory.newAttributeSet();
      }

    internalSetAdjustSizeToSingleChild(factory, adjustSizeToSingleChild, gattrs, goattrs);

    if(gattrs != null && gattrs.size() > 0 && goattrs != null && goattrs.size() > 0)
      {
      try
        {
        attrs.add(factory.immutableAttribute(
        factory.newAttribute("Geometry", factory.immutableAttributeSet(gattrs))));
        oattrs.add(factory.immutableAttribute(
        factory.newAttribute("Geometry", factory.immutableAttributeSet(goattrs))));
        }
      catch(IllegalAttributeException e)
        {
        // ignored
        }
      catch(IllegalNameException e)
        {
        // ignored
        }
      catch(IllegalValueException e)
        {
        // ignored
        }
      catch(ConstraintViolationException e)
        {
        // ignored
        }
      }

    fireAttributableOnSet_AttributesChanged(
    attrs != null ? factory.immutableAttributeSet(attrs) : null,
    oattrs != null ? factory.immutableAttributeSet(oattrs) : null);
    }

  /**
   * Changes the child count at which modes 2 and 3 lock the size in
   * internalCreateInteractionDescriptor. With the flag set, a single child already locks it (count
   * < 1 is required); without it, two do (count < 2). The descriptor and the box are then rebuilt
   * as for setSizeAdjustment.
   */
  protected final void internalSetAdjustSizeToSingleChild(AttributeFactory factory,
  boolean adjustSizeToSingleChild, AttributeSet attrs, AttributeSet oattrs)
    {
    if(this.adjustSizeToSingleChild != adjustSizeToSingleChild)
      {
      this.adjustSizeToSingleChild = adjustSizeToSingleChild;

      internalChangeInteractionDescriptor(foldstate, foldstate);

      // + adjust current bounding box
      adjustBoundingBoxToContent();

      if(attrs != null && oattrs != null)
        {
        try
          {
          attrs.add(factory.immutableAttribute(
          factory.newAttribute(
          "AdjustSizeToSingleChild",
          this.adjustSizeToSingleChild ? Boolean.TRUE : Boolean.FALSE,
          getAttributeConstraint("Geometry.AdjustSizeToSingleChild"))));
          oattrs.add(factory.immutableAttribute(
          factory.newAttribute(
          "AdjustSizeToSingleChild",
          this.adjustSizeToSingleChild ? Boolean.TRUE : Boolean.FALSE,
          getAttributeConstraint("Geometry.AdjustSizeToSingleChild"))));
          }
        catch(IllegalAttributeException e)
          {
          // ignored
          }
        catch(IllegalNameException e)
          {
          // ignored
          }
        catch(IllegalValueException e)
          {
          // ignored
          }
        catch(ConstraintViolationException e)
          {
          // ignored
          }
        }
      }
    }

  /**
   * Returns the field d, which is true while the fold state button exists and the fold state is
   * honoured by x(), getSize and the transforms.
   */
  public boolean isFoldable()
    {
    return d;
    }

  /**
   * Public setter. The internal one does the work, including the fold state events when needed.
   */
  public void setFoldable(boolean foldable)
    {
    AttributeFactory      factory = null;
    AttributeSet         attrs = null;
    AttributeSet         oattrs = null;
    AttributeSet         gattrs = null;
    AttributeSet         goattrs = null;

    if(raiseAttributableEvents())
      {
      factory = AttributeFactory.newInstance();
      attrs = factory.newAttributeSet();
      oattrs = factory.newAttributeSet();
      gattrs = factory.newAttributeSet();
      goattrs = factory.newAttributeSet();
      }

    internalSetFoldable(factory, foldable, gattrs, goattrs);

    if(gattrs != null && gattrs.size() > 0 && goattrs != null && goattrs.size() > 0)
      {
      try
        {
        attrs.add(factory.immutableAttribute(
        factory.newAttribute("Geometry", factory.immutableAttributeSet(gattrs))));
        oattrs.add(factory.immutableAttribute(
        factory.newAttribute("Geometry", factory.immutableAttributeSet(goattrs))));
        }
      catch(IllegalAttributeException e)
        {
        // ignored
        }
      catch(IllegalNameException e)
        {
        // ignored
        }
      catch(IllegalValueException e)
        {
        // ignored
        }
      catch(ConstraintViolationException e)
        {
        // ignored
        }
      }
    
    fireAttributableOnSet_AttributesChanged(
    attrs != null ? factory.immutableAttributeSet(attrs) : null,
    oattrs != null ? factory.immutableAttributeSet(oattrs) : null);
    }

  /**
   * Also used by internalSetSpecificCompositeGeometryAttributes with its own sets. Enabling
   * folding makes the stored foldstate take effect, and disabling first unfolds through z().
   */
  protected final void internalSetFoldable(AttributeFactory factory,
  boolean foldable, AttributeSet attrs, AttributeSet oattrs)
    {
    boolean  update = false;

    if(d != foldable)
      {
      // Fold state events surround z() only when folding is enabled while the stored state is not
      // 2. For example, with foldstate 1 the group reports the expanded size before and the folded
      // size after, because x() and getSize read foldstate only while d is true.
      update = (foldable && foldstate != 2);
      if(update) k();
      // z(false) calls A(2) while d is still true, so disabling always leaves the group expanded.
      // z(true) builds and draws the button.
      z(foldable);
      if(update) l();

      if(attrs != null && oattrs != null)
        {
        try
          {
          attrs.add(factory.immutableAttribute(
          factory.newAttribute("Foldable",
          d ? Boolean.TRUE : Boolean.FALSE,
          getAttributeConstraint("Geometry.Foldable"))));
          oattrs.add(factory.immutableAttribute(
          factory.newAttribute("Foldable",
          d ? Boolean.TRUE : Boolean.FALSE,
          getAttributeConstraint("Geometry.Foldable"))));
          }
        catch(IllegalAttributeException e)
          {
          // ignored
          }
        catch(IllegalNameException e)
          {
          // ignored
          }
        catch(IllegalValueException e)
          {
          // ignored
          }
        catch(ConstraintViolationException e)
          {
          // ignored
          }
        }
      }
    }

  /**
   * Maps the folding anchor back to a placement: (0,0) gives 2, (2,2) gives 1, and any other
   * anchor, for example (1,1) or (0,2), gives 0.
   */
  public int getFoldPlacement()
    {
    switch(e.components[0])
      {
      case 0:
        switch(e.components[1])
          {
          case 0:
            return 2;
          }
        break;
      case 2:
        switch(e.components[1])
          {
          case 2:
            return 1;
          }
        break;
      }

    return 0;
    }

  /**
   * Inverse of getFoldPlacement for its two known values. Placement 0 or any other value throws
   * InvalidArgumentException, so the 0 that getFoldPlacement returns for other anchors cannot be
   * set back.
   */
  public void setFoldPlacement(int placement)
    {
    switch (placement)
      {
      case 1:
        setFoldingAnchor(new Anchor(2, 2));
        break;
      case 2:
        setFoldingAnchor(new Anchor(0, 0));
        break;
      default:
        throw new InvalidArgumentException("invalid fold-placement value");
      }
    }

  public Anchor getFoldingAnchor()
    {
    return new Anchor(e);
    }

  /**
   * Public setter with the usual wrap-and-fire pattern. A changed anchor takes effect at the next
   * fold or unfold through internalSetFoldState.
   */
  public void setFoldingAnchor(Anchor foldingAnchor)
    {
    AttributeFactory      factory = null;
    AttributeSet         attrs = null;
    AttributeSet         oattrs = null;
    AttributeSet         gattrs = null;
    AttributeSet         goattrs = null;

    if(raiseAttributableEvents())
      {
      factory = AttributeFactory.newInstance();
      attrs = factory.newAttributeSet();
      oattrs = factory.newAttributeSet();
      gattrs = factory.newAttributeSet();
      goattrs = factory.newAttributeSet();
      }

    internalSetFoldingAnchor(factory, foldingAnchor, gattrs, goattrs);

    if(gattrs != null && gattrs.size() > 0 && goattrs != null && goattrs.size() > 0)
      {
      try
        {
        attrs.add(factory.immutableAttribute(
        factory.newAttribute("Geometry", factory.immutableAttributeSet(gattrs))));
        oattrs.add(factory.immutableAttribute(
        factory.newAttribute("Geometry", factory.immutableAttributeSet(goattrs))));
        }
      catch(IllegalAttributeException e)
        {
        // ignored
        }
      catch(IllegalNameException e)
        {
        // ignored
        }
      catch(IllegalValueException e)
        {
        // ignored
        }
      catch(ConstraintViolationException e)
        {
        // ignored
        }
      }

    fireAttributableOnSet_AttributesChanged(
    attrs != null ? factory.immutableAttributeSet(attrs) : null,
    oattrs != null ? factory.immutableAttributeSet(oattrs) : null);
    }

  /**
   * Compares with equals before storing, so setting an equal anchor records nothing. The stored
   * anchor and the recorded values are new Anchor instances built from the argument.
   */
  protected final void internalSetFoldingAnchor(AttributeFactory factory,
  Anchor foldingAnchor, AttributeSet attrs, AttributeSet oattrs)
    {
    if(!this.e.equals(foldingAnchor))
      {
      this.e = new Anchor(foldingAnchor);

      if(attrs != null && oattrs != null)
        {
        try
          {
          attrs.add(factory.immutableAttribute(
          factory.newAttribute("FoldingAnchor",
          new Anchor(foldingAnchor),
          getAttributeConstraint("Geometry.FoldingAnchor"))));
          oattrs.add(factory.immutableAttribute(
          factory.newAttribute("FoldingAnchor",
          new Anchor(foldingAnchor),
          getAttributeConstraint("Geometry.FoldingAnchor"))));
          }
        catch(IllegalAttributeException e)
          {
          // ignored
          }
        catch(IllegalNameException e)
          {
          // ignored
          }
        catch(IllegalValueException e)
          {
          // ignored
          }
        catch(ConstraintViolationException e)
          {
          // ignored
          }
        }
      }
    }

  /**
   * Returns the stored state even when folding is off. Callers that need the effective state must
   * also check isFoldable, as x() does.
   */
  public int getFoldState()
    {
    return foldstate;
    }

  /**
   * Only states 1 and 2 are accepted; any other value returns without a change. Nothing happens
   * unless folding is enabled and the state differs.
   */
  public void setFoldState(int foldState)
    {
    if(foldState != 1 && foldState != 2)
      return;

    if(d && foldstate != foldState)
      {
      // The pre-change event fires first. A() then always reports a change here, since the states
      // were compared above, and it moves the target box by the folding anchor before switching.
      k();

      if(A(foldState))
        {
        // The parent group is adjusted before the fold state and resize listeners run, so by the
        // post events the enclosing group already fits the new size.
        adjustParentGroupGeometry();

        l();

        fireCompositePostResizingEvent();

        // Fired with null sets: listeners learn that attributes changed but get no details.
        fireAttributableOnSet_AttributesChanged(null, null);
        }
      }
    }

  /**
   * Flips between states 1 and 2. The pre-change event fires whenever folding is on, even when the
   * stored state is neither 1 nor 2, in which case nothing else follows.
   */
  public void toggleFoldState()
    {
    boolean folded = false;

    if(d)
      {
      k();

      switch(foldstate)
        {
        case 1:
          folded = A(2);
          break;
        case 2:
          // When the group folds into state 1, the selection of its hidden children is cleared.
          if((folded = A(1)))
            {
            if(hasSelection()) unselectAll();
            }
          break;
        default:
          break;
        }

      if(folded)
        {
        adjustParentGroupGeometry();

        l();

        fireCompositePostResizingEvent();

        fireAttributableOnSet_AttributesChanged(null, null);
        }
      }
    }

  /**
   * Returns the stored size of the requested state regardless of the current state. Any state
   * other than 1 or 2 throws DynamicException.
   */
  public Size getFoldStateSize(int foldState)
    {
    switch(foldState)
      {
      case 1:
        return bboxFolded.getSize();
      case 2:
        return boundingBox.getSize();
      default:
        throw new DynamicException("not yet implemented");
      }
    }

  /**
   * For state 1 the given size is stored as is. For state 2 it is first raised to minimumsize, so
   * 50x300 with a 100x100 minimum becomes 100x300. Resize events and the scale adjustment happen
   * only when the state being changed is the current one.
   */
  public void setFoldStateSize(int foldState, Size folded)
    {
    if(folded == null)
      {
      throw new InvalidArgumentException("given size instance must not be null");
      }

    try
      {
      boolean  same = true;
      Size     bbsize = null;
      int[]    fdim = folded.extensions;
      int[]    min = minimumsize.extensions;
      int      width = Math.max(fdim[0], min[0]);
      int      height = Math.max(fdim[1], min[1]);

      switch(foldState)
        {
        case 1:
          // same is true when the folded box already has exactly the requested size; then neither
          // resizing event is fired.
          same = ((bbsize = bboxFolded.getSize()).extensions[0] == fdim[0] &&
          (bbsize = bboxFolded.getSize()).extensions[1] == fdim[1]);
          if(foldstate == foldState && !same) fireCompositePreResizingEvent();
          bboxFolded.setSize(new Size(fdim[0], fdim[1]));
          if(foldstate == foldState && !same) fireCompositePostResizingEvent();
          break;
        case 2:
          double x = 1.0d;
          double y = 1.0d;
          same = ((bbsize = boundingBox.getSize()).extensions[0] == width &&
          (bbsize = boundingBox.getSize()).extensions[1] == height);
          // A non-resizable group, or an unchanged size, keeps the box's own extensions, so the
          // setSize below leaves the expanded box as it was.
          width = !same && isResizable() ? width : (bbsize = boundingBox.getSize()).extensions[0];
          height = !same && isResizable() ? height : (bbsize = boundingBox.getSize()).extensions[1];
          if(foldstate == foldState && !same && isResizable())
            {
            fireCompositePreResizingEvent();
            // Scale factors are the new size over the old one, for example 400 over 200 gives 2.0.
            // A zero on either side keeps 1.0, so no division by a zero width happens.
            x = 0 != width && 0 != boundingBox.getWidth() ? width / (double)boundingBox.getWidth() : 1;
            y = 0 != height && 0 != boundingBox.getHeight() ? height / (double)boundingBox.getHeight() : 1;
            }
          // The box is resized whenever the size is accepted. Only a change to the current state
          // also scales the coordinate system by the same factors, so one scale unit keeps mapping
          // to the same distance in the box.
          boundingBox.setSize(new Size(width, height));
          if(foldstate == foldState && !same && isResizable())
            {
            internalAdjustCoordinateSystem(x, y);
            fireCompositePostResizingEvent();
            }
          break;
        default:
          throw new DynamicException("not yet implemented");
        }
      }
    catch(CompositeEventVetoException e)
      {
      // ignore this one
      }
    }

  public Anchor getFoldStateButtonAnchor()
    {
    return new Anchor(f);
    }

  /**
   * Public setter with the usual wrap-and-fire pattern; the internal one moves the button right
   * away.
   */
  public void setFoldStateButtonAnchor(Anchor foldStateButtonAnchor)
    {
    AttributeFactory      factory = null;
    AttributeSet         attrs = null;
    AttributeSet         oattrs = null;
    AttributeSet         gattrs = null;
    AttributeSet         goattrs = null;

    if(raiseAttributableEvents())
      {
      factory = AttributeFactory.newInstance();
      attrs = factory.newAttributeSet();
      oattrs = factory.newAttributeSet();
      gattrs = factory.newAttributeSet();
      goattrs = factory.newAttributeSet();
      }

    internalSetFoldStateButtonAnchor(factory, foldStateButtonAnchor, gattrs, goattrs);

    if(gattrs != null && gattrs.size() > 0 && goattrs != null && goattrs.size() > 0)
      {
      try
        {
        attrs.add(factory.immutableAttribute(
        factory.newAttribute("Geometry", factory.immutableAttributeSet(gattrs))));
        oattrs.add(factory.immutableAttribute(
        factory.newAttribute("Geometry", factory.immutableAttributeSet(goattrs))));
        }
      catch(IllegalAttributeException e)
        {
        // ignored
        }
      catch(IllegalNameException e)
        {
        // ignored
        }
      catch(IllegalValueException e)
        {
        // ignored
        }
      catch(ConstraintViolationException e)
        {
        // ignored
        }
      }

    fireAttributableOnSet_AttributesChanged(
    attrs != null ? factory.immutableAttributeSet(attrs) : null,
    oattrs != null ? factory.immutableAttributeSet(oattrs) : null);
    }

  protected final void internalSetFoldStateButtonAnchor(AttributeFactory factory,
  Anchor foldStateButtonAnchor, AttributeSet attrs, AttributeSet oattrs)
    {
    // A value equal to the current anchor does nothing and records nothing.
    if(!this.f.equals(foldStateButtonAnchor))
      {
      // Stores a new Anchor built from the argument and, before recording the attribute, places
      // the button at that anchor inside the group's scale area.
      this.f = new Anchor(foldStateButtonAnchor);

      // + internal use, no changed value to fire
      internalAdjustFoldStateButtonLocation();

      if(attrs != null && oattrs != null)
        {
        try
          {
          attrs.add(factory.immutableAttribute(
          factory.newAttribute("FoldStateButtonAnchor",
          new Anchor(foldStateButtonAnchor),
          getAttributeConstraint("Geometry.FoldStateButtonAnchor"))));
          oattrs.add(factory.immutableAttribute(
          factory.newAttribute("FoldStateButtonAnchor",
          new Anchor(foldStateButtonAnchor),
          getAttributeConstraint("Geometry.FoldStateButtonAnchor"))));
          }
        catch(IllegalAttributeException e)
          {
          // ignored
          }
        catch(IllegalNameException e)
          {
          // ignored
          }
        catch(IllegalValueException e)
          {
          // ignored
          }
        catch(ConstraintViolationException e)
          {
          // ignored
          }
        }
      }
    }

  public Size getFoldStateButtonSize()
    {
    return new Size(foldstatebuttonSize);
    }

  /**
   * Copies the extensions into the existing foldstatebuttonSize instead of replacing the object,
   * then resizes the button for the current state. No attributes event is fired for this change.
   */
  public void setFoldStateButtonSize(Size foldstatebuttonSize)
    {
    if(foldstatebuttonSize == null)
      {
      throw new InvalidArgumentException("given size instance must not be null");
      }

    int[]  fdim = foldstatebuttonSize.extensions;
    int[]  fbdim = this.foldstatebuttonSize.extensions;

    // + internal use, no changed value to fire
    fbdim[0] = fdim[0];
    fbdim[1] = fdim[1];
    // Does nothing while folding is off. The stored size is used later when z(true) draws the
    // button through D().
    internalAdjustFoldStateButtonSize(foldstate);
    }

  public int getFoldStateButtonCursor()
    {
    return g;
    }

  /**
   * Only stored. getCursorID returns it when the pointer is over the fold state button, and
   * applyStyle can set it from FoldStateButtonCursor.
   */
  public void setFoldStateButtonCursor(int foldStateButtonCursor)
    {
    this.g = foldStateButtonCursor;
    }

  public String getFoldedGeometry()
    {
    return i;
    }

  /**
   * Rebuilds the folded representation only when the group is foldable and currently folded (state
   * 1). In every other case the new name is just kept for the next
   * internalCreateFoldedRepresentation.
   */
  public void setFoldedGeometry(String foldedGeometry)
    {
    this.i = foldedGeometry;
    boolean  update = true;

    if (d)
      {
      switch (foldstate)
        {
        case 1:
          update = false;
          break;
        default:
          break;
        }
      }

    if(!update)
      {
      internalDestroyFoldedRepresentation();
      internalCreateFoldedRepresentation();
      }
    }

  public String getFoldedStyle()
    {
    return j;
    }

  /**
   * Only stored. The style is applied when the folded representation is next created, so an
   * already folded group keeps its old style until then.
   */
  public void setFoldedStyle(String foldedStyle)
    {
    this.j = foldedStyle;
    }

  public int getHorizontalContentBorder()
    {
    return horizontalContentBorder;
    }

  /**
   * Public setter with the wrap-and-fire pattern. The internal one also overwrites both side
   * borders.
   */
  public void setHorizontalContentBorder(int horizontalContentBorder)
    {
    AttributeFactory      factory = null;
    AttributeSet         attrs = null;
    AttributeSet         oattrs = null;
    AttributeSet         gattrs = null;
    AttributeSet         goattrs = null;

    if(raiseAttributableEvents())
      {
      factory = AttributeFactory.newInstance();
      attrs = factory.newAttributeSet();
      oattrs = factory.newAttributeSet();
      gattrs = factory.newAttributeSet();
      goattrs = factory.newAttributeSet();
      }

    internalSetHorizontalContentBorder(factory, horizontalContentBorder, gattrs, goattrs);

    if(gattrs != null && gattrs.size() > 0 && goattrs != null && goattrs.size() > 0)
      {
      try
        {
        attrs.add(factory.immutableAttribute(
        factory.newAttribute("Geometry", factory.immutableAttributeSet(gattrs))));
        oattrs.add(factory.immutableAttribute(
        factory.newAttribute("Geometry", factory.immutableAttributeSet(goattrs))));
        }
      catch(IllegalAttributeException e)
        {
        // ignored
        }
      catch(IllegalNameException e)
        {
        // ignored
        }
      catch(IllegalValueException e)
        {
        // ignored
        }
      catch(ConstraintViolationException e)
        {
        // ignored
        }
      }

    fireAttributableOnSet_AttributesChanged(
    attrs != null ? factory.immutableAttributeSet(attrs) : null,
    oattrs != null ? factory.immutableAttributeSet(oattrs) : null);
    }

  protected final void internalSetHorizontalContentBorder(AttributeFactory factory,
  int horizontalContentBorder, AttributeSet attrs, AttributeSet oattrs)
    {
    // Equality is checked against the combined value only. If the left and right borders were set
    // separately to other values, setting the same combined value again does not reset them.
    if(this.horizontalContentBorder != horizontalContentBorder)
      {
      this.horizontalContentBorder = horizontalContentBorder;

      // + guarantee padding left and padding right is set to the same value
      internalSetContentBorderLeft(horizontalContentBorder);
      internalSetContentBorderRight(horizontalContentBorder);

      if(attrs != null && oattrs != null)
        {
        try
          {
          attrs.add(factory.immutableAttribute(
          factory.newAttribute("HorizontalContentBorder",
          new Integer(this.horizontalContentBorder),
          getAttributeConstraint("Geometry.HorizontalContentBorder"))));
          oattrs.add(factory.immutableAttribute(
          factory.newAttribute("HorizontalContentBorder",
          new Integer(this.horizontalContentBorder),
          getAttributeConstraint("Geometry.HorizontalContentBorder"))));
          }
        catch(IllegalAttributeException e)
          {
          // ignored
          }
        catch(IllegalNameException e)
          {
          // ignored
          }
        catch(IllegalValueException e)
          {
          // ignored
          }
        catch(ConstraintViolationException e)
          {
          // ignored
          }
        }
      }
    }

  public int getVerticalContentBorder()
    {
    return verticalContentBorder;
    }

  /**
   * Same pattern for the vertical border; the internal setter also overwrites top and bottom.
   */
  public void setVerticalContentBorder(int verticalContentBorder)
    {
    AttributeFactory      factory = null;
    AttributeSet         attrs = null;
    AttributeSet         oattrs = null;
    AttributeSet         gattrs = null;
    AttributeSet         goattrs = null;

    if(raiseAttributableEvents())
      {
      factory = AttributeFactory.newInstance();
      attrs = factory.newAttributeSet();
      oattrs = factory.newAttributeSet();
      gattrs = factory.newAttributeSet();
      goattrs = factory.newAttributeSet();
      }

    internalSetVerticalContentBorder(factory, verticalContentBorder, gattrs, goattrs);

    if(gattrs != null && gattrs.size() > 0 && goattrs != null && goattrs.size() > 0)
      {
      try
        {
        attrs.add(factory.immutableAttribute(
        factory.newAttribute("Geometry", factory.immutableAttributeSet(gattrs))));
        oattrs.add(factory.immutableAttribute(
        factory.newAttribute("Geometry", factory.immutableAttributeSet(goattrs))));
        }
      catch(IllegalAttributeException e)
        {
        // ignored
        }
      catch(IllegalNameException e)
        {
        // ignored
        }
      catch(IllegalValueException e)
        {
        // ignored
        }
      catch(ConstraintViolationException e)
        {
        // ignored
        }
      }

    fireAttributableOnSet_AttributesChanged(
    attrs != null ? factory.immutableAttributeSet(attrs) : null,
    oattrs != null ? factory.immutableAttributeSet(oattrs) : null);
    }

	protected final void internalSetVerticalContentBorder(
			AttributeFactory attributeFactory, int verticalborder,
			AttributeSet newAttributes,AttributeSet oldAttributes)
	{
		// Returns early on an equal value, so per-side top and bottom values set by their own
		// setters survive in that case.
		if(verticalContentBorder==verticalborder){
			return;
		}
		// The combined value is stored first and then copied into both sides. No refit happens
		// here; the borders are used at the next geometry adjustment.
		this.verticalContentBorder = verticalborder;
		internalSetContentBorderTop(this.verticalContentBorder);
		internalSetContentBorderBottom(this.verticalContentBorder);
		if(newAttributes!=null&&oldAttributes!=null) 
		try{
			newAttributes.add(
				attributeFactory.immutableAttribute(
					attributeFactory.newAttribute(
						"VerticalContentBorder",
						new Integer(
							this.verticalContentBorder
						),
						getAttributeConstraint(
							"Geometry.VerticalContentBorder"
						)
					)
				)
			);
			oldAttributes.add(
				attributeFactory.immutableAttribute(
					attributeFactory.newAttribute(
						"VerticalContentBorder",
						new Integer(
							this.verticalContentBorder
						),
						getAttributeConstraint(
							"Geometry.VerticalContentBorder"
						)
					)
				)
			);
		}catch(IllegalAttributeException iae){
		}catch(IllegalNameException ine){
		}catch(IllegalValueException ive){
		}catch(ConstraintViolationException cve){
		}
	}

	public int getContentBorderLeft()
	{
		return contentBorderLeft;
	}

	/**
	 * The per-side setters only change the field: no event, no descriptor update and no refit. The
	 * new border takes effect at the next adjustment or clamp.
	 */
	public void setContentBorderLeft(int left)
	{
		internalSetContentBorderLeft(left);
	}

	protected final void internalSetContentBorderLeft(int contentBorderLeft) 
	{
		this.contentBorderLeft = contentBorderLeft;
	}

	public int getContentBorderRight()
	{
		return contentBorderRight;
	}

	public void setContentBorderRight(int right)
	{
		internalSetContentBorderRight(right);
	}

	protected final void internalSetContentBorderRight(int contentBorderRight) 
	{
		this.contentBorderRight = contentBorderRight;
	}

	public int getContentBorderTop()
	{
		return contentBorderTop;
	}

	public void setContentBorderTop(int top)
	{
		internalSetContentBorderTop(top);
	}

	protected final void internalSetContentBorderTop(int contentBorderTop) 
	{
		this.contentBorderTop = contentBorderTop;
	}

	public int getContentBorderBottom() 
	{
		return contentBorderBottom;
	}

	public void setContentBorderBottom(int bottom) 
	{
		internalSetContentBorderBottom(bottom);
	}

	protected final void internalSetContentBorderBottom(int contentBorderBottom) 
	{
		this.contentBorderBottom = contentBorderBottom;
	}

	/*
	 * Maps each contained composite to the value of its
	 * "IgnoreForSizeAdjustment" hint from the group's geometry descriptor.
	 */
	private final Map a()
	{
		// Returns an empty map when the group has no geometry name, when the name is "None" in any
		// letter case, or when the pool has no such descriptor. Children are matched by their
		// name, so unnamed children or children not listed get no entry. The hint values are
		// stored as they are, without any conversion.
		Map compositesSelected = new HashMap(compositesAdded.size());
		String geometryname;
		if((geometryname = getGeometryName())!=null&&!geometryname.equalsIgnoreCase("None")){
			GeometryDescriptor descriptor = GeometryPool.get(geometryname);
			if(descriptor!=null){
				GeometryDescriptorItem descriptoritem = null;
				AttributeSet hints = null;
				Attribute attribute = null;
				for(Iterator it=compositesAdded.iterator();it.hasNext();){
					BaseComposite composite = (BaseComposite)it.next();
					if((descriptoritem=descriptor.getItem(composite.getName()))!=null){
						if((hints = descriptoritem.getHints())!=null){
							if((attribute = hints.get("IgnoreForSizeAdjustment"))!=null){
								compositesSelected.put(composite,attribute.getValue());
							}
						}
					}
				}
			}
		}
		return compositesSelected;
	}

	/**
	 * Counts only real children; the fold state button and the folded representation in k are not
	 * included.
	 */
	public int getCompositeCount() 
	{
		return compositesAdded.size();
	}

	/**
	 * Duplicates are ignored. The child is appended before the descriptor is rebuilt, because the
	 * handles depend on the child count. It is then attached with q(), listeners are told, and
	 * finally the box is refitted to include it.
	 */
	public void addComposite(BaseComposite composite)
	{
		if(!compositesAdded.contains(composite)){
			p(composite);
			compositesAdded.add(composite);
			internalChangeInteractionDescriptor(foldstate,foldstate);
			q(composite);
			fireGroupAddedComposite(composite);
			adjustBoundingBoxToContent();
		}
	}

	public void removeComposite(BaseComposite composite) 
	{
		// Only a current child is processed. n() detaches it before it leaves the list: it
		// re-enables selection, unselects it, removes the listeners and the provider, and clears
		// its container and mediators.
		if(compositesAdded.contains(composite)){
			n(composite);
			compositesAdded.remove(composite);
			internalChangeInteractionDescriptor(foldstate,foldstate);
			o(composite);
			fireGroupRemovedComposite(composite);
			adjustBoundingBoxToContent();
		}
	}

	public void addComposites(List composites) 
	{
		throw new DynamicException("not yet implemented");
	}

	public void removeComposites(List composites) 
	{
		throw new DynamicException("not yet implemented");
	}

	/**
	 * Replaces the children with toset, in toset's order, and reports the difference as remove,
	 * add and order-change events. Selection events are held back during the whole swap.
	 */
	public void setComposites(List toset) 
	{
		List selectionBefore = null;
		// Selection events are suspended so the many detach and attach steps produce no selection
		// events of their own. One change, computed from the selection before, is fired at the
		// end.
		boolean enabledselection = areEventsEnabled(16777216);
		if(enabledselection){
			selectionBefore = getSelection();
			disableEvents(16777216);
		}
		
		// each new composite mapped to its position and its predecessor
		Map upo = new HashMap();
		List composites2add = new ArrayList();
		List composites2remove = new ArrayList();
		BaseComposite lastComposite = null;
		boolean reordering = false;
		boolean addedComposite = false;
		boolean addedCompositeLine = false;
		boolean removedComposite = false;
		boolean removedCompositeLine = false;
		int n = 0;
		// Example: toset [A,B,C] maps A to (0, null), B to (1, A) and C to (2, B).
		for(Iterator it=toset.iterator();it.hasNext();n++){
			BaseComposite curr = (BaseComposite)it.next();
			upo.put(curr,new Object[]{new Integer(n),lastComposite});
			lastComposite = curr;
		}
			
		int zverify = 0;
		List list = new ArrayList(toset.size());
		Map pcomposites = new HashMap(toset.size());
		Map ncomposites = new HashMap(toset.size());
		reordering = false;
		BaseComposite last = null;
		Object[] arr;
		// Walks the current children. A child missing from toset is detached at once. A kept child
		// counts as moved when its index differs from its old index and its new predecessor
		// differs from the child before it in the old list. For old [A,B,C] and new [B,A,C], A
		// (old 0, new 1, predecessor B versus null) and B are listed, and C is not.
		for(Iterator it=compositesAdded.iterator();it.hasNext();){
			BaseComposite composite = (BaseComposite)it.next();
			if((arr=(Object[])upo.get(composite))==null){
				composites2remove.add(composite);
				if(composite instanceof Composite){
					removedComposite = true;
				}else
				if(composite instanceof CompositeLine){
					removedCompositeLine = true;
				}
				n(composite);
				o(composite);
			}else{
				Integer integer = (Integer)arr[0];
				if(integer.intValue()!=zverify){
					if(last!=(BaseComposite)arr[1]){
						list.add(composite);
						pcomposites.put(composite,last);
						ncomposites.put(composite,arr[1]);
						reordering = true;
					}
				}
			}
			last = composite;
			zverify++;
		}
		
		// New children are attached before the list is replaced, because contains() must still see
		// the old children. Iteration follows the HashMap key set, so they are attached in no
		// particular order, not in toset's order.
		for(Iterator it=upo.keySet().iterator();it.hasNext();){
			BaseComposite composite = (BaseComposite)it.next();
			if(!compositesAdded.contains(composite)){
				composites2add.add(composite);
				if(composite instanceof Composite){
					addedComposite = true;
				}else
				if(composite instanceof CompositeLine){
					addedCompositeLine = true;
				}
				p(composite);
				q(composite);
				reordering = true;
			}
		}

		// The list is replaced wholesale only when something changed, and the descriptor is then
		// rebuilt once for the new child count.
		if(reordering||composites2remove.size()>0||composites2add.size()>0){ 
			compositesAdded.clear();
			compositesAdded.addAll(toset);
			internalChangeInteractionDescriptor(foldstate,foldstate);
		}
		
		boolean compositesUpdated = composites2add.size()>0||composites2remove.size()>0;
		if(compositesUpdated){
			// Refits the box for mode 2 only when a Composite, not just a line, was added or
			// removed, and always for mode 3. Mode 1 and any other mode leave the box as it is.
			switch(sizeadjustment){
				case 2:
					if(addedComposite||removedComposite){
						adjustBoundingBoxToContent();
					}
					break;
				case 3:
					adjustBoundingBoxToContent();
					break;
				default:
					break;
			}
		}

		// Removal is reported before addition, and the order change after both.
		if(compositesUpdated){
			if(composites2remove.size()>0){
				internalFireCompositesRemovedEvent(composites2remove);
			}
			if(composites2add.size()>0){
				internalFireCompositesAddedEvent(composites2add);
			}
		}
		if(list.size()>0){
			fireCompositeOrderChanged(list,pcomposites,ncomposites);
		}
		// Events are re-enabled before the final selection event. i() skips that event when the
		// selection before equals the selection now.
		if(enabledselection){
			enableEvents(16777216);
			internalFireSelectionChangeEvent(selectionBefore);
		}
	}

	public void removeAllComposites() 
	{
		throw new DynamicException("not yet implemented");
	}

	public BaseCompositeIterator getCompositeIterator() 
	{
		return new DefaultBaseCompositeIterator(compositesAdded.iterator());
	}

	/**
	 * Only one handler is kept: a new registration replaces the old one, and null removes it. The
	 * interaction methods check it for null before every call.
	 */
	public void registerAdditionalInteractionHandler(
			CompositeInteractionHandler interactionhandler) 
	{
		n=interactionhandler;
	}

	/**
	 * multiplex combines the existing chain with the new listener, so the fire methods make a
	 * single call on the result.
	 */
	public void addCompositeGroupListener(CompositeGroupListener listener) 
	{
		groupListener = CompositeEventMultiplexer.multiplex(
				groupListener,listener);
	}

	public void removeCompositeGroupListener(CompositeGroupListener listener) 
	{
		groupListener = CompositeEventMultiplexer.unmultiplex(
				groupListener,listener);
	}

	public void addVetoableCompositeGroupListener(VetoableCompositeGroupListener listener) 
	{
		m = CompositeEventMultiplexer.multiplex(
				m,listener);
	}

	public void removeVetoableCompositeGroupListener(VetoableCompositeGroupListener listener) 
	{
		m = CompositeEventMultiplexer.unmultiplex(
				m,listener);
	}

	/**
	 * The boolean is passed on as the copychildren flag of the copy constructor.
	 */
	public CompositeGroup deepCopy(boolean ignoreattributes) 
	{
		return new DefaultCompositeGroup(this,ignoreattributes);
	}

	/**
	 * Moves the expanded box to the new top-left corner and moves the folded box's corner with it.
	 * A non-movable group or an unchanged corner changes nothing, but an attributes event with
	 * null sets is still fired.
	 */
	public void setLocation(Coordinate location) 
	{
		if(location==null){
			throw new InvalidArgumentException("given coordinate instance must not be null");
		}
		
		int[] newcoordinate = location.components;
		
		// update is false when the new corner equals the expanded box's corner; the comparison
		// uses that box even while folded.
		boolean update =  
			!(boundingBox.coordsX[0]==newcoordinate[0]&&
					boundingBox.coordsY[0]==newcoordinate[1]);
		
		try{
			int xnew = isMovable()&&update?newcoordinate[0]:boundingBox.coordsX[0];
			int ynew = isMovable()&&update?newcoordinate[1]:boundingBox.coordsY[0];
			
			if(isMovable()&&update){
				// A pre-moving listener may veto by throwing CompositeEventVetoException. The
				// outer catch swallows it, so the group stays where it was and no attributes event
				// fires.
				fireCompositePreMovingEvent();
			}

			AttributeFactory factory = null;
			
			AttributeSet complete = null;
			AttributeSet complete4old = null;
			AttributeSet changes = null;
			AttributeSet changes4old = null;
			
			if(raiseAttributableEvents()){
				if(isMovable()&&update){
					factory = AttributeFactory.newInstance();
					complete = factory.newAttributeSet();
					complete4old = factory.newAttributeSet();
					changes = factory.newAttributeSet();
					changes4old = factory.newAttributeSet();
				}
			}

			if(isMovable()&&update){
				// internalSetLocation records its change into changes and changes4old, which stay
				// null when events are off.
				internalSetLocation(factory,xnew,ynew,boundingBox,changes,changes4old);		
				bboxFolded.setLeft(xnew);
				bboxFolded.setTop(ynew);
			}
			
			if(isMovable()&&update){
				fireCompositePostMovingEvent();
			}

			if(changes!=null&&changes.size()>0&&
					changes4old!=null&&changes4old.size()>0){
				try{
					complete.add(
						factory.immutableAttribute(
							factory.newAttribute(
								"Geometry",
								factory.immutableAttributeSet(changes)
							)
						)
					);
					complete4old.add(
							factory.immutableAttribute(
								factory.newAttribute(
									"Geometry",
									factory.immutableAttributeSet(changes4old)
								)
							)
					);
				}catch(IllegalAttributeException iae){
				}catch(IllegalNameException ine){
				}catch(IllegalValueException ive){
				}catch(ConstraintViolationException cve){
				}
			}			
			fireAttributableOnSet_AttributesChanged(
				complete!=null?factory.immutableAttributeSet(complete):null,
				complete4old!=null?factory.immutableAttributeSet(complete4old):null
			);
		}catch(CompositeEventVetoException cve){
		}
	}

	/**
	 * Returns the folded size only while folding is on and the state is 1; in every other case it
	 * returns the expanded size.
	 */
	public Size getSize() 
	{
		if(d)
		switch(foldstate){
			case 1:
				return bboxFolded.getSize();
		}
		return boundingBox.getSize();
	}

	/**
	 * Resizes the box of the current state. When expanded, the new size is raised to minimumsize;
	 * the folded box only needs to be at least 1 by 1. For example, 20x500 with a 100x100 minimum
	 * becomes 100x500 when expanded but stays 20x500 when folded.
	 */
	public void setSize(Size newsize) 
	{
		if(newsize==null){
			throw new InvalidArgumentException("given size instance must not be null");
		}
				
		int[] extensions = newsize.extensions;
		
		boolean update =  
			!(boundingBox.getWidth()==extensions[0]&&
					boundingBox.getHeight()==extensions[1]);
		
		try{
			BoundingBox target = null;
			boolean atomic = true;
			if(d)
			switch(foldstate){
				case 1:
					target = bboxFolded;
					atomic = false;
					break;
			}
			if(atomic){
				target = boundingBox;
			}
			int[] minimums = minimumsize.extensions;
			
			int width = Math.max(extensions[0],atomic?minimums[0]:1);
			int height = Math.max(extensions[1],atomic?minimums[1]:1);
			
			// Nothing is fired or changed when the clamped size equals the current size, even if
			// the requested size differed.
			boolean adjust = !(width==target.getWidth()&&
					height==target.getHeight());
			
			if(isResizable()&&adjust){
				fireCompositePreResizingEvent();
			}

			AttributeFactory factory = null;
			
			AttributeSet complete = null;
			AttributeSet complete4old = null;
			AttributeSet changes = null;
			AttributeSet changes4old = null;
			
			if(raiseAttributableEvents()){
				if(isResizable()&&adjust){
					factory = AttributeFactory.newInstance();
					complete = factory.newAttributeSet();
					complete4old = factory.newAttributeSet();
					changes = factory.newAttributeSet();
					changes4old = factory.newAttributeSet();
				}
			}

			if(isResizable()&&adjust){
				internalSetSize(factory,width,height,target,changes,changes4old);
			}
			
			if(isResizable()&&adjust){
				// Children are adjusted to the new size before post-resizing listeners run.
				internalAdjustGeometryXX(true,false);
			}
			
			if(isResizable()&&adjust){
				fireCompositePostResizingEvent();
			}
			
			if(changes!=null&&changes.size()>0&&
					changes4old!=null&&changes4old.size()>0){
				try{
					complete.add(
						factory.immutableAttribute(
							factory.newAttribute(
								"Geometry",
								factory.immutableAttributeSet(changes)
							)
						)
					);
					complete4old.add(
						factory.immutableAttribute(
							factory.newAttribute(
								"Geometry",
								factory.immutableAttributeSet(changes4old)
							)
						)
					);
				}catch(IllegalAttributeException iae){
				}catch(IllegalNameException ine){
				}catch(IllegalValueException ive){
				}catch(ConstraintViolationException cve){
				}
			}
				
			fireAttributableOnSet_AttributesChanged(
				complete!=null?factory.immutableAttributeSet(complete):null,
				complete4old!=null?factory.immutableAttributeSet(complete4old):null
			);
		}catch(CompositeEventVetoException cve){
		}
	}

	/**
	 * Builds a new Boundary from the active box on every call, so changing the result does not
	 * touch the group.
	 */
	public Boundary getBoundingBox() 
	{
		if(d)
		switch(foldstate){
			case 1:
				return new Boundary(
					bboxFolded.coordsX[0],
					bboxFolded.coordsY[0],
					bboxFolded.coordsX[1],
					bboxFolded.coordsY[1]
				);
		}
		return new Boundary(
			boundingBox.coordsX[0],
			boundingBox.coordsY[0],
			boundingBox.coordsX[1],
			boundingBox.coordsY[1]
		);
	}

	/**
	 * Starts from the superclass box and, when folded, widens it by the primitives of the folded
	 * representation. Each primitive's box is mapped through the group context transform combined
	 * with the representation's own transform. Mask 5 (1|4), for example, widens only the left and
	 * right edges.
	 */
	public BoundingBox getBoundingBox(int maskpattern) 
	{
		BoundingBox result = super.getBoundingBox(maskpattern);

		if(d)
		switch(foldstate){
			case 1:				
				if(foldedrepresentation!=null){
					Transform2D transform = internalCreateGroupContextTransform();
					transform.combine(foldedrepresentation.getCoordinateSytemTransform(1));
					PrimitiveIterator primitives = foldedrepresentation.getPrimitiveIterator();
					Primitive primitive;
					Boundary bounding;
					while(primitives.hasNext()){
						bounding = (primitive=primitives.next()).getBoundingBox();
						BBoxOperations.transform(transform,bounding);
						// bits 1,2,4,8 select left, top, right, bottom
						if((maskpattern&1)>0){
							result.coordsX[0] = Math.min(
								result.coordsX[0],
								bounding.left
							);
						}
						if((maskpattern&2)>0){
							result.coordsY[0] = Math.min(
								result.coordsY[0],
								bounding.top
							);
						}
						if((maskpattern&4)>0){
							result.coordsX[1] = Math.max(
								result.coordsX[1],
								bounding.right
							);
						}
						if((maskpattern&8)>0){
							result.coordsY[1] = Math.max(
								result.coordsY[1],
								bounding.bottom
							);
						}
					}
				}
				break;
		}		
		return result;
	}

	/**
	 * Arguments may come in any order and are normalised: left 300 with right 100 gives left 100
	 * and width 200. Works on the box of the current state; the other box takes the new corner but
	 * keeps its size.
	 */
	public void setBoundingBox(int left, int right, int top, int bottom) 
	{
		try{
			BoundingBox target = null;
			BoundingBox target2Keep = null;
			boolean atomic = true;
			if(d)
			switch(foldstate){
				case 1:
					target = bboxFolded;
					target2Keep = boundingBox;
					atomic = false;
					break;
			}
			if(atomic){
				target = boundingBox;
				target2Keep = bboxFolded;
			}
			
			int leftnew = Math.min(left,right);
			int topnew = Math.min(top,bottom);
			int rightnew = Math.max(left,right);
			int bottomnew = Math.max(top,bottom);
			
			int[] minimums = minimumsize.extensions;
			
			int width = Math.max(rightnew-leftnew,atomic?minimums[0]:1);
			int height = Math.max(bottomnew-topnew,atomic?minimums[1]:1);
			
			boolean move = !(leftnew==target.coordsX[0]&&
					topnew==target.coordsY[0]);
			
			boolean resize = !(width==target.getWidth()&&
					height==target.getHeight());
			
			// A non-movable group keeps its corner but may still resize, and a non-resizable one
			// keeps its size. The far edges are rebuilt from the corner that was kept.
			leftnew = isMovable()&&move?leftnew:target.coordsX[0];
			topnew = isMovable()&&move?topnew:target.coordsY[0];
						
			int rightnew2 = isResizable()&&resize?leftnew+width:leftnew+target.getWidth();
			int bottomnew2 = isResizable()&&resize?topnew+height:topnew+target.getHeight();
								
			if(isMovable()&&move){
				fireCompositePreMovingEvent();
			}
			if(isResizable()&&resize){
				fireCompositePreResizingEvent();
			}

			AttributeFactory factory = null;
			
			AttributeSet complete = null;
			AttributeSet complete4old = null;
			AttributeSet changes = null;
			AttributeSet changes4old = null;
			
			if(raiseAttributableEvents()){
				if((isMovable()&&move)||(isResizable()&&resize)){
					factory = AttributeFactory.newInstance();
					complete = factory.newAttributeSet();
					complete4old = factory.newAttributeSet();
					changes = factory.newAttributeSet();
					changes4old = factory.newAttributeSet();
				}
			}

			// Only the expanded box scales the coordinate system; resizing the folded box leaves
			// the scales alone. This must run before the box changes, because the factor divides
			// by the old width and height.
			if(atomic&&isResizable()&&resize){
				double xScaleFactor = 1;
				double yScaleFactor  = 1;
				if(width!=0&&boundingBox.getWidth()!=0){
					xScaleFactor = (double)width/(double)boundingBox.getWidth();
				}
				if(height!=0&&boundingBox.getHeight()!=0){
					yScaleFactor = (double)height/(double)boundingBox.getHeight();
				}
				internalAdjustCoordinateSystem(xScaleFactor,yScaleFactor);
			}

			if((isMovable()&&move)||(isResizable()&&resize)){
				internalSetBoundingBox(factory,leftnew,topnew,rightnew2,bottomnew2,target,changes,changes4old);
				target2Keep.setLeft(leftnew);
				target2Keep.setTop(topnew);
			}

			if(isResizable()&&resize){
				// t() refreshes internal_minimumsize, ignoring the children in
				// interactablesOutside, before the children are adjusted to the new size.
				t();
				internalAdjustGeometryXX(true,false);
			}

			// The button is repositioned even when nothing moved or resized.
			internalAdjustFoldStateButtonLocation();
			
			if(isMovable()&&move){
				fireCompositePostMovingEvent();
			}

			if(isResizable()&&resize){
				fireCompositePostResizingEvent();
			}
			
			if(changes!=null&&changes.size()>0&&
					changes4old!=null&&changes4old.size()>0){
				try{
					complete.add(
						factory.immutableAttribute(
							factory.newAttribute(
								"Geometry",
								factory.immutableAttributeSet(changes)
							)
						)
					);
					complete4old.add(
							factory.immutableAttribute(
								factory.newAttribute(
									"Geometry",
									factory.immutableAttributeSet(changes4old)
								)
							)
						);
				}catch(IllegalAttributeException iae){
				}catch(IllegalNameException ine){
				}catch(IllegalValueException ive){
				}catch(ConstraintViolationException cve){
				}
			}
			
			fireAttributableOnSet_AttributesChanged(
				complete!=null?factory.immutableAttributeSet(complete):null,
				complete4old!=null?factory.immutableAttributeSet(complete4old):null
			);
		}catch(CompositeEventVetoException cve){
		}
	}

	/**
	 * @see com.fensanix.composite.CompositeGroup#computeCompositeBoundingBox()
	 */
	public BoundingBox computeCompositeBoundingBox()
	{
		// Only level 1, the direct children, is collected; nested children count only through
		// their parent's box.
		CompositeHierarchy ht = CompositeHierarchyUtilities.buildLeveledHierarchy
		(
			this, // root composite
			1, // minimum level (1 is the root's children)
			1 // maximum level (1 is the root's children)
		);
		
		// With no children the initial box from createMaxMinBBox is returned unchanged.
		BoundingBox union = BoundingBox.createMaxMinBBox();
		
		// iterate through all children, and 
		// add their bounding boxes to the partial one
		CompositeHierarchyIterator it = ht.iterator();
		while ( it.hasNext() )
		{
			CompositeHierarchyPath child = it.next();
			CompositeUtilities.computeUnionBoundingBoxForGroup(child, union);
		}
		
		return union;
	}

	/**
 	 * adjust the bounding box to the current content
	 * @see CompositeGroup#adjustBoundingBoxToContent()
 	 */
	public void adjustBoundingBoxToContent()
	{
		if ( DISPLAY_ADJUSTMENT_DEBUG_INFO )
		{
			DebugTraceUtilities.traceMethodCall(this,getName(),true);
			
			new Throwable().printStackTrace();
		}
		
		// This is the same call ChildListener makes, so an explicit call and a child change refit
		// the group in the same way.
		internalAdjustGeometryXX(true,true);
		
		if ( DISPLAY_ADJUSTMENT_DEBUG_INFO )		
			DebugTraceUtilities.traceMethodCall(this,getName(),false);
	}

	/**
 	 * configure the layout of the composite
 	 */
	public void layout(int x1, int y1, int x2, int y2)
	{
		// get the bounding box wo layout
		BoundingBox layoutBBox = null;
		// get the bbox to save the new values in
		BoundingBox savedBBox = null;
		// holds true, if the bounding boxes should be adjusted to the new geometry
		boolean adjustToMinimumSize = true;
		
		// Chooses which box receives the new geometry: the folded box when folded, otherwise the
		// expanded one. The other box only follows the corner.
		if ( d )
		{
			switch ( foldstate )
			{
				// folded
				case 1 : {
					layoutBBox  = bboxFolded;			
					savedBBox = boundingBox;
					adjustToMinimumSize = false;
					break;
				}		
	
				default : {
					layoutBBox  = boundingBox;			
					savedBBox = bboxFolded;
				}
			}			
		}
		else
		{
			layoutBBox  = boundingBox;			
			savedBBox = bboxFolded;			
		}			

		// use minimum size as base for layout
		Size minSize = minimumsize;
		int [] minSizeExt = minSize.extensions;

		// compute top-left corner
		int left = Math.min(x1,x2);
		int top  = Math.min(y1,y2);

		// compute width and height
		int width  = Math.max(Math.max(x1,x2) - left, adjustToMinimumSize ? minSizeExt[0] : 1);
		int height = Math.max(Math.max(y1,y2) - top,  adjustToMinimumSize ? minSizeExt[1] : 1);
		
		// check if the size has changed
		boolean sizeChanged = boundingBox.getWidth()  != width  ||
							  boundingBox.getHeight() != height;

		// Only the expanded state rescales the coordinate system, by the ratio of the new size to
		// the old box size. Widening from 200 to 300, for example, multiplies the x scale range by
		// 1.5.
		if ( adjustToMinimumSize )
		{
			BoundingBox adjustedBBox = null;

			// we need to adjust the coordinate systems if we are not
			// folded
			adjustedBBox = boundingBox;	
			
			// compute scaling factors
			double scaleX = 1;
			double scaleY = 1;
	
			if ( width != 0 && adjustedBBox.getWidth() != 0 )
				scaleX = (double) width / adjustedBBox.getWidth();
	
			if ( height != 0 && adjustedBBox.getHeight() != 0 )
				scaleY = (double) height / adjustedBBox.getHeight();
	
			// adjust the coordinate systems			
			internalAdjustCoordinateSystem(scaleX,scaleY);
		}

		// adjust the geometry
		layoutBBox.coordsX[0] = left;
		layoutBBox.coordsY[0] = top;
		layoutBBox.coordsX[1] = layoutBBox.coordsX[0] + width;
		layoutBBox.coordsY[1] = layoutBBox.coordsY[0] + height;
		// savedBBox keeps its size but takes the new corner, so both boxes stay anchored at the
		// same top-left.
		savedBBox.setLeft(left);
		savedBBox.setTop(top);

		
		// re-position children iff the composite size changed
		if ( sizeChanged )
		{
			// adjust geometry w/o size adjustment rule applied
			internalAdjustGeometryXX(true,false);
		}
		
		// adjust the location of the fold-state button
		internalAdjustFoldStateButtonLocation();
	}

	/**
 	 * configure the layout of the composite and the scale ranges of its coordinate system
 	 */
	public void layout
	(
		int left, int top, int right, int bottom,
		double x1, double y1, double x2, double y2
	)
	{
		// get the bounding box wo layout
		BoundingBox layoutBBox = null;
		// get the bbox to save the new values in
		BoundingBox savedBBox = null;
		// holds true, if the bounding boxes should be adjusted to the new geometry
		boolean adjustToMinimumSize = true;
		
		// Same box selection as the other layout overload.
		if ( d )
		{
			switch ( foldstate )
			{
				// folded
				case 1 : {
					layoutBBox  = bboxFolded;			
					savedBBox = boundingBox;
					adjustToMinimumSize = false;
					break;
				}		
	
				default : {
					layoutBBox  = boundingBox;			
					savedBBox = bboxFolded;
				}
			}			
		}
		else
		{
			layoutBBox  = boundingBox;			
			savedBBox   = bboxFolded;			
		}			

		// use minimum size as base for layout
		Size minSize = minimumsize;
		int [] minSizeExt = minSize.extensions;

		// compute top-left corner
		int l = Math.min(left,right);
		int t = Math.min(top,bottom);

		// compute width and height
		int width  = Math.max(Math.max(left,right) - l, adjustToMinimumSize ? minSizeExt[0] : 1);
		int height = Math.max(Math.max(top,bottom) - t,  adjustToMinimumSize ? minSizeExt[1] : 1);
		
		// check if the size has changed
		boolean sizeChanged = boundingBox.getWidth()  != width  ||
							  boundingBox.getHeight() != height;

		// Instead of scaling the ranges by a size ratio, this overload sets the scale minimums and
		// maximums directly to x1..x2 and y1..y2, and only when expanded; when folded, those four
		// values are ignored.
		if ( adjustToMinimumSize )
		{
			MutableCoordinateSystem mcs = (MutableCoordinateSystem) coordSystem;
			
			mcs.getScale(0).setScaleMinimum(x1);
			mcs.getScale(0).setScaleMaximum(x2);
			mcs.getScale(1).setScaleMinimum(y1);
			mcs.getScale(1).setScaleMaximum(y2);
		}

		// adjust the geometry
		layoutBBox.coordsX[0] = l;
		layoutBBox.coordsY[0] = t;
		layoutBBox.coordsX[1] = layoutBBox.coordsX[0] + width;
		layoutBBox.coordsY[1] = layoutBBox.coordsY[0] + height;
		savedBBox.setLeft(l);
		savedBBox.setTop(t);
		
		// re-position children iff the composite size changed
		if ( sizeChanged )
		{
			// adjust geometry w/o size adjustment rule applied
			internalAdjustGeometryXX(true,false);
		}
		
		// adjust the location of the fold-state button
		internalAdjustFoldStateButtonLocation();
	}

	/**
	 * Sets the coordinate system and scales the physical size of the
	 * composite by the ratio of the new and the old scale ranges.
	 * 
	 * @see com.fensanix.composite.CompositeGroup#setCoordinateSystem(com.fensanix.composite.coordinate.CoordinateSystem)
	 */
	public void setCoordinateSystem(CoordinateSystem coordSys)
	{
		// Scales the box by the ratio of the new to the old scale range, so going from a range of
		// 400 to 800 doubles the width. The old ranges must be read before super replaces
		// coordSystem.
		if (coordSys == null)
			throw new InvalidArgumentException("Passed coordinate system must not be null!");
		
		// calculate scaling factors
		double scaleX = coordSys.getScaleRange(0) / coordSystem.getScaleRange(0);
		double scaleY = coordSys.getScaleRange(1) / coordSystem.getScaleRange(1);

		// set new coordinate system
		super.setCoordinateSystem(coordSys);

		int width  = boundingBox.getWidth();
		int height = boundingBox.getHeight();

		// adjust the physical size of the composite
		boundingBox.setWidth((int)Math.round(width * scaleX));
		boundingBox.setHeight((int)Math.round(height * scaleY));
	}

	/**
	 * returns the whole transformation matrix for the coord system the
	 * current composite uses
	 *
	 * @param inType the type of transformation to return (0: inverse, 1: normal)
	 * @return a transformation for the given <code>inType</code>
	 */
	public Transform2D getCoordinateSytemTransform(int inType)
	{
		// obviously, the child's coordinate system is not
		// responsible of the coordinate transformation!
		CoordinateSystem cs = internalGetResponsibleCoordSystem();
		// Always uses the expanded box, even while folded, unlike
		// internalCreateGroupContextTransform, which switches to the folded box.
		switch (inType)
		{
			case 0:
				return cs.getTransform2D_inverse(
					boundingBox.coordsX[0],
					boundingBox.coordsX[1],
					boundingBox.coordsY[0],
					boundingBox.coordsY[1]
					);
			case 1:
				return cs.getTransform2D(
					boundingBox.coordsX[0],
					boundingBox.coordsX[1],
					boundingBox.coordsY[0],
					boundingBox.coordsY[1]
					);
			default:
				throw new IllegalArgumentException("given type is not supported");
		}
	}

	/** Creates composite group specific composite state. Should be overridden by derived classes with own attributes
	 * @see com.fensanix.composite.CompositeGroup#getState()
	 */
	public CompositeState getState()
	{
		// The state object is built from this group; restoring it later goes through applyState.
		return new DefaultCompositeGroupState(this);
	}

	/** Returns composite group state.
	 */
	protected final CompositeGroupState internalGetState(CompositeGroup inComposite, CompositeGroupState inCompositeGroupState)
	{
		// Passes on the optional child group and its state so the result can carry them. Both are
		// null outside ChildGroupListener.groupSizeAdjusted.
		return new DefaultCompositeGroupState(this, inComposite, inCompositeGroupState);
	}

	/** Applies the composite state (incl. the children's states). Should be overridden by derived classes with own attributes
	 */
	public void applyState(CompositeState compositeState) throws StateNotApplicableException
	{
		// currently only composite group states are applicable 
		if ( !(compositeState instanceof CompositeGroupState) )
			throw new StateNotApplicableException("state not applicable. reason: given state is not a CompositeGroup state");
		
		// Applies the inherited composite part first and then the group part. A change in either
		// part triggers one attributes event with null sets and one changed event.
		CompositeGroupState compositeGroupState =
			(CompositeGroupState)compositeState;
		// get the map between the children of this container and children of the state. childStatesMap can contain null values.
		Map childStatesMap = compositeGroupState.getChildStateMap();

		boolean attributesChanged = false;

		boolean stateChanged = internalApplyCompositeState(compositeGroupState);
		attributesChanged |= stateChanged;

		stateChanged = internalApplyCompositeGroupState(compositeGroupState, childStatesMap);
		attributesChanged |= stateChanged;

		if ( attributesChanged )
		{
			fireAttributableOnSet_AttributesChanged(null,null);
			fireCompositeChangedEvent();
		}
	}

	/** Applies the given composite group state, including the states of the children. Should be overridden by derived classes with own state
	 * @param inCompositeGroupState - the new composite group state
	 * @param inCompositeGroupStateChildren - map from the children to their states. may contain null values
	 * @return true - if any of the group's attributes changed, otherwise false.
	 */
	protected boolean internalApplyCompositeGroupState(CompositeGroupState inCompositeGroupState, Map inCompositeGroupStateChildren) throws StateNotApplicableException
	{
		boolean bRet = false;

		// apply the coord system
		double coordSystemBorders[] = inCompositeGroupState.getCoordinateSystemValues();
		MutableCoordinateSystem mcs = (MutableCoordinateSystem) coordSystem;
		// Scale bounds are compared exactly as doubles; any difference replaces the whole range of
		// that axis.
		if ( ( coordSystemBorders[ 0 ] != mcs.getScaleMinimum( 0 ) ) || ( coordSystemBorders[ 1 ] != mcs.getScaleMaximum( 0 ) ) )
		{
			mcs.setScaleRange(0, coordSystemBorders[0], coordSystemBorders[1]);
			bRet = true;
		}

		if ( ( coordSystemBorders[ 2 ] != mcs.getScaleMinimum( 1 ) ) || ( coordSystemBorders[ 3 ] != mcs.getScaleMaximum( 1 ) ) )
		{
			mcs.setScaleRange(1, coordSystemBorders[2], coordSystemBorders[3]);
			bRet = true;
		}

		// Fields are assigned directly, without the setters, so there are no per-attribute events,
		// no descriptor rebuild and no selectability change for the children here. applyState
		// fires one summary event instead.
		if ( inCompositeGroupState.getHorizontalContentBorder() != horizontalContentBorder )
		{
			horizontalContentBorder = inCompositeGroupState.getHorizontalContentBorder();
			bRet = true;
		}
		if ( inCompositeGroupState.getVerticalContentBorder() != verticalContentBorder )
		{
			verticalContentBorder = inCompositeGroupState.getVerticalContentBorder();
			bRet = true;
		}

		// 'per side' content border options
		if ( inCompositeGroupState.getContentBorderLeft() != contentBorderLeft )
		{
			contentBorderLeft = inCompositeGroupState.getContentBorderLeft();
			bRet = true;
		}
		if ( inCompositeGroupState.getContentBorderRight() != contentBorderRight )
		{
			contentBorderRight = inCompositeGroupState.getContentBorderRight();
			bRet = true;
		}
		if ( inCompositeGroupState.getContentBorderTop() != contentBorderTop )
		{
			contentBorderTop = inCompositeGroupState.getContentBorderTop();
			bRet = true;
		}
		if ( inCompositeGroupState.getContentBorderBottom() != contentBorderBottom )
		{
			contentBorderBottom = inCompositeGroupState.getContentBorderBottom();
			bRet = true;
		}


		if ( inCompositeGroupState.getSizeAdjustment() != sizeadjustment )
		{
			sizeadjustment = inCompositeGroupState.getSizeAdjustment();
			bRet = true;
		}

		if ( inCompositeGroupState.isChildSelectionEnabled() != enabledChildSelection )
		{
			enabledChildSelection = inCompositeGroupState.isChildSelectionEnabled();
			bRet = true;
		}
		if ( inCompositeGroupState.isChildMovementEnabled() != enabledChildMovement )
		{
			enabledChildMovement = inCompositeGroupState.isChildMovementEnabled();
			bRet = true;
		}
		if ( inCompositeGroupState.isChildManipulationEnabled() != enabledChildManipulation )
		{
			enabledChildManipulation = inCompositeGroupState.isChildManipulationEnabled();
			bRet = true;
		}

		if ( inCompositeGroupState.isDragSource() != dragSource )
		{
			dragSource = inCompositeGroupState.isDragSource();
			bRet = true;
		}
		if ( inCompositeGroupState.isDropTarget() != dropTarget )
		{
			dropTarget = inCompositeGroupState.isDropTarget();
			bRet = true;
		}

		// update the children
		try
		{
			// make sure to ignore/block any adjustments while
			// applying the childrens state
			p.processChange = false;
			
			// A child with no entry in the map, or with a null entry, is left unchanged. Lines and
			// composites take their own state types, and a state of the wrong type fails the cast.
			Iterator it = compositesAdded.iterator();
			while ( it.hasNext() )
			{
				try
				{
					BaseComposite child = (BaseComposite)it.next();
	
					if ( child instanceof Composite )
					{
						CompositeState childState = (CompositeState)inCompositeGroupStateChildren.get( child);
						if ( childState != null )
							( (Composite)child ).applyState( childState );
					}
					else
					{
						if ( child instanceof CompositeLine )
						{
							CompositeLineState childState = (CompositeLineState)inCompositeGroupStateChildren.get( child);
							if ( childState != null )
								( (CompositeLine)child ).applyState( childState );
						}
					}
				}
				catch (StateNotApplicableException e)
				{
					// rethrow the exception
					throw new StateNotApplicableException("can't apply state. reason: the state of one of the children can't be applied.");
				}
			}
		}
		finally
		{
			p.processChange = true;
		}
		
		
		// apply the fold-state values
		if ( inCompositeGroupState.isFoldable() != d )
		{
			z( inCompositeGroupState.isFoldable() );
			bRet = true;
		}
		if ( d && internalSetFoldState( inCompositeGroupState.getFoldState(), false ) )
			bRet = true;
		// The folded box is placed at the expanded box's corner and sized from the state whether
		// or not the group is foldable. This size change does not count toward the returned flag.
		Size foldStateSize = inCompositeGroupState.getFoldStateSize();
		bboxFolded.coordsX[ 0 ] = boundingBox.coordsX[ 0 ];
		bboxFolded.coordsY[ 0 ] = boundingBox.coordsY[ 0 ];
		bboxFolded.setWidth( foldStateSize.extensions[ 0 ] );
		bboxFolded.setHeight( foldStateSize.extensions[ 1 ] );

		// Button and folded representation states are applied only when those objects exist at
		// this point.
		if (foldstatebutton != null)
		{
			CompositeState childState = inCompositeGroupState.getFoldStateButtonState();
			if (childState != null)
				try
				{
					foldstatebutton.applyState(childState);
				}
				catch (StateNotApplicableException e)
				{
					// rethrow the exception
					throw new StateNotApplicableException("can't apply state. reason: the state of the fold-state-button can't be applied.");
				}
		}

		if (foldedrepresentation != null)
		{
			CompositeState childState = inCompositeGroupState.getFoldedRepresentationState();
			if (childState != null)
				try
				{
					foldedrepresentation.applyState(childState);
				}
				catch (StateNotApplicableException e)
				{
					// rethrow the exception
					throw new StateNotApplicableException("can't apply state. reason: the state of the folded representation can't be applied.");
				}
		}

		return bRet;
	}

	/**
	 * Returns c, which w() reads: when it is false, child data computation, content border fitting
	 * and the child adjustment steps are skipped, but the group geometry is still adjusted and no
	 * size adjusted event fires.
	 */
	public boolean internalEnabledSizeAdjustment()
	{
		return c;
	}

	public void internalEnableSizeAdjustment(boolean enable)
	{
		c = enable;
	}

	/**
	 * Replaces the coordinate system, the geometry attributes and the primitives from the
	 * descriptor. Items of type 5 become children through addComposite, and every other item
	 * becomes a primitive. Existing children are kept, and the descriptor's composites are added
	 * to them.
	 */
	public void applyGeometry(GeometryDescriptor geometry_descriptor) throws GeometryNotSupportedException	
	{
		/* NULL check */
		if (geometry_descriptor == null)
			throw new GeometryNotSupportedException("the geometry is 'null'");
		
		// check if the type of the geometry descriptor fits
		checkGeometryDescriptor(geometry_descriptor);
		
		// try to apply the coordinate system
		coordSystem = CoordinateSystemUtilities.convertToMutableCoordinateSystem(geometry_descriptor.getCoordinateSystem());

  	    // applies attributes only related to geometry
  	    internalApplyCompositeGeometryAttributes(geometry_descriptor);
   	    // Runs after coordSystem has been replaced; setters it calls, such as
   	    // setFoldStateButtonAnchor, place the button from the new scales.
   	    internalApplyCompositeGroupGeometryAttributes(geometry_descriptor);

  	    // remove the current primitives of the composite
		List primitivesClone = new ArrayList(primitives);
		Iterator primitivesIt = primitivesClone.iterator();
		while (primitivesIt.hasNext())
		{
			Primitive primitive = (Primitive)primitivesIt.next();
			internalRemovePrimitive(primitive);
		}
  	   	
		// iterate through items and add their primitives/children
		Iterator items = geometry_descriptor.iteratorItems();
		while (items.hasNext())
		{
			try
			{

				GeometryDescriptorItem item = (GeometryDescriptorItem)items.next();
			
				Primitive primitive;
				
				switch (item.getType())
				{
					// if we have a composite
					case 5:
						
						// instantiate it
						BaseComposite newChild = GeometryService.createElementFromItem(item);

						// An item that yields no composite is skipped silently, as is one that
						// yields no primitive below.
						if (newChild == null)
							break;

						// add the instantiated composite to this
						addComposite(newChild);
						break;
						
					// if this isn't something that can be instantiated simple add the primitive
					default:
						
						primitive = GeometryService.createPrimitiveFromItem(item);

						if (primitive == null)
							break;

						internalAddPrimitive(primitive);
						break;
				}
			}
			catch (GeometryItemCreationException e)
			{
				// A creation failure aborts the loop; items added before it stay in the group.
				throw new GeometryNotSupportedException(e.getMessage());
			}
		}
		
		// set the name of this composite
		name = geometry_descriptor.getName();
		geometryname = geometry_descriptor.getName();
		
		fireAttributableOnSet_AttributesChanged(null,null);
		fireCompositeChangedEvent();
	}

	protected void checkGeometryDescriptor(GeometryDescriptor geometry_descriptor) throws GeometryNotSupportedException
	{
		// 2 is the composite group descriptor type
		if ( geometry_descriptor.getType() != 2 )
			throw new GeometryNotSupportedException
			(
				"the geometry of type " +
				GeometryUtilities.toStringGeometryDescriptorType(geometry_descriptor.getType()) +	
				" is not supported by a composite group"
			);
	}

	/**
	 * sets all the attributes of this composite
	 * @param geometry_descriptor the geometry descriptor to read the attributes from	
	 */
	final void internalApplyCompositeGroupGeometryAttributes(GeometryDescriptor geometry_descriptor) throws GeometryNotSupportedException
	{
		// Reads each known attribute if present. The combined borders go through the public
		// setters, which fire events and reset both sides. The per-side borders are assigned
		// afterwards and therefore win over the combined value.
		AttributeSet attributes = geometry_descriptor.getAttributes();  
   	    if (attributes != null)
   	    {	
   	    	Attribute attribute;
		 	
		 	// parse the vertical-border-to-content attribute
   	    	attribute = attributes.get("VerticalBorderToContent");

			if (attribute != null)
			{
				setVerticalContentBorder(
						GeometryDescriptionUtilities.readDeprecatedInteger2MetricExpressionValue(
						    attribute,
						    "vertical-border-to-content within a composite group definition should be given in metric units (e.g. 3.5mm).",
						    "the vertical-border-to-content expression cannot be parsed"
						));
			}

		 	// parse the horizontal-border-to-content attribute	
			attribute = attributes.get("HorizontalBorderToContent");

			if (attribute != null)
			{
				setHorizontalContentBorder(
						GeometryDescriptionUtilities.readDeprecatedInteger2MetricExpressionValue(
						    attribute,
						    "horizontal-border-to-content within a composite group definition should be given in metric units (e.g. 3.5mm).",
						    "the horizontal-border-to-content expression cannot be parsed"
						));
			}		

			// Left
			attribute = attributes.get("ContentBorderLeft");

			if (attribute != null)
			{
				contentBorderLeft = 
						GeometryDescriptionUtilities.readDeprecatedInteger2MetricExpressionValue(
						    attribute,
						    "content-border-left within a composite group definition should be given in metric units (e.g. 3.5mm).",
						    "the content-border-left expression cannot be parsed"
						);
			}	

			// Right
			attribute = attributes.get("ContentBorderRight");

			if (attribute != null)
			{
				contentBorderRight = 
					GeometryDescriptionUtilities.readDeprecatedInteger2MetricExpressionValue(
					    attribute,
					    "content-border-right within a composite group definition should be given in metric units (e.g. 3.5mm).",
					    "the content-border-right expression cannot be parsed"
					);
			}	

			// Top
			attribute = attributes.get("ContentBorderTop");

			if (attribute != null)
			{
				contentBorderTop = 
					GeometryDescriptionUtilities.readDeprecatedInteger2MetricExpressionValue(
					    attribute,
					    "content-border-top within a composite group definition should be given in metric units (e.g. 3.5mm).",
					    "the content-border-top expression cannot be parsed"
					);
			}	

			// Bottom
			attribute = attributes.get("ContentBorderBottom");

			if (attribute != null)
			{
				contentBorderBottom = 
					GeometryDescriptionUtilities.readDeprecatedInteger2MetricExpressionValue(
					    attribute,
					    "content-border-bottom within a composite group definition should be given in metric units (e.g. 3.5mm).",
					    "the content-border-bottom expression cannot be parsed"
					);
			}	

			// parse the size-adjustment attribute 	
			attribute = attributes.get("SizeAdjustment");

			// SizeAdjustment and AdjustSizeToSingleChild are assigned without the setters, so the
			// interaction descriptor is not rebuilt and no refit happens at this point.
			if (attribute != null)
			{
				sizeadjustment = CompositeAttributes.sizeadjustmentToConstant((String)attribute.getValue());
			}

			// parse the adjust-size-to-single-child attribute 	
			attribute = attributes.get("AdjustSizeToSingleChild");

			if (attribute != null)
			{
				adjustSizeToSingleChild = (Boolean)attribute.getValue();
			}

		 	// parse the FoldedGeometry attribute
		 	attribute = attributes.get("FoldedGeometry");
		 	 
			// setFoldedGeometry rebuilds the representation only if the group is already folded;
			// otherwise the name is used at the next fold.
			if (attribute != null)
			{
				setFoldedGeometry((String)attribute.getValue());
			}
			
			// parse the foldable attribute
			attribute = attributes.get("Foldable");
			
			if (attribute != null)
			{
				setFoldable(((Boolean)attribute.getValue()).booleanValue());
			}						
			
			// parse the folding anchor attribute
			attribute = attributes.get("FoldingAnchor");
			
			// An explicit FoldingAnchor wins; FoldPlacement is read only when FoldingAnchor is
			// absent.
			if (attribute != null)
			{
				setFoldingAnchor
				(
					GeometryDescriptionUtilities.parseAnchor
					(
						(String)attribute.getValue(),
						"the folding anchor attribute cannot be parsed"
					)
				);
			}					
			else
			{
				// parse the fold placement
				attribute = attributes.get("FoldPlacement");
				
				if (attribute != null)
				{
					setFoldPlacement(
							CompositeAttributes.foldplacementToConstant((String)attribute.getValue()));
				}
			}		
			
			// get the folded size, if available
			attribute = attributes.get("FoldedSize");
			
			// FoldedSize goes to state 1, which stores the size without raising it to minimumsize.
			if (attribute != null)
			{
				setFoldStateSize
				(
					1, // folded state
					GeometryDescriptionUtilities.parseMetricExpressionSize
					(
						(String)attribute.getValue(),
						"the folded size expression cannot be parsed"
					)
				);
			}
			
			// parse the fold state button anchor attribute
			attribute = attributes.get("FoldStateButtonAnchor");
			
			if (attribute != null)
			{
				setFoldStateButtonAnchor
				(
					GeometryDescriptionUtilities.parseAnchor
					(
						(String)attribute.getValue(),
						"the foldstate button anchor attribute cannot be parsed"
					)
				);
			}

			// parse the fold state button size attribute
			attribute = attributes.get("FoldStateButtonSize");
			
			if (attribute != null)
			{
				setFoldStateButtonSize
				(
					GeometryDescriptionUtilities.parseMetricExpressionSize
					(
						(String)attribute.getValue(),
						"the foldstate button size expression cannot be parsed"
					)
				);
			}
			
   	    }				
	}

	/**
	 * Applies the composite part, then FoldedStyle and FoldStateButtonCursor, then the items. Type
	 * 0 applies the first item to every own primitive and passes the whole descriptor to each
	 * child. Type 3 distributes the items through a registered handler, or else by order and then
	 * by name.
	 */
	public void applyStyle(StyleDescriptor styleDescr)
		throws StyleNotApplicableException {
		
		if(styleDescr==null) {
			throw new StyleNotApplicableException("the style is 'null'");
		}
		
		checkStyleDescriptor(styleDescr);
    	applyCompositeStyleAttributes(styleDescr);
    	AttributeSet attrs = styleDescr.getAttributes();
    	if(attrs != null) {
    		if(attrs.size() > 0) {
				Attribute attr = attrs.get("FoldedStyle");
				if(attr != null) {
					setFoldedStyle((String)attr.getValue());
				}
				attr = attrs.get("FoldStateButtonCursor");
				if(attr != null) {
					// The cursor text is converted to a constant and stored in g without an event.
					this.g = GraphicConstantsTextConversions.cursor2Constant((String)attr.getValue());
				}
    		}
    	}
    	
		if(styleDescr.getType()==0) {
			
			// A type 0 descriptor without items is rejected only after the composite part and the
			// folded style have already been applied.
			Iterator itemIter = styleDescr.iteratorItems();
			if(!itemIter.hasNext()) {
				throw new StyleNotApplicableException("the general style descriptor has no style items");
			}
			
			StyleItem styleItem = ((StyleDescriptorItem)itemIter.next()).getItem();
			Iterator primIter = primitives.iterator();
			while(primIter.hasNext()) {
				try {
					StyleService.applyItemtoPrimitive((Primitive)primIter.next(), styleItem);
				} catch(StyleItemApplyException exc) {
					throw new StyleNotApplicableException(exc.getMessage());
				}
			}
			Iterator childrenIter = compositesAdded.iterator();
			while (childrenIter.hasNext()) {
				((BaseComposite) childrenIter.next()).applyStyle(styleDescr);
			}
			
		} else {
			// The handler is looked up by this group's name, not by the style's name.
			StyleDescriptorHandler handler = StyleDescriptorHandlerRegistry.get(getName());
			boolean willHandlePrimitives = (handler == null) ? false : handler.willHandlePrimitives(this, styleDescr);
			boolean willHandleChildren   = (handler == null) ? false : handler.willHandleChildren(this, styleDescr);
    		// With a handler for both, the handler's maps decide everything and named items are
    		// not applied separately.
    		if (willHandlePrimitives && willHandleChildren) {
    		    //handler handles primitives and children
    		    Map item2Primitives = handler.createMapItem2Primitives(new ArrayList(this.primitives), styleDescr);
    		    Map item2Children   = handler.createMapItem2Children(new ArrayList(compositesAdded), styleDescr);
    		    applyHandlerMap2Primitives(item2Primitives);
    		    applyHandlerMap2Children(item2Children);
    		} else if (willHandlePrimitives) {
    		    //hander handles primitives only; the other items (if present at all)
    		    //have to be referred by their name via attribute GeometryItemName
    		    Map item2Primitives = handler.createMapItem2Primitives(new ArrayList(this.primitives), styleDescr);
    		    applyHandlerMap2Primitives(item2Primitives);
    		    applyDescriptorItems2ChildrenByName(styleDescr.iteratorItems());
    		} else if (willHandleChildren) {
    		    //handler handles children only; the other items (if present at all)
    		    //have to be referred by their name via attribute GeometryItemName
    		    Map item2Children = handler.createMapItem2Children(new ArrayList(compositesAdded), styleDescr);
    		    applyDescriptorItems2PrimitivesByName(styleDescr.iteratorItems());
    		    applyHandlerMap2Children(item2Children);
    		} else {
    		    //no handler for primitives or children: the items are applied
    		    //by their order first, then by their name via attribute GeometryItemName
    			Iterator itemIterator = styleDescr.iteratorItems();
    			// The same iterator is shared: the children continue from where the primitive pass
    			// stopped. The named items are then applied again with fresh iterators.
    			applyDescriptorItems2PrimitivesByOrder(itemIterator);
    			applyDescriptorItems2ChildrenByOrder(itemIterator);
    			applyDescriptorItems2PrimitivesByName(styleDescr.iteratorItems());
    			applyDescriptorItems2ChildrenByName(styleDescr.iteratorItems());
    		}
    	}
   		
		// The style name is recorded only after every step succeeded, since an exception above
		// leaves this method early.
		stylename = styleDescr.getName();

        fireAttributableOnSet_AttributesChanged(null, null);
        fireCompositeChangedEvent();
	}

	protected void checkStyleDescriptor(StyleDescriptor styleDescr) throws StyleNotApplicableException {
		
		if((styleDescr.getType() != 0)
		&&(styleDescr.getType()!=3)) {
			throw new StyleNotApplicableException(
			"the style <"+styleDescr.getName()+"> of type "
			+StyleUtilities.toStringStyleDescriptorType(styleDescr.getType())+" is not applicable for a composite group");
		}
	}

	/**
	 * Pairs children and items one by one and stops when either runs out. A named item still uses
	 * up its child's turn, so that child gets no style in this pass.
	 */
	protected final void applyDescriptorItems2ChildrenByOrder(Iterator itemIterator)
	throws StyleNotApplicableException {
		
		Iterator childrenIterator = compositesAdded.iterator();
		while(childrenIterator.hasNext() && itemIterator.hasNext()) {
			BaseComposite composite = (BaseComposite)childrenIterator.next();
			StyleDescriptorItem styleDescrItem = (StyleDescriptorItem)itemIterator.next();
			
			String geometryItemName = styleDescrItem.getGeometryItemName();
			if((geometryItemName != null) && (geometryItemName.trim().length() > 0)) {
				continue;	//named items are applied by name
			}
			
			// Only type 6 items are accepted here; any other type aborts the whole application
			// with the message shown.
			if(styleDescrItem.getType()!=6) {
				throw new StyleNotApplicableException(
					"non element style items can't be applied to composites!\nmay be the style descriptor has the wrong order of\nstyle items.\nStyle Type is: "
					+styleDescrItem.getType()+" Name: "+styleDescrItem.getName()
				 	+"\nExpected type Element");
			}
			AttributeSet attrs = styleDescrItem.getItem().getAttributes();
			Attribute attr = attrs.get("StyleDescriptorName");
			if(attr==null) {
				throw new StyleNotApplicableException(
					"StyleDescriptorName not found");
			}
			StyleDescriptor snap = StylePool.get((String)attr.getValue());
			
			composite.applyStyle(snap);
		}
	}

	/**
	 * Matches the trimmed item name exactly against child names. Only the first child with that
	 * name is styled, and an item naming no child is skipped silently.
	 */
	protected final void applyDescriptorItems2ChildrenByName(Iterator itemIterator)
	throws StyleNotApplicableException {
		
		while(itemIterator.hasNext()) {
			
			StyleDescriptorItem styleDescrItem = (StyleDescriptorItem)itemIterator.next();
			
			String geometryItemName = styleDescrItem.getGeometryItemName();
			if((geometryItemName != null) && (geometryItemName.trim().length() != 0)) {
				
				BaseComposite composite = null;
				
				Iterator childrenIterator = compositesAdded.iterator();
				while(childrenIterator.hasNext()) {
					BaseComposite currentComposite = (BaseComposite)childrenIterator.next();
					String compositeName = currentComposite.getName();
					if((compositeName != null) && (compositeName.equals(geometryItemName.trim()))) {
						composite = currentComposite;
						break;
					}
				}
				
				if(composite != null) {
					AttributeSet attrs = styleDescrItem.getItem().getAttributes();
					Attribute attr = attrs.get("StyleDescriptorName");
					if(attr==null) {
						throw new StyleNotApplicableException(
						"StyleDescriptorName attribute not found");
					}
					
					StyleDescriptor snap = StylePool.get((String)attr.getValue());
					if(snap == null) {
						throw new StyleNotApplicableException(
						"StyleDescriptor not found");
					}
					
					composite.applyStyle(snap);
				}
			}
		}
	}

    /**
     * Accepts both StyleDescriptorItem and plain StyleItem values. Children without an entry, or
     * with a value of another type, are left unstyled.
     */
    protected final void applyHandlerMap2Children(Map item2Children)
		throws StyleNotApplicableException {
        Iterator childrenIterator = compositesAdded.iterator();
    	while(childrenIterator.hasNext()) {
			BaseComposite composite     = (BaseComposite)childrenIterator.next();
			Object styleDescrItem       = item2Children.get(composite);
			StyleItem styleItem         = null;
			if (styleDescrItem instanceof StyleDescriptorItem) {
			    StyleDescriptorItem item = (StyleDescriptorItem) styleDescrItem;
			    styleItem                = item.getItem();
			} else if (styleDescrItem instanceof StyleItem) {
			    styleItem = (StyleItem) styleDescrItem;
			}
    		if (styleItem != null) {
				AttributeSet attrs = styleItem.getAttributes();
				Attribute attr = attrs.get("StyleDescriptorName");
				if(attr == null) {
					throw new StyleNotApplicableException("StyleDescriptorName attribute not found");
				}
				
				StyleDescriptor snap = StylePool.get((String)attr.getValue());
				if(snap == null) {
					throw new StyleNotApplicableException("StyleDescriptor not found");
				}
				
				composite.applyStyle(snap);
    		}
    	}    		    
    }

	/**
	 * Clears compositesAdded directly, without the per-child detach that removeComposite performs.
	 */
	public void removeAllPrimitives() {
		super.removeAllPrimitives();
		compositesAdded.clear();
	}

	/**
	 * With identifier 2 and a CompositeGroup value, thisGroup() returns that value instead of
	 * this, so events and descriptor calls name it as the source.
	 */
	public void setInfoValue(int infovalue_identifier,Object infovalue) {
		this.infovalue_identifier = infovalue_identifier;
		this.infovalue = infovalue;
	}

    /**
     * The mediator is pushed down to every direct child; children that are groups of this class
     * pass it on the same way.
     */
    public void registerEventMediator(EventMediator em) {
        super.registerEventMediator(em);
        BaseCompositeIterator iterator = getCompositeIterator();
        while(iterator.hasNext()) {
            BaseComposite composite = iterator.next();
            composite.registerEventMediator(em);
        }
    }

    public void registerVetoableEventMediator(VetoableEventMediator em) {
        super.registerVetoableEventMediator(em);
        BaseCompositeIterator iterator = getCompositeIterator();
        while(iterator.hasNext()) {
            BaseComposite composite = iterator.next();
            composite.registerVetoableEventMediator(em);
        }
    }

    /**
     * This function draws a composite recursively.
     * @param renderer Renderer describes graphics device independent
     * renderer (e.g. lines thick, lines color etc.).
     * @param device Device is a graphics device independent software
     * interface method to draw graphics elements to a graphics device.
     * @param parenttransform Transform2D transform to the parent coordinate system from this composite.
     */
    public void draw(Renderer renderer, Device device, Transform2D parenttransform) {
    	// Builds the child context transform from the given parent transform before drawing, so
    	// children draw in this group's scale coordinates.
    	Transform2D internalTransform = internalCreateGroupContextTransform(parenttransform);
        drawComposite(renderer, device, internalTransform);
    }

	/**
	 * @see com.fensanix.composite.Composite#draw(com.fensanix.graphics.render.Renderer, com.fensanix.graphics.device.Device, int, int, int, int)
	 */
	public void draw(Renderer renderer, Device device, int context2DefaultTransformationType, int xOffset, int yOffset, int sizePercent) {
        // The parent transform comes from this group's own coordinate system and is then combined
        // with the group's transform.
        Transform2D parentTransform = coordSystem.getTransform2D(context2DefaultTransformationType, yOffset, xOffset, sizePercent);
		Transform2D internalTransform = Transform2D.combine(parentTransform, transform);
        drawComposite(renderer, device, internalTransform);
	}

    /**
    * This function draws a composite recursively.
    * @param renderer Renderer describes graphics
    * device independent renderer (e.g. lines thick,
    * lines color etc.).
    * @param device Device is a graphics device
    * independent software interface method to
    * draw graphics elements to a graphics device.
    * @param parenttransform Transform2D transform to the parent coordinate system from this composite.
    */
    public void drawComposite(Renderer renderer, Device device, Transform2D parenttransform) {
		// When the renderer asks to suppress details on selection and this group is both selected
		// and movable, only one rectangle over the scale range is drawn; children, button and
		// representation are skipped.
		Attribute attr = renderer.getConfiguration().getAttribute("suppress_details_selection");
		if (attr != null && ((Boolean) attr.getValue()).booleanValue() && selected && movable) {
			Boundary clipbounds = device.getClipBounds();
            Rect2D primitive = lowDetailPrimitive;
            lowDetailPrimitive.set(
							        (int)Math.round(coordSystem.getScaleMinimum(0)),
						            (int)Math.round(coordSystem.getScaleMinimum(1)),
									(int)Math.round(coordSystem.getScaleMaximum(0)),
									(int)Math.round(coordSystem.getScaleMaximum(1)));
            CompositeUtilities.drawPrimitive(clipbounds, primitive, renderer, device, parenttransform);
			return;
		}
		// On SVG output the whole group is wrapped in a named group, left again at the end.
		if (device instanceof SVGDevice) {
			SVGDevice svg = ((SVGDevice) device);
			svg.enterGroup("CompositeGroup", null);
		}
        boolean suppress_group_markers = RendererConfigurationUtil.getBoolean(renderer.getConfiguration(),"suppress_group_marker");
		
		// The button is laid out on every draw, but layoutFoldStateButton returns early when the
		// target boundary and the transform equal the last ones.
		if (foldstatebutton != null&&!suppress_group_markers) {
            layoutFoldStateButton(foldstatebutton,parenttransform);
        }
    
        // foldedgroup stays true unless the folded drawing ran, so exactly one of the two draw
        // methods is used.
        boolean foldedgroup = true;
        if (this.d) {
        	switch (foldstate) {
        		case 1 :
        			drawFoldedGroup(renderer, device, parenttransform);
        			foldedgroup = false;
        			break;
        		default :
        			break;
        	}
        }
        
        if (foldedgroup == true) {
        	drawUnfoldedGroup(renderer, device, parenttransform);
        }
		if (device instanceof SVGDevice) {
			SVGDevice svg = ((SVGDevice) device);
			svg.leaveGroup();
		}
    }

    public void drawFoldedGroup(Renderer renderer, Device device, Transform2D parenttransform) {   	
    	// Without a CompositeView ancestor the flags are -1, which has every bit set, so every
    	// test below passes.
    	int drawflags = this.getDrawflagsFromRoot();
		Attribute attrSuppressDetailsGlobally = renderer.getConfiguration().getAttribute("suppress_details_globally");
		Attribute attrSuppressDetails = renderer.getConfiguration().getAttribute("suppress_details_all_items");
		if ((attrSuppressDetailsGlobally != null&&((Boolean)attrSuppressDetailsGlobally.getValue()).booleanValue())||(attrSuppressDetails != null&&((Boolean)attrSuppressDetails.getValue()).booleanValue())) {
			Boundary clipbounds = device.getClipBounds();
            Rect2D primitive = lowDetailPrimitive;
            lowDetailPrimitive.set((int)Math.round(coordSystem.getScaleMinimum(0)),(int)Math.round(coordSystem.getScaleMinimum(1)),
									(int)Math.round(coordSystem.getScaleMaximum(0)),(int)Math.round(coordSystem.getScaleMaximum(1)));
            CompositeUtilities.drawPrimitive(clipbounds, primitive, renderer, device, parenttransform); 
            // Unlike drawUnfoldedGroup, this detail-suppressed path returns before b(), so the
            // overlays are not drawn.
            return;
		} else {
	    	// The group's own primitives are drawn only when there is no folded representation;
	    	// bit 0x8 decides for an unselected group and 0x10 for a selected one.
	    	if (foldedrepresentation == null) {
	        	if (!DefaultDrawingOrder.isSelected(this)) {
	        		if ((drawflags & 0x8) != 0) {
	        			this.drawPrimitives(renderer, device, parenttransform);
	        		}
	        	} else {
	        		if ((drawflags & 0x10) != 0) {
	            	this.drawPrimitives(renderer, device, parenttransform);
	          		}
	        	}
	    	}
		}
    	this.b(drawflags, device.getClipBounds(), renderer, device, parenttransform);
    }

    /**
     * Draws own primitives (bit 0x20 unselected, 0x80 selected), then children in drawing order,
     * then the groups held back by the order, then the overlays. With bit 0x200 the interaction
     * context paints last.
     */
    public void drawUnfoldedGroup(Renderer renderer, Device device, Transform2D parenttransform) {
    	int drawflags = this.getDrawflagsFromRoot();
		Attribute attrSuppressDetailsGlobally = renderer.getConfiguration().getAttribute("suppress_details_globally");
		Attribute attrSuppressDetails = renderer.getConfiguration().getAttribute("suppress_details_all_items");
		if ((attrSuppressDetailsGlobally != null&&((Boolean)attrSuppressDetailsGlobally.getValue()).booleanValue())||(attrSuppressDetails != null&&((Boolean)attrSuppressDetails.getValue()).booleanValue())) {
			Boundary clipbounds = device.getClipBounds();
            Rect2D primitive = lowDetailPrimitive;
            lowDetailPrimitive.set((int)Math.round(coordSystem.getScaleMinimum(0)),(int)Math.round(coordSystem.getScaleMinimum(1)),
									(int)Math.round(coordSystem.getScaleMaximum(0)),(int)Math.round(coordSystem.getScaleMaximum(1)));
            CompositeUtilities.drawPrimitive(clipbounds, primitive, renderer, device, parenttransform); 
		} else {
			if (!DefaultDrawingOrder.isSelected(this)) {
				if ((drawflags & 0x20) != 0) {
					this.drawPrimitives(renderer, device, parenttransform);
				}
			} else {
				if ((drawflags & 0x80) != 0) {
		    		this.drawPrimitives(renderer, device, parenttransform);
				}
			}
		}		
		Boundary clipbounds = device.getClipBounds();
		Iterator iterator;
		List preemtiveHandledComposites = new ArrayList();
		// getOrderedList fills preemtiveHandledComposites with the children it holds back; they
		// are drawn after the ordered list, so they cover it.
		List orderedList = o.getOrderedList(this, compositesAdded, drawflags, preemtiveHandledComposites, false);
		iterator = orderedList.iterator();
		while (iterator.hasNext()) {
			BaseComposite composite = (BaseComposite) iterator.next();
			CompositeUtilities.drawComposite(clipbounds, composite, renderer, device, parenttransform);
		}

		// removeAll returns true when any held-back child also appears in the ordered list, and
		// Assert.fail reports that double drawing.
		if (preemtiveHandledComposites.removeAll(orderedList)) {
			Assert.fail("group drawn twice");
		}

		iterator = preemtiveHandledComposites.iterator();
		while (iterator.hasNext()) {
			CompositeGroup composite = (CompositeGroup) iterator.next();
			CompositeUtilities.drawComposite(clipbounds, composite, renderer, device, parenttransform);
		}
		this.b(drawflags, clipbounds, renderer, device, parenttransform);
    	if ((drawflags & 0x200) != 0) {
	    	interactionContext.paint(renderer, device, parenttransform);
    	}
    }

	/**
	 * Draws the overlay list k, the folded representation first and then the button, when bit 0x80
	 * (selected) or 0x20 (unselected) is set. While the button draws, "supress_stroke_caps" is set
	 * to 0, and the finally block sets it to 1 even if drawing throws.
	 */
	private final void b(int drawflags, Boundary clipbounds, Renderer renderer, Device device, Transform2D parenttransform) {
		boolean selected =  DefaultDrawingOrder.isSelected(this);
        boolean suppress_group_markers = RendererConfigurationUtil.getBoolean(renderer.getConfiguration(),"suppress_group_marker");
		boolean doDraw = (selected && ((drawflags & 0x80) != 0)) ||
						         (!selected && ((drawflags & 0x20) != 0));
		if (doDraw) {
			Iterator iterator;
			iterator = k.iterator();
			while (iterator.hasNext()) {
				BaseComposite overlayComposite = (BaseComposite) iterator.next();
                // With group markers suppressed, the button is skipped here as well as in
                // drawComposite.
                if (suppress_group_markers && (overlayComposite == foldstatebutton))
                {
                    continue;
                }
				try {
				    if (overlayComposite == foldstatebutton) {
				    	RendererConfigurationUtil.setValue(
				    			renderer.getConfiguration(), 
				    			"supress_stroke_caps", 
				    			new Integer(0)
				    	);
				    }
					CompositeUtilities.drawComposite(clipbounds, overlayComposite, renderer, device, parenttransform);
				} finally {
				    if (overlayComposite == foldstatebutton) {
				    	RendererConfigurationUtil.setValue(
				    			renderer.getConfiguration(), 
				    			"supress_stroke_caps", 
				    			new Integer(1)
				    	);
				    }
				}
			}
		}
	}

    /**
     * This function draws the primitives of this composite, with their
     * shadows if the shadow is visible.
     * @param renderer Renderer
     * @param device Device
     * @param parenttransform Transform2D transform to the parent coordinate system from this composite.
     */
    protected void drawPrimitives(Renderer renderer, Device device, Transform2D parenttransform) {
        Boundary clipbounds = device.getClipBounds();
       	boolean isPrintingTarget = false;
       	boolean printingHints = false;
    	// Printing is detected through the first element of the hierarchy path. Only a
    	// CompositeView there that is printing and honours printing hints enables the fill
    	// replacement below.
    	CompositeHierarchyPath path = CompositeHierarchyUtilities.getCompositeHierarchyFor(this.thisGroup());
    	if ((path != null) && (path.length() > 1)) {
    		BaseCompositeContainer parentComposite = path.getBaseCompositeContainer(0);
    		if (parentComposite instanceof CompositeView) {
    			CompositeView view = (CompositeView) parentComposite;
    			isPrintingTarget = view.isPrinting();
    			printingHints = view.getAttendPrintingHints();
    		}
    	}

    	// Shadows go first, for all own primitives and, when foldable, for the button's primitives
    	// with the button transform combined with the parent one.
    	if(isShadowVisible) {
            Iterator primitiveIterator = primitives.iterator();
			while(primitiveIterator.hasNext()) {
                Primitive primitive = (Primitive)primitiveIterator.next();
               	CompositeUtilities.drawShadow(clipbounds, primitive, renderer, device, parenttransform, shadowColor, this.getShadowDirection());
			}
	        if (this.d) {
		        if (this.foldstatebutton != null) {
		            Transform2D foldstatebuttontransform = this.foldstatebutton.getCoordinateSytemTransform(1);
		            foldstatebuttontransform = Transform2D.combine(foldstatebuttontransform, parenttransform); 
		            PrimitiveIterator primiterator = this.foldstatebutton.getPrimitiveIterator();
		            while(primiterator.hasNext()) {
		                Primitive primitive = primiterator.next();
	                   	CompositeUtilities.drawShadow(clipbounds, primitive, renderer, device, foldstatebuttontransform, shadowColor, this.getShadowDirection());
		            }
		        }
	        }
        }
        Iterator primitiveIterator = primitives.iterator();
        while(primitiveIterator.hasNext()) {
            Primitive primitive = (Primitive)primitiveIterator.next();
           	Object object = primitive.getInfoValue("GeometryHints");
        	Primitive printPrimitive = primitive;
        	PaintFormat alternativePaint = null;
        	boolean paintReplaced = false;
        	if (object != null) {
            	if ((object instanceof AttributeSet) == true) {
            		AttributeSet attributeSet = (AttributeSet) object;
            		Attribute attribute = attributeSet.get("PrintFilling");
            		// A primitive whose GeometryHints say PrintFilling false is drawn with a null
            		// paint while printing with hints. The original paint is put back right after
            		// drawing, so the change does not persist.
            		if (isPrintingTarget && printingHints && (attribute != null) && (!((Boolean) attribute.getValue()).booleanValue())) {
                        alternativePaint = printPrimitive.getPaint();
                        // updatingAttributes brackets each paint swap, both when the null paint is
                        // set and when the original is restored.
                        updatingAttributes = true;
                        printPrimitive.setPaint(PaintFormat.DEFAULT_PAINT_FORMAT_NULL);
                        updatingAttributes = false;
                        paintReplaced = true;
            		}
            	}
            }
            CompositeUtilities.drawPrimitive(clipbounds, printPrimitive, renderer, device, parenttransform);
            if (paintReplaced) {
                updatingAttributes = true;
            	printPrimitive.setPaint(alternativePaint);
                updatingAttributes = false;
            	alternativePaint = null;
            }
		}
	}

    /**
     * This function creates and returns a reference to a deep copy of this
     * composite.
     * @return Composite a deep copy of this composite
     */
    public Composite deepCopy() {
        return new DefaultCompositeGroup(this, true);
    }

	protected InteractionDescriptor internalCreateInteractionDescriptor() {
        return internalCreateInteractionDescriptor(foldstate);
    }

    /**
     * units is a fold state. Folded with folding on: a single drawn rectangle item over the folded
     * box, freeness 0 and no size handles. Otherwise handles follow sizeadjustment, with freeness
     * 8 with side handles, 4 without, and 0 when locked.
     */
    protected InteractionDescriptor internalCreateInteractionDescriptor(final int units) {
        List items = new ArrayList();
        boolean posRangeIndicator = true;
        int freeness = 0;
        //
        // If the composition is folded, use bounding box for folded state as
        // reference.
        if (this.d) {
            //
            // No handles, except for the move item (if draw area).
            switch (units) {
            case 1:
                RectInteractionItem later;
                (later = new RectInteractionItem(bboxFolded.coordsX, bboxFolded.coordsY, 0, 1, getTransform())).
                    setCursorID(backgroundcursorID);
                later.setDraw(true);
                items.add(later);
                freeness = 0;
                //
                // Important: disable size adjustment items.
                posRangeIndicator = false;
                break;
            }
        }
        if (posRangeIndicator) {
            switch (this.sizeadjustment) {
            case 1:
                // Mode 1 offers handles whenever the group is resizable, whatever the children.
                internalAddRectangleInteractionItems(items, this.isResizable());
                freeness = this.isResizable() ? (this.hasSideHandles ? 8 : 4) : 0;
                break;
            case 2: {
                int adj = 0;
                for (Iterator it = compositesAdded.iterator(); it.hasNext();) {
                    BaseComposite area = (BaseComposite) it.next();
                    if (area instanceof Composite) {
                        adj++;
                    }
                }
                // Mode 2 counts only Composite children. With two composites and one line, adj is
                // 2 and the handles are locked; with adjustSizeToSingleChild even one composite
                // locks them.
                boolean free = this.adjustSizeToSingleChild ? adj < 1 : adj < 2;
                internalAddRectangleInteractionItems(items, free && this.isResizable());
                freeness = free && this.isResizable() ? (this.hasSideHandles ? 8 : 4) : 0;
            }
            break;
            case 3: {
                // Mode 3 counts every child, lines included.
                boolean free = this.adjustSizeToSingleChild ? compositesAdded.size() < 1
                    : compositesAdded.size() < 2;
                internalAddRectangleInteractionItems(items, free && this.isResizable());
                freeness = free && this.isResizable() ? (this.hasSideHandles ? 8 : 4) : 0;
            }
            break;
            }
        }
        DefaultInteractionDescriptor descriptor = new DefaultInteractionDescriptor(items, freeness);
        return descriptor;
    }

    /**
     * Acts only when the group has a parent and an existing descriptor. It destroys the descriptor
     * and builds a new one with foldstate temporarily set to newState, since
     * getInteractionDescriptor reads it. Then it restores foldstate and tells the parent which
     * item stays current.
     */
    protected void internalChangeInteractionDescriptor(int oldState, int newState) {
        if (this.parent != null && internalHasInteractionDescriptor()) {
            CompositeGroup group = thisGroup();
            // The parent is cast to InteractionProvider; any other parent type throws
            // ClassCastException here.
            InteractionProvider provider = (InteractionProvider) this.parent;
            InteractionDescriptor oldDescriptor = getInteractionDescriptor();
            InteractionItem currentItem = provider.getCurrentInteractionItemFor(group);
            internalDestroyInteractionDescriptor();
            //
            // Build the descriptor for the new fold state, then restore the state.
            this.foldstate = newState;
            InteractionDescriptor newDescriptor = getInteractionDescriptor();
            // foldstate is restored because internalSetFoldState assigns the new state itself only
            // after this call returns.
            this.foldstate = oldState;
            // On a fold state change the move item of the new descriptor becomes current.
            if (oldState != newState) {
                provider.descriptorChanged(group, newDescriptor, newDescriptor.getMoveItem());
                return;
            }
            // With no current item for this group, the parent is not told about the new descriptor
            // at all.
            if (currentItem != null) {
                boolean resizable = isResizable();
                switch (sizeadjustment) {
                case 2: {
                    int count = 0;
                    for (Iterator it = compositesAdded.iterator(); it.hasNext();) {
                        BaseComposite area = (BaseComposite) it.next();
                        if (area instanceof Composite) {
                            count++;
                        }
                    }
                    resizable &= count < 2;
                    break;
                }
                case 3:
                    resizable &= compositesAdded.size() < 2;
                    break;
                }
                if (resizable) {
                    // While the group can still resize, the handle at the same index stays
                    // current, for example index 3 stays 3. The move item, or an index not found
                    // in the old descriptor, maps to the new move item.
                    int index = oldDescriptor.indexOf(currentItem);
                    // A negative index (item not found) falls back to the move item.
                    boolean useMoveItem = index >= 0 && index < oldDescriptor.itemCount()
                        ? oldDescriptor.getItem(index) == oldDescriptor.getMoveItem() : true;
                    if (useMoveItem) {
                        provider.descriptorChanged(group, newDescriptor, newDescriptor.getMoveItem());
                        return;
                    }
                    provider.descriptorChanged(group, newDescriptor, newDescriptor.getItem(index));
                    return;
                }
                // A size locked by the children always falls back to the move item.
                provider.descriptorChanged(group, newDescriptor, newDescriptor.getMoveItem());
            }
        }
    }

    public void postActing(InteractionInfo info, int cycle) {
        // hasObjects is true while expanded. startAction must have run first, because
        // bboxStartAction and r, s, t and u come from it.
        boolean hasObjects = x();
        switch (cycle) {
        case 0:
            //
            // Do adjustment if necessary (irrespective of whether there are
            // children or not).
            t();
            //
            // Check minimum size if interactables void
            if (hasObjects) {
                // The box is only grown to the minimum here, never shrunk.
                boundingBox.setWidth(Math.max(boundingBox.getWidth(), internal_minimumsize.extensions[0]));
                boundingBox.setHeight(Math.max(boundingBox.getHeight(), internal_minimumsize.extensions[1]));
            }
            break;
        }
        if (hasObjects) {
            MutableCoordinateSystem cs = (MutableCoordinateSystem) this.coordSystem;
            // Rebuilds the scale ranges from the start values times the box growth: a start range
            // of 400 with the box going from 200 to 300 wide gives a range of 600.
            final double xfactor = (double) boundingBox.getWidth() / bboxStartAction.getWidth();
            final double yfactor = (double) boundingBox.getHeight() / bboxStartAction.getHeight();
            cs.setScaleRange(0, r, r + t * xfactor);
            cs.setScaleRange(1, s, s + u * yfactor);
        }
        switch (cycle) {
        case 0:
            internalAdjustGeometryXX(true, false);
            break;
        }
    }

    /**
     * units 0 is treated as a resize and any other value as a move. A veto or a locked group
     * disallows the action, but the start box and scales are still recorded for the later calls.
     */
    public boolean startAction(InteractionInfo info, int units) {
        boolean allowed = true;
        try {
            switch (units) {
            case 0:
                if (isResizable()) {
                    fireCompositePreResizingEvent();
                    t();
                } else {
                    allowed = false;
                }
                break;
            default:
                if (isMovable()) {
                    fireCompositePreMovingEvent();
                    break;
                } else {
                    allowed = false;
                }
                break;
            }
        } catch (CompositeEventVetoException e) {
            allowed = false;
        }
        if (!allowed) {
            info.disallowAction();
        }
        BoundingBox bb = null;
        // isfolded is true for the expanded state here; the saved box is the box of the current
        // state.
        boolean isfolded = true;
        if (this.d) {
            switch (this.foldstate) {
            case 1:
                bb = bboxFolded;
                isfolded = false;
                break;
            }
        }
        if (isfolded) {
            bb = boundingBox;
        }
        bboxStartAction = new BoundingBox(bb);
        r = coordSystem.getScaleMinimum(0);
        s = coordSystem.getScaleMinimum(1);
        t = coordSystem.getScaleRange(0);
        u = coordSystem.getScaleRange(1);
        return allowed;
    }

    /**
     * Same adjustment as postActing; then the superclass ends the action and the saved box is
     * dropped.
     */
    public void stopAction(InteractionInfo info, int cycle) {
        boolean hasObjects = x();
        switch (cycle) {
        case 0:
            //
            // Do adjustment if necessary (irrespective of whether there are
            // children or not).
            t();
            //
            // Check minimum size if interactables void
            if (hasObjects) {
                boundingBox.setWidth(Math.max(boundingBox.getWidth(), internal_minimumsize.extensions[0]));
                boundingBox.setHeight(Math.max(boundingBox.getHeight(), internal_minimumsize.extensions[1]));
            }
            break;
        }
        if (hasObjects) {
            MutableCoordinateSystem cs = (MutableCoordinateSystem) this.coordSystem;
            final double xfactor = (double) boundingBox.getWidth() / bboxStartAction.getWidth();
            final double yfactor = (double) boundingBox.getHeight() / bboxStartAction.getHeight();
            cs.setScaleRange(0, r, r + t * xfactor);
            cs.setScaleRange(1, s, s + u * yfactor);
        }
        switch (cycle) {
        case 0:
            internalAdjustGeometryXX(true, false);
            break;
        }
        super.stopAction(info, cycle);
        //
        // Set to null as this may save memory if used in list, e.g. for Redo/Undo.
        bboxStartAction = null;
    }

    /**
     * Asks the interaction context about the children first. Only when none claims the point (-1)
     * and folding is on is the button checked: its box is mapped with the group transform and
     * tested against the pointer with edges included, and a hit returns g.
     */
    public int getCursorID(InteractionInfo info) {
        Transform2D transform = internalCreateGroupContextTransform(info.getContextTransform());
        InteractionInfo clocal = internalCreateInteractionInfo(info, transform);
        boolean hasobjects = x();
        int cursorID = -1;
        if (hasobjects) {
            cursorID = interactionContext.getCursorID(clocal, o.getOrderedList(null, compositesAdded, -1, null, true));
        }
        if (cursorID == -1 && this.d && foldstatebutton != null) {
            Boundary b = foldstatebutton.getBoundingBox();
            Coordinate coordinate = info.getLocation();
            int[] arr = coordinate.components;
            b.normalize();
            double[] br = { b.left, b.top, b.right, b.bottom };
            transform.apply(br);
            if ((br[0] <= arr[0] && br[2] >= arr[0]) && (br[1] <= arr[1] && br[3] >= arr[1])) {
                cursorID = g;
            }
        }
        return cursorID;
    }

    /**
     * A folded group reports 0 without looking at its children.
     */
    public int hitsAt(InteractionInfo info) {
        boolean hasobjects;
        if (!(hasobjects = x())) {
            return 0;
        } else {
            InteractionInfo clocal = internalCreateInteractionInfo(info, internalCreateGroupContextTransform(info.getContextTransform()));
            return interactionContext.hits(clocal, compositesAdded);
        }
    }

    public Boundary getSelectionBoundingBox() {
        return null;
    }

    public boolean hasSelection() {
        return interactionContext.hasSelection();
    }

    public boolean hasMultiSelection() {
        return interactionContext.hasMultiSelection();
    }

    public List getSelection() {
        return interactionContext.getSelection();
    }

    public void setSelection(List areas) {
        // The selection before is taken so i() can compare and fire only on a real change.
        List old = interactionContext.getSelection();
        interactionContext.select(areas);
        i(old, interactionContext.getSelection());
    }

    public boolean hasSubSelection() {
        return interactionContext.hasSubSelection();
    }

    /**
     * The set is created on demand and dropped in postAction. e() skips selected Composite
     * children in it when collecting children after an empty-space click.
     */
    public void dismissFromInteractionCycle(BaseInteractable obj) {
        if (v == null) {
            v = new HashSet();
        }
        v.add(obj);
        if (interactablesOutside != null) {
            interactablesOutside.remove(obj);
        }
    }

    public List getInteractionProviders() {
        return interactionContext.getInteractionProviders();
    }

    public InteractionItem getCurrentInteractionItemFor(BaseInteractable interactable) {
        return interactionContext.internalGetCurrentInteractionItemFor(interactable);
    }

    public void descriptorChanged(BaseInteractable interactable, InteractionDescriptor descriptor, InteractionItem newmove) {
        interactionContext.internalChangeDescriptor(interactable, compositesFixedInteraction, descriptor, newmove);
    }

    /**
     * Only the additive form fires a selection change; replacing the selection (addtoselect false)
     * fires none.
     */
    public void select(BaseInteractable obj, boolean addtoselect) {
        if (addtoselect) {
            List old = interactionContext.getSelection();
            interactionContext.select(obj, addtoselect);
            i(old, interactionContext.getSelection());
        } else {
            interactionContext.select(obj, addtoselect);
        }
    }

    public void selectAll() {
        List old = interactionContext.getSelection();
        interactionContext.select(compositesAdded);
        i(old, interactionContext.getSelection());
    }

    /**
     * Same rule as select: only the removefromselect form fires an event.
     */
    public void unselect(BaseInteractable obj, boolean removefromselect) {
        if (removefromselect) {
            List old = interactionContext.getSelection();
            interactionContext.unselect(obj, removefromselect);
            i(old, interactionContext.getSelection());
        } else {
            interactionContext.unselect(obj, removefromselect);
        }
    }

    public void unselect(List objects) {
        List old = interactionContext.getSelection();
        interactionContext.unselect(objects);
        i(old, interactionContext.getSelection());
    }

    public void selectSubsequent(InteractionProvider object) {
        interactionContext.selectSubsequent(object);
    }

    public void unselectSubsequent(InteractionProvider object) {
        interactionContext.unselectSubsequent(object);
    }

    public void unselectAll() {
        List old = interactionContext.getSelection();
        interactionContext.unselect();
        i(old, interactionContext.getSelection());
    }

    /**
     * Returns 0 without effect when folded or when child selection is off. Otherwise the children
     * are offered in the order from getOrderedList.
     */
    public int selectAt(InteractionInfo info) {
        int result = 0;
        boolean hasobjects;
        if ((hasobjects = x()) && this.enabledChildSelection) {
            Transform2D transform = internalCreateGroupContextTransform(info.getContextTransform());
            List old = interactionContext.getSelection();
            InteractionInfo clocal = internalCreateInteractionInfo(info, transform);
            result = interactionContext.select(clocal, o.getOrderedList(null, compositesAdded, -1, null, false));
            i(old, interactionContext.getSelection());
        }
        return result;
    }

    /**
     * Unlike selectAt, this does not check enabledChildSelection, only that the group is expanded.
     */
    public int selectContaining(InteractionInfo info, Boundary boundary) {
        int result = 0;
        boolean hasobjects;
        if (hasobjects = x()) {
            List old = interactionContext.getSelection();
            result = selectInBoundary(info, boundary);
            i(old, interactionContext.getSelection());
        }
        return result;
    }

    /**
     * When folded, only the overlays in k receive the event. Otherwise the children, in drawing
     * order, are combined with the overlays into one collection.
     */
    public int mouseDownAt(InteractionInfo info) {
        Transform2D transform = internalCreateGroupContextTransform(info.getContextTransform());
        int result = 0;
        boolean tick = true;
        InteractionInfo clocal = internalCreateInteractionInfo(info, transform);
        if (this.d) {
            switch (this.foldstate) {
            case 1:
                //
                // Only process extra interactables here.
                result = interactionContext.mouseDown(clocal, this.k);
                tick = false;
                break;
            }
        }
        if (tick) {
            result = interactionContext.mouseDown(clocal, new CombinedCollection(o.getOrderedList(null, compositesAdded, -1, null, true),
                this.k));
        }
        return result;
    }

    /**
     * Same routing as mouseDownAt, for button release.
     */
    public int mouseUpAt(InteractionInfo info) {
        Transform2D transform = internalCreateGroupContextTransform(info.getContextTransform());
        int result = 0;
        boolean tick = true;
        InteractionInfo clocal = internalCreateInteractionInfo(info, transform);
        if (this.d) {
            switch (this.foldstate) {
            case 1:
                //
                // Only process extra interactables here.
                result = interactionContext.mouseUp(clocal, this.k);
                tick = false;
                break;
            }
        }
        if (tick) {
            result = interactionContext.mouseUp(clocal, new CombinedCollection(o.getOrderedList(null, compositesAdded, -1, null, true),
                this.k));
        }
        return result;
    }

    /**
     * Same routing as mouseDownAt, for pointer movement.
     */
    public int mouseMoveAt(InteractionInfo info) {
        Transform2D transform = internalCreateGroupContextTransform(info.getContextTransform());
        int result = 0;
        boolean tick = true;
        InteractionInfo clocal = internalCreateInteractionInfo(info, transform);
        if (this.d) {
            switch (this.foldstate) {
            case 1:
                //
                // Only process extra interactables here.
                result = interactionContext.mouseMove(clocal, this.k);
                tick = false;
                break;
            }
        }
        if (tick) {
            result = interactionContext.mouseMove(clocal, new CombinedCollection(o.getOrderedList(null, compositesAdded, -1, null, true),
                this.k));
        }
        return result;
    }

    /**
     * Same routing as mouseDownAt, for clicks; a click on the button reaches its
     * FoldstateButtonListener this way.
     */
    public int mouseClickAt(InteractionInfo info) {
        Transform2D transform = internalCreateGroupContextTransform(info.getContextTransform());
        int result = 0;
        boolean tick = true;
        InteractionInfo clocal = internalCreateInteractionInfo(info, transform);
        if (this.d) {
            switch (this.foldstate) {
            case 1:
                //
                // Only process extra interactables here.
                result = interactionContext.mouseClick(clocal, this.k);
                tick = false;
                break;
            }
        }
        if (tick) {
            result = interactionContext.mouseClick(clocal, new CombinedCollection(o.getOrderedList(null, compositesAdded, -1, null, true),
                this.k));
        }
        return result;
    }

    /**
     * Children take part only while expanded, but a registered handler is notified in either
     * state.
     */
    public void preAction(InteractionInfo info) {
        InteractionInfo clocal = internalCreateInteractionInfo(info, internalCreateGroupContextTransform(info.getContextTransform()));
        boolean interactables = x();
        if (interactables) {
            interactionContext.preAction(clocal, compositesAdded);
        }
        if (this.n != null) {
            n.preAction(null, thisGroup(), info);
        }
    }

    public void startActionAt(InteractionInfo info) {
        // With mode bit 0x8000 set, every selected child is recorded in
        // compositesFixedInteraction, which actAt passes to the context and stopActionAt clears.
        if ((info.getMode() & 0x8000) > 0) {
            for (Iterator it = this.compositesAdded.iterator(); it.hasNext();) {
                BaseComposite area;
                if ((area = (BaseComposite) it.next()).isSelected()) {
                    this.compositesFixedInteraction.add(area);
                }
            }
        }
        w = 0;
        InteractionInfo clocal = internalCreateInteractionInfo(info, internalCreateGroupContextTransform(info.getContextTransform()));
        if (this.interactionContext.hasSelection() || this.interactionContext.hasSubSelection()) {
            boolean hasobjects = true;
            if (hasobjects) {
                int smode = clocal.getMode();
                this.interactionContext.startAction(clocal);
                // Mode bits the context cleared in the local info are cleared in the caller's info
                // too, because smode & ~newmode keeps exactly the removed bits: 0x8010 & ~0x8000
                // gives 0x10.
                info.disableState(smode & ~clocal.getMode());
                if (!clocal.isActionAllowed()) {
                    info.disallowAction();
                }
            }
        }
        if (this.n != null) {
            n.startActionAt(null, thisGroup(), info);
        }
    }

    public int actAt(InteractionInfo info) {
        //
        // Callback here before actual action performed.
        if (this.n != null) {
            n.preActAt();
        }
        Transform2D transform = internalCreateGroupContextTransform(info.getContextTransform());
        int result = 0;
        InteractionInfo clocal = internalCreateInteractionInfo(info, transform);
        boolean interactables;
        if ((this.interactionContext.hasSelection() || this.interactionContext.hasSubSelection()) && (interactables = x())) {
            // processPostMove is turned off while the context moves children, so their post-move
            // events do not each refit the group; the group is refitted once at the end.
            this.p.processPostMove = false;
            boolean multi = (info.getMode() & 0x8000) != 0;
            int smode = clocal.getMode();
            if (multi) {
                result = this.interactionContext.act(clocal, this.compositesFixedInteraction);
            } else {
                result = this.interactionContext.act(clocal);
            }
            info.disableState(smode & ~clocal.getMode());
            if (!clocal.isActionAllowed()) {
                info.disallowAction();
            }
            // Result 4 with a corner handle on the first selected child calls d(), which shrinks
            // resizable children back into the content area, keeping their aspect ratio when the
            // handle asks for it.
            switch (result) {
            case 4:
                //
                // If a size change happened with a handle in corner, the
                // origin remains fixed and therefore some stuff is to adjust.
                List sels = this.interactionContext.getSelection();
                if (sels.size() >= 1 && sels.get(0) instanceof Interactable) {
                    InteractionItem ii;
                    if ((ii = this.interactionContext.internalGetCurrentInteractionItemFor((Interactable) sels.get(0))) instanceof
                        HandleInteractionItem) {
                        HandleInteractionItem item = (HandleInteractionItem) ii;
                        d(CompositeInteractionUtilities.hasAspectRatio(item),
                            CompositeInteractionUtilities.getPosition(item));
                    }
                }
            }
            // c() clamps the selected children into the content area before the group is refitted.
            c();
            this.p.processPostMove = true;
            adjustBoundingBoxToContent();
        }
        if (n != null) {
            n.actAt(null, thisGroup(), info, result);
        }
        return result;
    }

    public int stopActionAt(InteractionInfo info) {
        InteractionInfo clocal = internalCreateInteractionInfo(info, internalCreateGroupContextTransform(info.getContextTransform()));
        int result = 0;
        // Cleared first, so a multi-child action ends here whatever follows.
        this.compositesFixedInteraction.clear();
        boolean interactables;
        if ((this.interactionContext.hasSelection() || this.interactionContext.hasSubSelection()) && (interactables = x())) {
            this.p.processPostMove = false;
            int smode = clocal.getMode();
            result = this.interactionContext.stopAction(clocal);
            info.disableState(smode & ~clocal.getMode());
            if (!clocal.isActionAllowed()) {
                info.disallowAction();
            }
            switch (result) {
            case 4:
                //
                // If a size change happened with a handle in corner, the
                // origin remains fixed and therefore some stuff is to adjust.
                List sels = this.interactionContext.getSelection();
                if (sels.size() >= 1 && sels.get(0) instanceof Interactable) {
                    InteractionItem ii;
                    if ((ii = this.interactionContext.internalGetCurrentInteractionItemFor((Interactable) sels.get(0))) instanceof
                        HandleInteractionItem) {
                        HandleInteractionItem item = (HandleInteractionItem) ii;
                        d(CompositeInteractionUtilities.hasAspectRatio(item),
                            CompositeInteractionUtilities.getPosition(item));
                    }
                }
            }
            c();
            this.p.processPostMove = true;
            // As a drag source, the group collects through e() the children to leave out of size
            // computations until postAction.
            if (this.dragSource) {
                this.interactablesOutside = e(info,
                    internalCreateGroupContextTransform(null), result);
            }
        }
        if (n != null) {
            n.stopActionAt(null, thisGroup(), info, result);
        }
        // Stored for postAction, which decides from it whether to refit.
        w = result;
        return result;
    }

    public int postAction(InteractionInfo info) {
        int result = 0;
        InteractionInfo clocal = internalCreateInteractionInfo(info, internalCreateGroupContextTransform(info.getContextTransform()));
        boolean interactables;
        if (interactables = x()) {
            this.p.processPostMove = false;
            result = this.interactionContext.postAction(clocal, compositesAdded);
            this.p.processPostMove = true;
        }
        //
        // Use the result of the last action to avoid needless notification; the interaction has
        // ended, so the content adjustment that subclasses skip while it runs happens now.
        if (w != 0 && w != 1) {
            adjustBoundingBoxToContent();
        }
        // Releases the set from stopActionAt; the dismissal set v is dropped below as well.
        if (this.interactablesOutside != null) {
            this.interactablesOutside.clear();
            this.interactablesOutside = null;
        }
        if (n != null) {
            n.postAction(null, thisGroup(), info);
        }
        w = 0;
        this.v = null;
        return result;
    }

    /**
     * Moves the selected children back into the content area of this group.
     */
    private final void c() {
        // Which children are clamped depends on the mode: with mode 1 and not a drag source, every
        // selected child; with mode 2, only when there is exactly one child. As a drag source,
        // selected children that are not deletable are clamped.
        boolean adjustChildren = false;
        switch (sizeadjustment) {
            case 1:
                if (!dragSource) {
                    adjustChildren = true;
                }
                break;
            case 2:
                if (compositesAdded.size() == 1 && !dragSource) {
                    adjustChildren = true;
                }
                break;
            default:
                break;
        }
        GeometryDescriptor descriptor = null;
        if (getGeometryName() != null) {
            descriptor = GeometryPool.get(getGeometryName());
        }
        for (BaseComposite composite : (List<BaseComposite>) compositesAdded) {
            if (composite instanceof CompositeLine) {
                if (!composite.isDeletable() && composite.isSelected()) {
                    CompositeLine line = (CompositeLine) composite;
                    Boundary bb = line.getBoundingBox();
                    // Limits are the scale range minus the borders: a scale of 0..400 with borders
                    // of 10 gives 10..390.
                    int minX = (int) Math.round(coordSystem.getScaleMinimum(0)) + contentBorderLeft;
                    int minY = (int) Math.round(coordSystem.getScaleMinimum(1)) + contentBorderTop;
                    int maxX = (int) Math.round(coordSystem.getScaleMaximum(0)) - contentBorderRight;
                    int maxY = (int) Math.round(coordSystem.getScaleMaximum(1)) - contentBorderBottom;
                    int shiftRight = 0;
                    int shiftLeft = 0;
                    int shiftDown = 0;
                    int shiftUp = 0;
                    // Shifts are computed per side. A line wider than the area gets both a right
                    // and a left shift, which cancel: left 5 and right 395 in 10..390 gives +5 and
                    // -5, so it does not move.
                    if (bb.left < minX) {
                        shiftRight = minX - bb.left;
                    }
                    if (bb.right > maxX) {
                        shiftLeft = bb.right - maxX;
                    }
                    if (bb.top < minY) {
                        shiftDown = minY - bb.top;
                    }
                    if (bb.bottom > maxY) {
                        shiftUp = bb.bottom - maxY;
                    }
                    if (shiftRight == 0 && shiftLeft == 0 && shiftDown == 0 && shiftUp == 0) {
                        continue;
                    }
                    Coordinate[] coordinates = line.getCoordinates();
                    for (int k = 0; k < coordinates.length; k++) {
                        coordinates[k].components[0] += shiftRight - shiftLeft;
                        coordinates[k].components[1] += shiftDown - shiftUp;
                        line.setCoordinates(coordinates);
                    }
                }
                continue;
            }
            // children with location adjustment hints are positioned by the geometry
            boolean locationAdjusted = false;
            GeometryDescriptorItem item;
            AttributeSet hints;
            if (descriptor != null && composite.getName() != null
                    && (item = descriptor.getItem(composite.getName())) != null
                    && (hints = item.getHints()) != null
                    && (hints.get("LocationAdjustmentX1") != null || hints.get("LocationAdjustmentY1") != null
                    || hints.get("LocationAdjustmentX2") != null || hints.get("LocationAdjustmentY2") != null)) {
                locationAdjusted = true;
            }
            // Any child reaching this point that is not a line is cast to Composite.
            if (!locationAdjusted
                    && (adjustChildren || (dragSource && !composite.isDeletable()))
                    && composite.isSelected()) {
                Composite comp = (Composite) composite;
                Boundary bb = comp.getBoundingBox();
                int minX = (int) Math.round(coordSystem.getScaleMinimum(0)) + contentBorderLeft;
                int minY = (int) Math.round(coordSystem.getScaleMinimum(1)) + contentBorderTop;
                int maxX = (int) Math.round(coordSystem.getScaleMaximum(0)) - contentBorderRight;
                int maxY = (int) Math.round(coordSystem.getScaleMaximum(1)) - contentBorderBottom;
                // Left and right are checked in turn, so a child wider than the area ends aligned
                // to the right edge: width 500 in 10..390 goes first to 10..510 and then to
                // -110..390.
                if (bb.left < minX) {
                    bb.right = minX + bb.getWidth();
                    bb.left = minX;
                }
                if (bb.right > maxX) {
                    bb.left = maxX - bb.getWidth();
                    bb.right = maxX;
                }
                if (bb.top < minY) {
                    bb.bottom = minY + bb.getHeight();
                    bb.top = minY;
                }
                if (bb.bottom > maxY) {
                    bb.top = maxY - bb.getHeight();
                    bb.bottom = maxY;
                }
                comp.layout(bb.left, bb.top, bb.right, bb.bottom);
            }
        }
    }

    /**
     * Shrinks the resizable children so that they fit into the content area.
     * If keepRatio is set, only the corner given by the handle flags
     * (1: x1, 2: x2, 4: y1, 8: y2) is moved and the aspect ratio is kept.
     */
    private final void d(boolean keepRatio, int handles) {
        // Children marked IgnoreForContentBorder in the group's geometry hints are fitted to the
        // bare scale range instead of the range minus the borders.
        int minX = (int) Math.round(coordSystem.getScaleMinimum(0));
        int maxX = (int) Math.round(coordSystem.getScaleMaximum(0));
        int minY = (int) Math.round(coordSystem.getScaleMinimum(1));
        int maxY = (int) Math.round(coordSystem.getScaleMaximum(1));
        GeometryDescriptor descriptor = null;
        if (getGeometryName() != null) {
            descriptor = GeometryPool.get(getGeometryName());
        }
        for (BaseComposite child : (List<BaseComposite>) compositesAdded) {
            if (!(child instanceof Composite)) {
                continue;
            }
            Composite composite = (Composite) child;
            if (!composite.isResizable()) {
                continue;
            }
            boolean useBorder = true;
            GeometryDescriptorItem item;
            AttributeSet hints;
            if (descriptor != null && composite.getName() != null
                    && (item = descriptor.getItem(composite.getName())) != null
                    && (hints = item.getHints()) != null) {
                Attribute ignore;
                if ((ignore = hints.get("IgnoreForContentBorder")) != null && (Boolean) ignore.getValue()) {
                    useBorder = false;
                }
            }
            BoundingBox box = new BoundingBox(composite.getBoundingBox());
            boolean changed = false;
            int left = minX + (useBorder ? contentBorderLeft : 0);
            int right = maxX - (useBorder ? contentBorderRight : 0);
            int top = minY + (useBorder ? contentBorderTop : 0);
            int bottom = maxY - (useBorder ? contentBorderBottom : 0);
            int x1 = box.coordsX[0];
            int x2 = box.coordsX[1];
            int y1 = box.coordsY[0];
            int y2 = box.coordsY[1];
            // Without aspect ratio each edge is clamped on its own: x1 = -20 in 0..400 becomes 0
            // while x2 stays where it was.
            if (!keepRatio) {
                if (x1 < left) {
                    x1 = left;
                    changed = true;
                }
                if (x2 > right) {
                    x2 = right;
                    changed = true;
                }
                if (y1 < top) {
                    y1 = top;
                    changed = true;
                }
                if (y2 > bottom) {
                    y2 = bottom;
                    changed = true;
                }
            } else {
                // The ratios come from the child's current box. The helpers receive a corner with
                // one coordinate pinned to the border, the left or right edge in byX and the top
                // or bottom edge in byY, and fill in the other coordinate.
                double heightRatio = (double) box.getHeight() / box.getWidth();
                double widthRatio = (double) box.getWidth() / box.getHeight();
                if ((handles & 1) > 0 && (handles & 4) > 0) {
                    if (x1 < left || y1 < top) {
                        int[] byX = {left, y1};
                        int[] byY = {x1, top};
                        CompositeInteractionUtilities.adjustYRatioByX1Y1(box, byX, heightRatio);
                        CompositeInteractionUtilities.adjustXRatioByX1Y1(box, byY, widthRatio);
                        // When both sides overflow, the axis with the larger overflow is pinned,
                        // unless pinning x would leave y past the border; 30 over on the left and
                        // 10 over the top pins x.
                        if (x1 < left && y1 < top) {
                            if (left - x1 > top - y1 && byX[1] > top) {
                                x1 = byX[0];
                                y1 = byX[1];
                            } else {
                                x1 = byY[0];
                                y1 = byY[1];
                            }
                            changed = true;
                        } else if (x1 < left && byX[1] > top) {
                            x1 = byX[0];
                            y1 = byX[1];
                            changed = true;
                        } else if (y1 < top) {
                            x1 = byY[0];
                            y1 = byY[1];
                            changed = true;
                        }
                    }
                } else if ((handles & 1) > 0 && (handles & 8) > 0) {
                    if (x1 < left || y2 > bottom) {
                        int[] byX = {left, y2};
                        int[] byY = {x1, bottom};
                        CompositeInteractionUtilities.adjustYRatioByX1Y2(box, byX, heightRatio);
                        CompositeInteractionUtilities.adjustXRatioByX1Y2(box, byY, widthRatio);
                        if (x1 < left && y2 > bottom) {
                            if (left - x1 > y2 - bottom && byX[1] < bottom) {
                                x1 = byX[0];
                                y2 = byX[1];
                            } else {
                                x1 = byY[0];
                                y2 = byY[1];
                            }
                            changed = true;
                        } else if (x1 < left && byX[1] < bottom) {
                            x1 = byX[0];
                            y2 = byX[1];
                            changed = true;
                        } else if (y2 > bottom) {
                            x1 = byY[0];
                            y2 = byY[1];
                            changed = true;
                        }
                    }
                } else if ((handles & 2) > 0 && (handles & 4) > 0) {
                    if (x2 > right || y1 < top) {
                        int[] byX = {right, y1};
                        int[] byY = {x2, top};
                        CompositeInteractionUtilities.adjustYRatioByX2Y1(box, byX, heightRatio);
                        CompositeInteractionUtilities.adjustXRatioByX2Y1(box, byY, widthRatio);
                        if (x2 > right && y1 < top) {
                            if (x2 - right > top - y1 && byX[1] > top) {
                                x2 = byX[0];
                                y1 = byX[1];
                            } else {
                                x2 = byY[0];
                                y1 = byY[1];
                            }
                            changed = true;
                        } else if (x2 > right && byX[1] > top) {
                            x2 = byX[0];
                            y1 = byX[1];
                            changed = true;
                        } else if (y1 < top) {
                            x2 = byY[0];
                            y1 = byY[1];
                            changed = true;
                        }
                    }
                } else if ((handles & 2) > 0 && (handles & 8) > 0) {
                    if (x2 > right || y2 > bottom) {
                        int[] byX = {right, y2};
                        int[] byY = {x2, bottom};
                        CompositeInteractionUtilities.adjustYRatioByX2Y2(box, byX, heightRatio);
                        CompositeInteractionUtilities.adjustXRatioByX2Y2(box, byY, widthRatio);
                        if (x2 > right && y2 > bottom) {
                            if (x2 - right > y2 - bottom && byX[1] < bottom) {
                                x2 = byX[0];
                                y2 = byX[1];
                            } else {
                                x2 = byY[0];
                                y2 = byY[1];
                            }
                            changed = true;
                        } else if (x2 > right && byX[1] < bottom) {
                            x2 = byX[0];
                            y2 = byX[1];
                            changed = true;
                        } else if (y2 > bottom) {
                            x2 = byY[0];
                            y2 = byY[1];
                            changed = true;
                        }
                    }
                }
            }
            if (changed) {
                // The argument order is left, right, top, bottom, as setBoundingBox expects.
                composite.setBoundingBox(x1, x2, y1, y2);
            }
        }
    }

    /**
     * Collects all children that should be selected or moved
     * as a group at once.
     *
     */
    private final List e(InteractionInfo info,
                         Transform2D ctransform,
                         int managingState) {
        // only the states 2 and 3 collect children,
        // null lets the composite take care of itself
        if (managingState != 2 &&
            managingState != 3) {
            return null;
        }
        List groupchildren=new ArrayList();
        boolean emptyspaceclicked=false;
        // test if the location lies outside the group's bounds
        if(info.getHotspot()==1) {
            Coordinate Cposition=info.getLocation();
            double position[]=new double[]{
              Cposition.components[0], Cposition.components[1]
            };
            // ctransform is only tested for null; the inverse is built from the info's own context
            // transform.
            if(ctransform!=null) {
                Transform2D invTransform=new Transform2D(info.getContextTransform());

                try {
                    invTransform.invert();
                    invTransform.apply(position);

                    // The mapped point is rounded and compared with edges included, so a point
                    // exactly on the border counts as inside.
                    if(((int) Math.round(position[0])<this.boundingBox.coordsX[0]
                      || (int) Math.round(position[0])>this.boundingBox.coordsX[1]
                    || (int) Math.round(position[1])<this.boundingBox.coordsY[0]
                      || (int) Math.round(position[1])>this.boundingBox.coordsY[1])) {
                        emptyspaceclicked=true;
                    }
                } catch(MathException me) {
                   
                }
            }
        }
        for (BaseComposite composite : (List<BaseComposite>) this.compositesAdded) {
            if (composite.isDeletable()) {
                Boundary bb = null;
                if (composite instanceof Composite) {
                    Composite comp=(Composite)composite;
                    switch (info.getHotspot()) {
                        case 1:
                            if(emptyspaceclicked) {
                            // add all selected children to the list to invoke a group action
                               if(comp.isSelected() && (this.v==null || !this.v.contains(comp))) groupchildren.add(comp);
                            }
                            break;

                        case 2:
                            bb = comp.getBoundingBox();
                            CompositeBBoxOperations.transform(ctransform,bb);
                          BoundingBox intersection = this.boundingBox.
                             intersection_createnew(bb.left,bb.top,
                                                    bb.right,bb.bottom);
                            // child lies outside the group
                            if (intersection.isEmpty()) {
                                groupchildren.add(comp);
                            }
                            break;
                    
                    }

                }
                // handle line
                else if (composite instanceof CompositeLine) {
                    CompositeLine comp=
                        (CompositeLine) composite;
                    switch (info.getHotspot()) {
                        case 1:
                            if(emptyspaceclicked) {
                            // add all selected children to the list to invoke a group action
                               if(comp.isSelected())
                               groupchildren.add(comp);
                            }
                            break;

                        case 2:
                            bb = comp.getBoundingBox();
                            CompositeBBoxOperations.transform(ctransform,bb);
                          BoundingBox intersection = this.boundingBox.
                             intersection_createnew(bb.left,bb.top,
                                                    bb.right,bb.bottom);
                            // child lies outside the group
                            if (intersection.isEmpty()) {
                                groupchildren.add(comp);
                            }
                            break;
                    
                    }

                }
            }
        }
        return groupchildren;
    }

    public Attribute getAttribute(String name) {
        if (name == null)
            throw new InvalidArgumentException(
                "can't return attribute. reason: given attribute name must not be null"
            );
        // A ':' in the given name is rejected up front. Dots are then turned into ':', so
        // "Geometry.Foldable" splits into the set "Geometry" and the name "Foldable" at the first
        // separator.
        if (name.indexOf(":") != -1)
            throw new InvalidArgumentException(
                "the name must not contain the AttributeSet.SEPARATOR, use '.' instead!"
            );

        String originalName = name;

        name = name.replace('.', ':');

        boolean mutable = true;

        Object value = null;
        Constraint constraint = null;

        String setName = name;
        if (setName.indexOf(':') != -1) {
            setName =
                setName.substring(0, setName.indexOf(':'));
            name =
                name.substring(name.indexOf(':')
                    + 1);
        }

        if (setName.equals("Geometry")) {

            if (name.equals("VerticalContentBorder")) {
                    value =
                        new Integer(this.getVerticalContentBorder());
                    constraint = getAttributeConstraint("Geometry.VerticalContentBorder");
            } else if (name.equals("HorizontalContentBorder")) {
                    value =
                        new Integer(this.getHorizontalContentBorder());
                    constraint = getAttributeConstraint("Geometry.HorizontalContentBorder");
            } else if (name.equals("SizeAdjustment")) {
                value =
                    CompositeAttributes.sizeadjustmentToString(
                        this.getSizeAdjustment());
                constraint =
                    CompositeAttributes.getSizeAdjustmentConstraint();

            } else if (name.equals("AdjustSizeToSingleChild")) {
                value =
                    this.adjustSizeToSingleChild ? Boolean.TRUE : Boolean.FALSE;
                constraint =
                    getAttributeConstraint("Geometry.AdjustSizeToSingleChild");

            } else if (name.equals("Foldable")) {
                // Several boolean entries carry no constraint; the anchors get the combined group
                // constraints.
                value =
                    this.isFoldable() ? Boolean.TRUE : Boolean.FALSE;
            } else if (name.equals("FoldingAnchor")) {
                value = new Anchor(this.e);
                constraint =
                    internalGetFoldingAnchorConstraint(
                        getAttributeConstraint("Geometry.FoldingAnchor"));
            } else if (name.equals("FoldStateButtonAnchor")) {
                value = new Anchor(this.f);
                constraint =
                    internalGetFoldStateButtonAnchorConstraint(
                        getAttributeConstraint("Geometry.FoldStateButtonAnchor"));
            } else if (name.equals("ChildSelection")) {
                value =
                    this.isChildSelectionEnabled() ? Boolean.TRUE : Boolean.FALSE;
            } else if (name.equals("ChildMovement")) {
                value =
                    this.isChildMovementEnabled() ? Boolean.TRUE : Boolean.FALSE;
            } else if (name.equals("ChildManipulation")) {
                value =
                    this.isChildManipulationEnabled() ? Boolean.TRUE : Boolean.FALSE;
            } else if (name.equals("DragSource")) {
                value =
                    this.isDragSource() ? Boolean.TRUE : Boolean.FALSE;
            } else if (name.equals("DropTarget")) {
                value =
                    this.isDropTarget() ? Boolean.TRUE : Boolean.FALSE;
            }
			
        }
       
        
		Attribute attribute;
		
		// The superclass is consulted only when this class produced no value for the name.
		if ((value == null) && ((attribute = super.getAttribute(originalName)) != null)) {
			return (attribute);
		}

        if (value == null)
            return null;
		try {
			Attribute a = AttributeFactory.newInstance().newAttribute(originalName, value, constraint);
			a.setMutable(mutable);
			return (a);
		} catch (Exception ex) {
			return null;
		}
    }

    /**
     * Routes group names to the public setters, so each one fires its own attributes event; a
     * value of the wrong type throws ClassCastException. Other names go to the superclass.
     */
    public void setAttributeValue(String name, Object value)
        throws IllegalValueException, ConstraintViolationException {
        if (name == null)
        	throw new InvalidArgumentException("can't return attribute. reason: given attribute name must not be null");
        if (name.indexOf(":") != -1)
        	throw new InvalidArgumentException("the name must not contain the AttributeSet.SEPARATOR, use '.' instead!");
        
        String originalName = name;

        name = name.replace('.', ':');

        String setName = name;
        if (setName.indexOf(':') != -1) {
            setName = setName.substring(0, setName.indexOf(':'));
            name = name.substring(name.indexOf(':') + 1);
        }

        if (setName.equals("Geometry")) {
            if (name.equals("VerticalContentBorder")) {
                this.setVerticalContentBorder(((Integer) value).intValue());
                return;
            } else if (name.equals("HorizontalContentBorder")) {
                this.setHorizontalContentBorder(((Integer) value).intValue());
                return;
            } else if (name.equals("SizeAdjustment")) {
                this.setSizeAdjustment(
                    CompositeAttributes.sizeadjustmentToConstant((String) value));
                return;
            } else if (name.equals("AdjustSizeToSingleChild")) {
                this.setAdjustSizeToSingleChild(((Boolean) value).booleanValue());
                return;
            } else if (name.equals("Foldable")) {
                this.setFoldable(((Boolean) value).booleanValue());
                return;
            } else if (name.equals("FoldingAnchor")) {
                this.setFoldingAnchor((Anchor) value);
                return;
            } else if (name.equals("FoldStateButtonAnchor")) {
                this.setFoldStateButtonAnchor((Anchor) value);
                return;
            } else if (name.equals("ChildSelection")) {
                this.enableChildSelection(((Boolean) value).booleanValue());
                return;
            } else if (name.equals("ChildMovement")) {
                this.enableChildMovement(((Boolean) value).booleanValue());
                return;
            } else if (name.equals("ChildManipulation")) {
                this.enableChildManipulation(((Boolean) value).booleanValue());
                return;
            } else if (name.equals("DragSource")) {
                this.setDragSource(((Boolean) value).booleanValue());
                return;
            } else if (name.equals("DropTarget")) {
                this.setDropTarget(((Boolean) value).booleanValue());
                return;
            }
        }

        super.setAttributeValue(originalName, value);
    }

	/**
	 * Only composite and primitive attributes are collected; the group-specific ones are added
	 * through internalAddSpecificCompositeGeometryAttributes.
	 */
	public AttributeSet getAttributes() {
		AttributeFactory attributeFactory = AttributeFactory.newInstance();
		AttributeSet attribs=attributeFactory.newAttributeSet();

		// attributes of composite
		internalGetCompositeAttributes(attribs,false);

		// primitive attributes of group
		internalGetPrimitiveAttributes(attribs);
		return attribs;
	}

    public void setAttributes(AttributeSet attrs) {
        updatingAttributes = true;
        // While both flags are set, the two attributeschanged_primitives_* sets created below are
        // in use; afterwards their entries are moved into tattrs and pattrs.
        collectChangedPrimitiveAttributes = true;
        
        AttributeFactory fact = null;
        AttributeSet tattrs = null, pattrs = null;

        if (raiseAttributableEvents()) {
            fact = AttributeFactory.newInstance();
            tattrs = fact.newAttributeSet();
            pattrs = fact.newAttributeSet();
            
            attributeschanged_primitives_tablelike = fact.newAttributeSet();
            attributeschanged_primitives_treelike = fact.newAttributeSet();
        }
            
        internalSetCompositeAttributes(fact, attrs, tattrs, pattrs, false);
        internalSetPrimitiveAttributes(attrs);

        // The refit runs after all attributes are set, so the geometry reflects the whole update
        // at once.
        internalAdjustGeometryXX(true, true);
           
        // Entries are moved only when both sets are non-empty; each is removed from its source as
        // it is copied.
        if (attributeschanged_primitives_tablelike != null 
                && attributeschanged_primitives_tablelike.size() > 0 
                && attributeschanged_primitives_treelike != null
                && attributeschanged_primitives_treelike.size() > 0) {
            Iterator itr = attributeschanged_primitives_tablelike.iterator();
            
            while (itr.hasNext()) {
                Attribute attr = (Attribute)itr.next();
                itr.remove();
                
                try {
                    tattrs.add(attr);
                } catch (IllegalAttributeException e) {
                } catch (ConstraintViolationException e) {
                }
            }
            
            itr = attributeschanged_primitives_treelike.iterator();
            
            while (itr.hasNext()) {
                Attribute attr = (Attribute)itr.next();
                itr.remove();
                
                try {
                    pattrs.add(attr);
                } catch (IllegalAttributeException e) {
                } catch (ConstraintViolationException e) {
                }
            }
        }
        
        // The temporary sets are dropped before the flags are cleared and events fire.
        attributeschanged_primitives_tablelike = null;
        attributeschanged_primitives_treelike = null;
        
        updatingAttributes = false;
        collectChangedPrimitiveAttributes = false;
        
        fireCompositeChangedEvent();
        
        fireAttributableOnSet_AttributesChanged(
                tattrs != null ? 
                        fact.immutableAttributeSet(tattrs) : 
                        null,
                pattrs != null ? 
                        fact.immutableAttributeSet(pattrs) : 
                        null);
    }

    public AttributeSet getAttributesTree() {
        AttributeFactory fact = AttributeFactory.newInstance();
        AttributeSet attrs = fact.newAttributeSet();
        internalGetCompositeAttributes(attrs, true);
        internalGetPrimitiveAttributesTree(attrs);
        return attrs;
    }

    /**
     * Same flow as setAttributes, plus two maps of old values that go to the four-argument fire
     * and are then dropped.
     */
    public void setAttributesTree(AttributeSet attrs) {
        updatingAttributes = true;
        collectChangedPrimitiveAttributes = true;
        
        AttributeFactory fact = null;
        AttributeSet tattrs = null, pattrs = null;
        
        if (raiseAttributableEvents()) {
            fact = AttributeFactory.newInstance();
            tattrs = fact.newAttributeSet();
            pattrs = fact.newAttributeSet();
            
            attributeschanged_primitives_tablelike = fact.newAttributeSet();
            attributeschanged_primitives_treelike = fact.newAttributeSet();
            attribute2oldvalue_primitives_tablelike = new HashMap();
            attribute2oldvalue_primitives_treelike = new HashMap();
        }
            
        internalSetCompositeAttributes(fact, attrs, tattrs, pattrs, true);
        internalSetPrimitiveAttributesTree(attrs);
       
        internalAdjustGeometryXX(true, true);

        if (attributeschanged_primitives_tablelike != null 
                && attributeschanged_primitives_tablelike.size() > 0 
                && attributeschanged_primitives_treelike != null
                && attributeschanged_primitives_treelike.size() > 0) {
            Iterator itr = attributeschanged_primitives_tablelike.iterator();
            
            while (itr.hasNext()) {
                Attribute attr = (Attribute)itr.next();
                itr.remove();
                
                try {
                    tattrs.add(attr);
                } catch (IllegalAttributeException e) {
                } catch (ConstraintViolationException e) {
                }
            }
            
            itr = attributeschanged_primitives_treelike.iterator();
            
            while (itr.hasNext()) {
                Attribute attr = (Attribute)itr.next();
                itr.remove();
                
                try {
                    pattrs.add(attr);
                } catch (IllegalAttributeException e) {
                } catch (ConstraintViolationException e) {
                }
            }
        }
        
        attributeschanged_primitives_tablelike = null;
        attributeschanged_primitives_treelike = null;
        
        updatingAttributes = false;
        collectChangedPrimitiveAttributes = false;
        
        fireCompositeChangedEvent();
        
        fireAttributableOnSet_AttributesChanged(
                tattrs != null ? 
                        fact.immutableAttributeSet(tattrs) : 
                        null,
                pattrs != null ? 
                        fact.immutableAttributeSet(pattrs) : 
                        null,
                attribute2oldvalue_primitives_tablelike,
                attribute2oldvalue_primitives_treelike);
        
        attribute2oldvalue_primitives_tablelike = null;
        attribute2oldvalue_primitives_treelike = null;
    }

    /**
     * When geometry changes, the parent group may need to be updated.
     *
     */
    private final void adjustParentGroupGeometry() {
        // Acts only when the path has more than two elements. With exactly two, the element before
        // this group is the root and is not adjusted.
        CompositeHierarchyPath path = CompositeHierarchyUtilities.getCompositeHierarchyFor(thisGroup());
        
        if (path != null && path.length() > 2) {
            BaseCompositeContainer[] comps = path.getBaseCompositeContainerArray(); 
            final BaseCompositeContainer parent = comps[comps.length - 2];
            
            if (parent instanceof CompositeGroup) {
                CompositeGroup group = (CompositeGroup)parent;
                group.adjustGeometry();
            }
        }
    }

    /**
     * Builds the event only if a listener or a mediator will receive it; listeners are called
     * before the mediator.
     */
    private void fireGroupAddedComposite(BaseComposite composite) {
        
        if (areEventsEnabled(1048576)) {
            GroupAddCompositeEvent event = null;
            
            if (eventmediator != null || groupListener != null) {
                event = new GroupAddCompositeEvent(thisGroup(), composite);
            }
            
            if (groupListener != null) {
                groupListener.groupAddedComposite(event);
            }
            
            if (eventmediator != null) {
                eventmediator.groupAddedComposite(event);
            }
        }
    }

    private void fireGroupRemovedComposite(BaseComposite composite) {
        if (areEventsEnabled(4194304)) {
            GroupRemoveCompositeEvent event = null;
            
            if (eventmediator != null || groupListener != null) {
                event = new GroupRemoveCompositeEvent(thisGroup(), composite);    
            }
            
            if (groupListener != null) {
                groupListener.groupRemovedComposite(event);
            }
            
            if (eventmediator != null) {
                eventmediator.groupRemovedComposite(event);
            }
        }
    }

    /**
     * Same pattern for several added children, used by setComposites.
     */
    public void internalFireCompositesAddedEvent(List shapesadded) {
        if (areEventsEnabled(2097152)) {
            GroupAddCompositesEvent event = null;
            
            if (eventmediator != null || groupListener != null) {
                event = new GroupAddCompositesEvent(thisGroup(), shapesadded);
            }
            
            if (groupListener != null) {
                groupListener.groupAddedComposites(event);
            }
            
            if (eventmediator != null) {
                eventmediator.groupAddedComposites(event);
            }
        }
    }

    /**
     * Same pattern for several removed children.
     */
    public void internalFireCompositesRemovedEvent(List shapesremoved) {
        if (areEventsEnabled(8388608)) {
            GroupRemoveCompositesEvent event = null;
            
            if (eventmediator != null || groupListener != null) {
                event = new GroupRemoveCompositesEvent(thisGroup(), shapesremoved);
            }
            
            if (groupListener != null) {
                groupListener.groupRemovedComposites(event);
            }
            
            if (eventmediator != null) {
                eventmediator.groupRemovedComposites(event);
            }
        }
    }

    /**
     * Public entry used by setComposites after the selection events were held back.
     */
    public void internalFireSelectionChangeEvent(final List oldSelect) {
        i(oldSelect, interactionContext.getSelection());
    }

    /**
     * Skips the event when both selections are null or equal by List.equals, so [A] to [A] fires
     * nothing. A change from null to an empty list still fires.
     */
    private void i(List oldSelect, List newSelect) {
        if (areEventsEnabled(16777216)) {
            if ((oldSelect == null && newSelect == null)
                    || (oldSelect != null && oldSelect.equals(newSelect))) {
                return; 
            }
            
            GroupSelectionChangeEvent event = null;
            
            if (eventmediator != null || groupListener != null) {
                event = new GroupSelectionChangeEvent(thisGroup(), newSelect);    
            }
            
            if (groupListener != null) {
                groupListener.groupSelectionChanged(event);
            }
            
            if (eventmediator != null) {
                eventmediator.groupSelectionChanged(event);
            }
        }
    }

    /**
     * Reads eventmask directly instead of areEventsEnabled, and an empty list fires nothing.
     */
    private void fireCompositeOrderChanged(List composites, Map oldToNew, Map newToOld) {
        if ((eventmask & 0x2000000) == 0 
                || composites.size() == 0) {  
            return;    
        }
        
        GroupCompositeOrderChangeEvent event = null;
        
        if (eventmediator != null || groupListener != null) {
            event = new GroupCompositeOrderChangeEvent(thisGroup(), composites, oldToNew, newToOld);
        }
        
        if (groupListener != null) {
            groupListener.groupCompositeOrderChanged(event);
        }
        
        if (eventmediator != null) {
            eventmediator.groupCompositeOrderChanged(event);
        }
    }

    /**
     * Pre-change fold state event, fired under the same event bit as l(), the post-change event.
     */
    private void k() {
        if (areEventsEnabled(67108864)) {
            GroupFoldStateChange event = null;
            
            if (eventmediator != null || groupListener != null) {
                event = new GroupFoldStateChange(thisGroup());    
            }
            
            if (groupListener != null) {
                groupListener.groupFoldStatePreChange(event);
            }
            
            if (eventmediator != null) {
                eventmediator.groupFoldStatePreChange(event);
            }
        }
    }

    private void l() {
        if (areEventsEnabled(67108864)) {
            GroupFoldStateChange event = null;
            
            if (eventmediator != null || groupListener != null) {
                event = new GroupFoldStateChange(thisGroup());    
            }
            
            if (groupListener != null) {
                groupListener.groupFoldStateChanged(event);
            }
            
            if (eventmediator != null) {
                eventmediator.groupFoldStateChanged(event);
            }
        }
    }

    /**
     * The event carries the state captured before the adjustment and a freshly built current
     * state, which includes the child group state when a child triggered the adjustment.
     */
    private void m(CompositeGroupState oldState) {
        if (areEventsEnabled(134217728)) {
            GroupSizeAdjustmentEvent event = null;
            
            if (eventmediator != null || groupListener != null) {
                event = new GroupSizeAdjustmentEvent(
                        thisGroup(), 
                        oldState, 
                        internalGetState(childgroupForState, childgroupStateCurrent));    
            }
            
            if (groupListener != null) {
                groupListener.groupSizeAdjusted(event);
            }
            
            if (eventmediator != null) {
                eventmediator.groupSizeAdjusted(event);
            }
        }
    }

    /**
     * Undoes q(): re-enables selection for the child and everything below it, unselects it,
     * removes it as provider and listener target, and clears its container and mediators.
     */
    private final void n(BaseComposite child) {
        if (child instanceof BaseCompositeContainer) {
            internalSetSelectabilityState((BaseCompositeContainer)child, true);
        }
        
        child.internalEnableSelection(true);
        child.setSelected(false);
        
        if (child instanceof InteractionProvider) {
            interactionContext.internalRemoveInteractionProvider((InteractionProvider)child);
        }
        
        if (child instanceof Composite) {
            ((Composite)child).removeCompositeListener(p);
            
            if (child instanceof CompositeGroup) {
                ((CompositeGroup)child).removeCompositeGroupListener(childGroupListener);
            }
        }
        
        child.setBaseCompositeContainer(null);
        
        child.registerEventMediator(null);
        child.registerVetoableEventMediator(null);
    }

    private final void p(BaseComposite child) {
        
    }

    private final void o(BaseComposite child) {
        
    }

    /**
     * Sets the container before the mediators and listeners, and selectability last. It combines
     * enabledChildSelection with this group's own selectableInternal, so a child of an
     * unselectable group is unselectable too.
     */
    final void q(BaseComposite child) {
        child.setBaseCompositeContainer(thisGroup());
        
        child.registerEventMediator(eventmediator);
        child.registerVetoableEventMediator(veventmediator);
        
        if (child instanceof Composite) {
            ((Composite)child).addCompositeListener(p);
            
            if (child instanceof CompositeGroup) {
                ((CompositeGroup)child).addCompositeGroupListener(childGroupListener);
            }
        }

        if (child instanceof InteractionProvider) {
            interactionContext.internalAddInteractionProvider((InteractionProvider)child);
        }
        
        child.internalEnableSelection(enabledChildSelection && selectableInternal);
        
        if (child instanceof BaseCompositeContainer) {
            internalSetSelectabilityState((BaseCompositeContainer)child, enabledChildSelection && selectableInternal);
        }
    }

    private int selectInBoundary(InteractionInfo info, Boundary bounds) {
        //map the boundary into the group's local coordinates before selecting
        
        Transform2D relativeTransform = internalCreateGroupContextTransform(info.getContextTransform());
        // Maps the boundary with the inverse group transform into scale coordinates, without the
        // parent context, rounding to int: 10.4 becomes 10.
        Transform2D relativeTransformInverse = internalCreateGroupContextTransformInverse();
        
        double[] points = new double[4];
        
        points[0] = bounds.left;
        points[1] = bounds.top;
        points[2] = bounds.right;
        points[3] = bounds.bottom;
        
        relativeTransformInverse.apply(points);
        
        Boundary relativeBounds = new Boundary(
                (int)Math.round(points[0]),
                (int)Math.round(points[1]),
                (int)Math.round(points[2]),
                (int)Math.round(points[3]));
        InteractionInfo localInfo = internalCreateInteractionInfo(info, relativeTransform);
        return interactionContext.select(localInfo, compositesAdded, relativeBounds);
    }

    /*attribute sets*/
    
    protected void internalAddSpecificCompositeGeometryAttributes(AttributeFactory fact, AttributeSet tattrs) {
        // Width and Height must already be in tattrs, or setMutable fails on null. They become
        // immutable when s() reports the size as fixed by content.
        Attribute width = null;
        Attribute height = null;
        
        width = tattrs.get("Width");
        height = tattrs.get("Height");
                
        boolean mutable = s();
        
        if (!mutable) {
            width.setMutable(false);
            height.setMutable(false);
        }
        
        try {
            tattrs.add(fact.newAttribute("VerticalContentBorder", new Integer(verticalContentBorder), getAttributeConstraint("Geometry.VerticalContentBorder")));
            tattrs.add(fact.newAttribute("HorizontalContentBorder", new Integer(horizontalContentBorder), getAttributeConstraint("Geometry.HorizontalContentBorder")));
            
            tattrs.add(fact.newAttribute("SizeAdjustment", CompositeAttributes.sizeadjustmentToString(sizeadjustment), CompositeAttributes.getSizeAdjustmentConstraint()));
            tattrs.add(fact.newAttribute("AdjustSizeToSingleChild", adjustSizeToSingleChild ? Boolean.TRUE : Boolean.FALSE));

            tattrs.add(fact.newAttribute("Foldable", d ? Boolean.TRUE : Boolean.FALSE));
            
            tattrs.add(fact.newAttribute("FoldingAnchor", new Anchor(e), internalGetFoldingAnchorConstraint(getAttributeConstraint("Geometry.FoldingAnchor"))));
            tattrs.add(fact.newAttribute("FoldStateButtonAnchor", new Anchor(f), internalGetFoldStateButtonAnchorConstraint(getAttributeConstraint("Geometry.FoldStateButtonAnchor"))));
            
            tattrs.add(fact.newAttribute("ChildSelection", enabledChildSelection ? Boolean.TRUE : Boolean.FALSE));
            tattrs.add(fact.newAttribute("ChildMovement", enabledChildMovement ? Boolean.TRUE : Boolean.FALSE));
            tattrs.add(fact.newAttribute("ChildManipulation", enabledChildManipulation ? Boolean.TRUE : Boolean.FALSE));

            tattrs.add(fact.newAttribute("DragSource", dragSource ? Boolean.TRUE : Boolean.FALSE));
            tattrs.add(fact.newAttribute("DropTarget", dropTarget ? Boolean.TRUE : Boolean.FALSE));
        }catch (IllegalAttributeException e) {
        }catch (IllegalNameException e) {
        }catch (IllegalValueException e) {
        }catch (ConstraintViolationException e) {
        }
    }

    protected void internalSetSpecificCompositeGeometryAttributes(AttributeFactory fact, AttributeSet tattrs, AttributeSet tobfires, AttributeSet pobfires) {
        // Applies the group attributes through the internal setters, recording into tobfires and
        // pobfires. Any of the first four triggers one refit and a parent adjustment before the
        // remaining flags are applied.
        int geomchange = 0;
        Attribute attr;
        
        if ((attr = tattrs.get("VerticalContentBorder")) != null) {
            Integer i = (Integer)attr.getValue();
            internalSetVerticalContentBorder(fact, i, tobfires, pobfires);
            geomchange = 1;
        }
        
        if ((attr = tattrs.get("HorizontalContentBorder")) != null) {
            Integer i = (Integer)attr.getValue();
            internalSetHorizontalContentBorder(fact, i, tobfires, pobfires);
            geomchange = 1;
        }
        
        if ((attr = tattrs.get("SizeAdjustment")) != null) {
            internalSetSizeAdjustment(fact, CompositeAttributes.sizeadjustmentToConstant((String)attr.getValue()), tobfires, pobfires);
            geomchange = 1;
        }
        
        if ((attr = tattrs.get("AdjustSizeToSingleChild")) != null) {
            internalSetAdjustSizeToSingleChild(fact, (Boolean)attr.getValue(), tobfires, pobfires);
            geomchange = 1;
        }
        
        if (geomchange != 0) {
            internalAdjustGeometryXX(true, true);
            adjustParentGroupGeometry();
        }
        
        if ((attr = tattrs.get("Foldable")) != null) {
            internalSetFoldable(fact, (Boolean)attr.getValue(), tobfires, pobfires);
        }
        
        if ((attr = tattrs.get("FoldingAnchor")) != null) {
            internalSetFoldingAnchor(fact, (Anchor)attr.getValue(), tobfires, pobfires);
        }
        
        if ((attr = tattrs.get("FoldStateButtonAnchor")) != null) {
            internalSetFoldStateButtonAnchor(fact, (Anchor)attr.getValue(), tobfires, pobfires);
        }
        
        if ((attr = tattrs.get("ChildSelection")) != null) {
            internalEnableChildSelection(fact, (Boolean)attr.getValue(), tobfires, pobfires);
        }
        
        if ((attr = tattrs.get("ChildMovement")) != null) {
            internalEnableChildMovement(fact, (Boolean)attr.getValue(), tobfires, pobfires);
        }

        if ((attr = tattrs.get("ChildManipulation")) != null) {
            internalEnableChildManipulation(fact, (Boolean)attr.getValue(), tobfires, pobfires);
        }
        
        if ((attr = tattrs.get("DragSource")) != null) {
            internalSetDragSource(fact, (Boolean)attr.getValue(), tobfires, pobfires);
        }
        
        if ((attr = tattrs.get("DropTarget")) != null) {
            internalSetDropTarget(fact, (Boolean)attr.getValue(), tobfires, pobfires);
        }
    }

    protected Constraint internalGetFoldingAnchorConstraint(Constraint current) {
        // Joins the group-wide constraint with the given one as "(a) && (b)" and parses the
        // result. With no given constraint, the group-wide one is returned alone; a parse failure
        // returns null.
        try {
            ConstraintParser parser = new ConstraintParser();
            Constraint superconstr = CompositeAttributes.getCompositeGroupFoldingAnchorConstraint();
            
            if (current == null) {
                return superconstr;
            }
            
            StringBuffer expr = new StringBuffer();
            
            expr.append("(").append(superconstr.toString()).append(") && (").append(current.toString()).append(")");
            
            current = parser.parse(expr.toString());
            return current;
        }catch (ConstraintParserException e) {
        }
        
        return null;
    }

    protected Constraint internalGetFoldStateButtonAnchorConstraint(Constraint current) {
        // Same combination for the button anchor constraint.
        try {
            ConstraintParser parser = new ConstraintParser();
            Constraint superconstr = CompositeAttributes.getCompositeGroupFoldStateButtonAnchorConstraint();
            
            if (current == null) {
                return superconstr;
            }
            
            StringBuffer expr = new StringBuffer();
            
            expr.append("(").append(superconstr.toString()).append(") && (").append(current.toString()).append(")");
            
            current = parser.parse(expr.toString());
            return current;
        }catch (ConstraintParserException e) {
        }
        
        return null;
    }

	/**
	 * Enables or disables the selection of all composites below the given container.
	 */
	protected final void internalSetSelectabilityState(BaseCompositeContainer       parent,     //the parent we start from
												 final boolean        enable)
	{
		// The visitor calls internalEnableSelection on each direct child of every container it is
		// given, whole subtree or not depending on how visit walks.
		CompositeUtilities.visit(parent, new CompositeUtilities.BaseCompositeContainerVisitor()
		{
			public int getOrder()
			{
				return 1;
			}

			public void visit(BaseCompositeContainer parent)
			{
				BaseCompositeIterator iterator = parent.getCompositeIterator();

				while(iterator.hasNext())
				{
					BaseComposite current = iterator.next();
					current.internalEnableSelection(enable);
				}
			}
		});
	}

	/////////////////////////////////////////////////////////////////
	// GEOMETRY
	/////////////////////////////////////////////////////////////////

	protected BoundingBox internalGetBBoxForAttributes(){
		// Attributes report the folded box while folded, so width and height follow the visible
		// state.
		if (d)
			switch (foldstate){
				case 1:return bboxFolded; //folded
			}
		return boundingBox;
	}

	/** Returns whether the width of this composite may be changed. */
	protected boolean internalIsWidthMutable()
	{
		return s();
	}

	/** Returns whether the height of this composite may be changed. */
	protected boolean internalIsHeightMutable()
	{
		return s();
	}

	/**
	 * False while folded. Mode 1, and any mode other than 1 to 3, give true even for a
	 * non-resizable group. Mode 2 needs fewer than two Composite children and mode 3 fewer than
	 * two children of any kind, both plus resizability; adjustSizeToSingleChild is not consulted
	 * here.
	 */
	private boolean s(){
		boolean r=true;
		boolean expanded=x();
		if (expanded==false) return false;
		switch (sizeadjustment){
			case 1:r=true;break;
			case 2:{
				int scales=0;
				for (BaseComposite bs : (List<BaseComposite>) compositesAdded){
					if (bs instanceof Composite)
						scales++;
				}

				if (scales<2 && isResizable())
					r=true;
				else
					r=false;

				break;
			}
			case 3:{
				if (compositesAdded.size()<2 && isResizable())
					r=true;
				else
					r=false;
				break;
			}
		}

		return r;
	}

	protected boolean internalIsMinimumWidthMutable()
	{
		// The minimum size cannot be changed through attributes while folded.
		if (d)
			switch (foldstate){
				case 1:return false;
			}
		return true;
	}

	protected boolean internalIsMinimumHeightMutable()
	{
		if (d)
			switch (foldstate){
				case 1:return false;
			}
		return true;
	}

	final private void t(){
		// Recomputes the minimum size, ignoring the children collected after a drag; with no
		// transforms map, v() uses a().
		u(interactablesOutside,null);
	}

	/**
		Determines the minimum size of the group from its geometry and its children.
	 */	
	final private void u(List interactablesToIgnore,Map interactableTransforms){
		Transform2D mGS;
		ScaleValues sv;
		//mGS is a matrix constructed from the way up from the selfGroup to the root.
		CompositeHierarchyPath chp=CompositeHierarchyUtilities.getCompositeHierarchyFor(thisGroup());
		BaseCompositeContainer groups[]=chp.getBaseCompositeContainerArray();
		if ((groups!=null) && (groups.length !=0 ) && (groups[0] instanceof CompositeView) ){
			CompositeView g=(CompositeView)groups[0];
			Transform2D mOO=new Transform2D(g.getViewTransform(null));
	
			mGS= mOO;
			sv = new ScaleValues(g.getScaleX(),g.getScaleY());
			for (int i=1;i<groups.length;i++)
			{
				// Every element after the root is cast to Composite.
				Composite s= ((Composite)groups[i]);
				Transform2D cm=s.getCoordinateSytemTransform(1);
				mGS=Transform2D.combine(cm,mGS);
			}
			v(mGS,sv,interactablesToIgnore,interactableTransforms,c);
		}else{
			mGS= new Transform2D();
			sv = ScaleValues.DEFAULT_SCALEVALUES;
			v(mGS,sv,interactablesToIgnore,interactableTransforms,c);
		}
	}

	/** This method takes the geometry and and the boundings of all children to implement a pluggable default minimum geometric size computation. */
	final private void v(Transform2D viewTransform,ScaleValues scaleValues
								 ,List interactablesToIgnore,Map interactableTransforms,boolean geometryEnabled)
	{
		// internal_minimumsize becomes, per axis, the larger of the computed geometry minimum and
		// the configured minimumsize: 120x80 computed with 100x100 configured gives 120x100.
		if (DISPLAY_ADJUSTMENT_DEBUG_INFO){
			com.fensanix.generic.util.DebugTraceUtilities.traceMethodCall(this,getName(),true);
			com.fensanix.generic.util.DebugTraceUtilities.traceLine("  minsize old="+internal_minimumsize);
		}

		// A null map falls back to the IgnoreForSizeAdjustment hints of the children.
		if (interactableTransforms==null)
			interactableTransforms=a();

		Size minimumsizeStandard=GeometryAdjustmentCompositeGroup.computeMinimumGeometrySize(
					  viewTransform,scaleValues,this,coordSystem,boundingBox
					 ,interactablesToIgnore
					 ,interactableTransforms
					 ,geometryEnabled
					);

		int[] inSize=minimumsizeStandard.extensions;
		int[] im=internal_minimumsize.extensions;
		int[] m=minimumsize.extensions;
		
		im[0]=Math.max(inSize[0],m[0]);
		im[1]=Math.max(inSize[1],m[1]);

		if (DISPLAY_ADJUSTMENT_DEBUG_INFO) {
			com.fensanix.generic.util.DebugTraceUtilities.traceLine("minsize geo="+minimumsizeStandard);
			com.fensanix.generic.util.DebugTraceUtilities.traceLine("minsize group="+minimumsize);
			com.fensanix.generic.util.DebugTraceUtilities.traceLine("minsize new="+internal_minimumsize);
			com.fensanix.generic.util.DebugTraceUtilities.traceMethodCall(this,getName(),false);
		}
	}

	/** Combines the given constraint with the minimum width of this group.
	 */
	protected Constraint internalGetMinimumWidthConstraint(Constraint constraint)
	{
		// While folded the minimum is the folded box's current width; otherwise it is minimumsize.
		// With a minimum of 100 and an existing constraint c, the result parses "(c) && (value >=
		// 100)".
		if (minimumsize==null)
			return constraint;


		ConstraintParser cp=new ConstraintParser();
		try
		{
			if (d)
				switch (foldstate){
					case 1:{
						if(constraint != null)
							return cp.parse("(" + constraint.toString() + ") && (" + "value >= " + bboxFolded.getWidth() + ")");
						else
							return cp.parse("value >= " + bboxFolded.getWidth());
					}
				}
			if(constraint != null)
				return cp.parse("(" + constraint.toString() + ") && (" + "value >= " + minimumsize.extensions[0] + ")");
			else
				return cp.parse("value >= " + minimumsize.extensions[0]);
		}
		catch(ConstraintParserException e)
		{
			return null;
		}
	}

	/** Combines the given constraint with the minimum height of this group.
	 */
	protected Constraint internalGetMinimumHeightConstraint(Constraint constraint)
	{
		// Same rule for the height.
		if (minimumsize==null)
			return constraint;
		ConstraintParser cp=new ConstraintParser();
		try
		{
			if (d)
				switch (foldstate){
					case 1:{
						if(constraint != null)
							return cp.parse("(" + constraint.toString() + ") && (" + "value >= " + bboxFolded.getHeight() + ")");
						else
							return cp.parse("value >= " + bboxFolded.getHeight());
					}
				}
			
			if(constraint != null)
				return cp.parse("(" + constraint.toString() + ") && (" + "value >= " + minimumsize.extensions[1] + ")");
			else
				return cp.parse("value >= " + minimumsize.extensions[1]);
		}
		catch(ConstraintParserException e)
		{
			return null;
		}
	}

	/////////////////////////////////////////////////////////////////
	// PARENT LOGIC
	/////////////////////////////////////////////////////////////////

	protected void internalAdjustGeometryXX(Transform2D viewTransform, ScaleValues scaleValues,boolean adjustBorders,boolean restoreState)
	{
		//While this group is dragged as the drag source, its children are not adjusted.
		List interactablesToIgnore=null;
		Map interactableTransforms=null;
		// internalUpdateLabels runs first when adjustBorders is set, and again after w() on the
		// normal path.
		if (adjustBorders)
			internalUpdateLabels();
		
		if (interactionContext.isInteractionStarted() && dragSource)
		{

		}
		else
		{
			w(viewTransform, scaleValues,restoreState);
			internalUpdateLabels();
		}

	}

	private final void w(Transform2D viewTransform, ScaleValues scaleValues,boolean restoreState){
			GeometryDataGroupComposites oc=null;
			CompositeGroupState state=null;
			boolean expandedState;

			// A box with zero width or height is left alone: no state capture, no child adjustment
			// and no event.
			if (boundingBox.getWidth()==0 && boundingBox.getHeight()==0) return;

			if (boundingBox.getWidth()==0 || boundingBox.getHeight()==0) return;

			// The state is captured before anything changes, so m() can report the old and the new
			// state.
			state=internalGetState(childgroupForState,childgroupStateOld);
			

			BoundingBox bboxPreAdjust=null;
			bboxPreAdjust=new BoundingBox(this.boundingBox);
			

			expandedState=x();

			// Children are measured before any adjustment; with c false this first pass is
			// skipped.
			Map interactableTransforms=a();
			oc = new GeometryDataGroupComposites();
			oc.init(this);
			if (c)
				oc.compute(compositesAdded,interactablesOutside,interactableTransforms);
			if (interactionContext.isInteractionStarted() && this.dragSource){
				//When the group is being dragged and we are the source of the drag, we will never update our children. 
			}else{
				if (c){
					oc.preadjust();
					// Content borders are fitted first, and then the children's data is recomputed
					// from scratch on the fitted layout.
					GeometryAdjustmentCompositeGroup.adjustContentBorders(viewTransform,scaleValues,this,this.coordSystem,boundingBox,oc
							,interactableTransforms
							,contentBorderLeft,contentBorderTop
							,contentBorderRight,contentBorderBottom
						);
					oc.count=0;
					// The accumulators are reset before the second pass: count to 0, and the box
					// to MAX_VALUE for the lower corner and MIN_VALUE for the upper one, so any
					// min/max accumulation replaces them at the first child.
					oc.bbox_computed=new BoundingBox(Integer.MAX_VALUE,Integer.MAX_VALUE,Integer.MIN_VALUE,Integer.MIN_VALUE);
					oc.compute(compositesAdded,interactablesOutside,interactableTransforms);
					// The minimum size is refreshed between the passes, with the same children and
					// transforms as the content computation.
					u(interactablesOutside,interactableTransforms);
					oc.adjust();

					if (expandedState)
						if ((bboxPreAdjust.coordsX[0]!=this.boundingBox.coordsX[0])
							||(bboxPreAdjust.coordsY[0]!=this.boundingBox.coordsY[0])
						){
							//the folded box follows the location of the expanded group
							bboxFolded.setLeft(this.boundingBox.coordsX[0]);
							bboxFolded.setTop(this.boundingBox.coordsY[0]);
						}
				}
			}
			// Runs whether or not the child steps ran, so the group geometry is always brought in
			// line.
			GeometryAdjustmentCompositeGroup.adjustCompositeGroupGeometry(viewTransform,scaleValues,this,this.coordSystem
				,boundingBox
				,oc,interactablesOutside,interactableTransforms
			);
			GeometryAdjustmentCompositeGroup.adjustComposites(viewTransform,scaleValues,this,this.coordSystem);
			
			internalAdjustFoldStateButtonLocation();
			
			//The child state is restored if the group changed its location or size
			//and is not the source of a running drag operation.
			if (restoreState){
				// Compared with the box captured at the start: a box that grew from 200 to 240
				// wide sets changeW.
				boolean changeX=(bboxPreAdjust.coordsX[0]!=this.boundingBox.coordsX[0]);
				boolean changeY=(bboxPreAdjust.coordsY[0]!=this.boundingBox.coordsY[0]);
				boolean changeW=(bboxPreAdjust.getWidth()!=this.boundingBox.getWidth());
				boolean changeH=(bboxPreAdjust.getHeight()!=this.boundingBox.getHeight());
				
				if ((!interactionContext.isInteractionStarted() || !dragSource)
					&& (c)
					&& (expandedState)
					&& (changeX || changeY || changeW || changeH))
				{
					m(state);
				}
			}
	}

	private boolean x(){
		// True unless folding is on and the stored state is 1.
		return y(this.foldstate);
	}

	private boolean y(int state){
		// Any state other than 1, including 0, counts as expanded.
		boolean expandedState=true;
		if (d)
		switch (state){
			case 1:
				expandedState=false;
				break;
		}
		return expandedState;
	}

	/**
	 * Enables or disables folding for this group by creating or destroying the fold state button.
	 */
	private void z(boolean folded){
		// Enabling builds the button before d is set and then draws it for the current state with
		// D(). Disabling unfolds through A(2) while d is still true, then removes the button.
		if (folded){
			if (this.d==false){
				B();
				this.d=folded;
				D(foldstate);
			}
		} else {
			if (this.d==true){
				A(2);
				C();
				this.d=folded;
			}
		}
	}

	private boolean A(int state){

		// Always relocates the box being switched to by the folding anchor.
		return internalSetFoldState(state,true);

	}

	/**
	 * Internal API for implementation of folding operations. Relocates the group if requested,
	 * creates (state 1) or destroys (state 2) the folded representation and stores the new state.
	 * Returns false if the state did not change.
	 */
	protected boolean internalSetFoldState(int state,boolean adjustLocation){
		// With adjustLocation, the target state's box is placed by Anchor.computeLocation from the
		// folding anchor, the current box's location and size, and the target box's size. The
		// button is redrawn and the descriptor updated before foldstate is assigned, because
		// internalChangeInteractionDescriptor needs the old value.
		if (state==this.foldstate) return false;
	
		if (adjustLocation){
			boolean expanded=x();
			Coordinate coord = Anchor.computeLocation(e
					,expanded?boundingBox.getLocation():bboxFolded.getLocation()
					,expanded?boundingBox.getSize():bboxFolded.getSize()
					,expanded?bboxFolded.getSize():boundingBox.getSize()
				);
			// Only the box being switched to moves; the current box stays put.
			if (!expanded)
				boundingBox.setLocation(coord);
			else
				bboxFolded.setLocation(coord);
		
		}
		// State 1 creates the representation and state 2 removes it; any other value leaves it.
		switch (state){
			case 1:{
				internalCreateFoldedRepresentation();break;
			}
			
			case 2:
				internalDestroyFoldedRepresentation();break;
			
		}
		
		D(state);
		internalChangeInteractionDescriptor(this.foldstate,state);
		this.foldstate=state;

		return true;
	}

	/////////////////////////////////////////////////////////////////
	// FOLDING OPERATIONS
	/////////////////////////////////////////////////////////////////
	private void B(){
		try{
			// The button has its own 0..400 scale on both axes, matching the 0..400 shapes D()
			// draws, so they scale with the button's box. It is made non-resizable and added to k;
			// a parse failure leaves foldstatebutton null.
			foldstatebutton=new DefaultComposite(
				CoordinateSystemPool.parse(
					CoordinateSystemUtilities.getCanonicalDescription(
						/*x*/ScaleUtilities.getCanonicalDescription("Lin", 0.0, 400.0),
						/*y*/ScaleUtilities.getCanonicalDescription("Lin", 0.0, 400.0)
						)
					)
				);
			foldstatebutton.setResizable(false);
			h=new FoldstateButtonListener();
			foldstatebutton.addCompositeListener(h);
			k.add(foldstatebutton);
		}catch(CoordinateSystemParseException e){
			return;
		}
	}

	private void C(){
		// Removes the button from k, detaches the listener, empties it and clears both references.
		k.remove(foldstatebutton);
		foldstatebutton.removeCompositeListener(h);
		foldstatebutton.removeAllPrimitives();
		foldstatebutton=null;
		h=null;
	}

	private void D(int state){
		// Redraws the button: both states get a square with a horizontal middle line, and state 1
		// adds a vertical middle line. A failed stroke parse keeps the default stroke, and any
		// other state leaves the button empty.
		if (d){
			foldstatebutton.removeAllPrimitives();
			StrokeFormat sf=StrokeFormat.DEFAULT_STROKE_FORMAT;
			try{
				sf=FormatPool.parseStrokeFormat(StrokeFormat.getCanonicalDescription(0,1,0));
			}catch(Exception e){
				//that should ne happenin' as we know this is a valid stroke format
			}
			switch (state){
				case 1:
				case 2:
					{
					Rect2D rect=new Rect2D(0,0,400,400);
					foldstatebutton.addPrimitive(rect);
					Line2D line=new Line2D(0,200,400,200);
					line.setStroke(sf);
					foldstatebutton.addPrimitive(line);
					break;
				}
			}
			
			//the folded state additionally shows a vertical line
			switch (state){
				case 1:{
					Line2D line=new Line2D(200,0,200,400);
					line.setStroke(sf);
					foldstatebutton.addPrimitive(line);
					break;
				}
				
			}

			// Resizes the button for the state just drawn, so its scale follows the ratio of the
			// two boxes.
			internalAdjustFoldStateButtonSize(state);
		}
	}

	/** Moves the fold state button to its anchor position without changing its size.
	 */
	protected final void internalAdjustFoldStateButtonLocation(){
		if (foldstatebutton!=null){
			// The button is placed within the group's scale area, not its box: a scale of 0..400
			// gives an area at 0,0 of size 400 by 400.
			foldstatebutton.setLocation(Anchor.computeLocation(f
				,new Coordinate((int)Math.round(coordSystem.getScaleMinimum(0)),(int)Math.round(coordSystem.getScaleMinimum(1)))
	 			,new Size((int)Math.round(coordSystem.getScaleRange(0)),(int)Math.round(coordSystem.getScaleRange(1)))
	 			,foldstatebutton.getSize()
			));
		}
	}

	/** Scales the fold state button according to the given fold state. */
	protected void internalAdjustFoldStateButtonSize(int state){
		if(d)
			switch (state){
				case 1:
					// Folded: the scale is expanded size over folded size, so 1000x600 over
					// 200x100 gives 5.0 and 6.0. Expanded: 1.0 on both axes.
					internalAdjustFoldStateButtonSize(((double)boundingBox.getWidth())/bboxFolded.getWidth(),((double)boundingBox.getHeight())/bboxFolded.getHeight());
					return;
				case 2:
					internalAdjustFoldStateButtonSize(1.0,1.0);
					break;
			}
	}

	protected void internalAdjustFoldStateButtonSize(double scale_x,double scale_y){
		// Stores the scale for layoutFoldStateButton. The int extensions are multiplied in place
		// and truncated: 100 times 1.5 gives 150, and 101 times 1.5 gives 151.
		this.buttonScaleX=scale_x;this.buttonScaleY=scale_y;
		if (foldstatebutton!=null){
			Size sz=new Size(foldstatebuttonSize);
			sz.extensions[0]*=scale_x;sz.extensions[1]*=scale_y;
			Coordinate coord=Anchor.computeLocation(f
				,new Coordinate((int)Math.round(coordSystem.getScaleMinimum(0)),(int)Math.round(coordSystem.getScaleMinimum(1)))
	 			,new Size((int)Math.round(coordSystem.getScaleRange(0)),(int)Math.round(coordSystem.getScaleRange(1)))
	 			,sz
	 		);
			// The button is laid out at the anchor position with the scaled size.
			foldstatebutton.layout(coord.components[0],coord.components[1]
				,coord.components[0]+sz.extensions[0],coord.components[1]+sz.extensions[1]
			);
		}
	}

	protected void internalCreateFoldedRepresentation(){
		// Builds a new composite with a 0..400 scale and its events switched off. Without a folded
		// geometry it copies stroke and paint from the first primitive if that is a Rect2D. With a
		// folded geometry it applies it, the optional folded style, and the label texts.
		GeometryDescriptor gd=null;
		if (i!=null)
			gd=GeometryPool.get(i);
		try{
			DefaultComposite f;
			f=new DefaultComposite(
				CoordinateSystemPool.parse(
					CoordinateSystemUtilities.getCanonicalDescription(
						/*x*/ScaleUtilities.getCanonicalDescription("Lin", 0.0, 400.0),
						/*y*/ScaleUtilities.getCanonicalDescription("Lin", 0.0, 400.0)
						)
					)
				);
	
			f.disableAttributableEvents();
			// -1 sets every bit, so the representation raises no events at all.
			f.disableEvents(-1);
			if (gd==null){
				//We have no geometry, copy the first rectangle of this group
				if (primitives.size()>0){
					if (primitives.get(0) instanceof Rect2D){
						Rect2D r=(Rect2D)primitives.get(0);
						Rect2D rect=new Rect2D(0,0,400,400);
						rect.setStroke(r.getStroke());
						rect.setPaint(r.getPaint());
						f.addPrimitive(rect);
					}
				}
			}else{
				//Add the applied geometry
				try{
					f.applyGeometry(gd);
					StyleDescriptor s=null;
					if (j!=null){
						s=StylePool.get(j);
						if (s!=null)
							f.applyStyle(s);
					}
				}catch(GeometryNotSupportedException e){
				}catch(StyleNotApplicableException e){
				}
	
				//Traverse all primitives and put the text of matching names into the labels of the folded element
				{
					// Texts go from this group's labels to representation labels with the same
					// geometry name; only the first match receives the text.
					for (Primitive p : (List<Primitive>) primitives){
						if (p instanceof com.fensanix.graphics.primitive2D.Label2D){
							String name=getPrimitiveGeometryName(p);
							if (name!=null){
								Primitive p2;
								PrimitiveIterator it2=f.getPrimitiveIterator();
								while (it2.hasNext()){
									p2=it2.next();
									if (p2 instanceof Label2D
											&& name.equals(getPrimitiveGeometryName(p2))){
										((Label2D)p2).setText(
											((Label2D)p).getText());
										break;
									}
								}
							}
						}
					}
	
				}
			}
			f.setSelectable(false);
			// The scales are cast to int, which truncates: 399.7 becomes 399. The representation
			// covers the group's scale range.
			f.setBoundingBox((int)coordSystem.getScaleMinimum(0),(int)coordSystem.getScaleMaximum(0),(int)coordSystem.getScaleMinimum(1),(int)coordSystem.getScaleMaximum(1));
			
			foldedrepresentation=f;
		}catch(CoordinateSystemParseException e){
			
		}
		// The representation goes to the front of k, so b() draws it before the button.
		if (foldedrepresentation!=null){
			k.add(0,foldedrepresentation);
		}

	}

	protected void internalDestroyFoldedRepresentation(){
		// The overlay is removed from k and the reference cleared; nothing else references it
		// here.
		k.remove(foldedrepresentation);
		foldedrepresentation=null;
	}

    /**
     * Sets the right edge of the current state's box. A value left of the left edge swaps roles:
     * left 100 with value 40 gives left 40 and width 60, or the minimum. The expanded state
     * rescales x by the new over the old width, and the other box's left edge follows.
     */
    protected void internalSetRight(int rnValue)
    {
        BoundingBox target = boundingBox;
        BoundingBox supplementary = bboxFolded;
        boolean scaledState = true;
        if(d)
        {
            switch(foldstate)
            {
                case 1 : {
                    // folded
                    target = bboxFolded;
                    supplementary = boundingBox;
                    scaledState = false;
                    break;
                }
                default : break;
            }
        }
        int[] minimums = minimumsize.extensions;
        int lvLeftNew = Math.min(target.coordsX[0], rnValue);
        int lvWidthNew = Math.max(Math.max(target.coordsX[0], rnValue) - lvLeftNew, scaledState? minimums[0] : 1);
        if(scaledState)
        {
//          coordinate system adjustment
            double lvScaleFactorX = (1.);
            if(lvWidthNew != 0 && boundingBox.getWidth() != 0)
            {
                double lvBBoxWidthOld = boundingBox.getWidth();
                lvScaleFactorX = (double) lvWidthNew / lvBBoxWidthOld;
            }

            internalAdjustCoordinateSystem(lvScaleFactorX, 1.0d);
        }
//      bounding box adjustment
        target.coordsX[0] = lvLeftNew;
        target.coordsX[1] = lvLeftNew + lvWidthNew;
        supplementary.setLeft(lvLeftNew);
    }

    /**
     * Same rule for the bottom edge and the y scale.
     */
    protected void internalSetBottom(int rnValue)
    {
        BoundingBox target = boundingBox;
        BoundingBox supplementary = bboxFolded;
        boolean scaledState = true;
        if(d)
        {
            switch(foldstate)
            {
                case 1 : {
                    // folded
                    target = bboxFolded;
                    supplementary = boundingBox;
                    scaledState = false;
                    break;
                }
                default : break;
            }
        }
        int[] minimums = minimumsize.extensions;
        int lvTopNew = Math.min(target.coordsY[0], rnValue);
        int lvHeightNew = Math.max(Math.max(target.coordsY[0], rnValue) - lvTopNew, scaledState? minimums[1] : 1);

        if(scaledState)
        {
//          coordinate system adjustment
            double lvScaleFactorY = 1.;
            if(lvHeightNew != 0 && boundingBox.getHeight() != 0)
            {
                double lvBBoxHeightOld = boundingBox.getHeight();
                lvScaleFactorY = (double) lvHeightNew / lvBBoxHeightOld;
            }
            
            internalAdjustCoordinateSystem(1.0d, lvScaleFactorY);
        }

//      bounding box adjustment
        target.coordsY[0] = lvTopNew;
        target.coordsY[1] = lvTopNew + lvHeightNew;
        supplementary.setTop(lvTopNew);
    }

    final void internalAdjustCoordinateSystem(double sx, double sy)
    {
        // Keeps each scale minimum and multiplies the range: 0..400 with sx 1.5 becomes 0..600,
        // and 100..300 becomes 100..400.
        MutableCoordinateSystem msys = (MutableCoordinateSystem)  coordSystem;

        double sxlow = msys.getScaleMinimum(0);
        double sylow = msys.getScaleMinimum(1);

        msys.setScaleRange(0, sxlow, sxlow + msys.getScaleRange(0) * sx);
        msys.setScaleRange(1, sylow, sylow + msys.getScaleRange(1) * sy);
    }

    private final CompositeGroup thisGroup()
    {
        // Returns the group stored as info value 2 when there is one, so events and parent lookups
        // use it as the source.
        switch(infovalue_identifier)
        {
            case 2 : {
                if(infovalue instanceof CompositeGroup)
                    return (CompositeGroup) infovalue;
                else
                    return this;
            }
            default : {
                return this;
            }
        }
    }

    protected InteractionInfo internalCreateInteractionInfo(InteractionInfo ii, Transform2D context)
    {
        // Copies location, start, mouse, keys, hotspot and grid into a new info with the group
        // transform. It then enables and disables action bits from the three child flags, exactly
        // one of each pair: selection on, movement off, manipulation on gives 40 enabled and 16
        // disabled.
        InteractionInfo iiChild = new InteractionInfo(context, ii.getLocation(), ii.getLocationStart(), ii.getMouseInfo(), ii.getKeymask(), ii.getHotspot());
        iiChild.setRestrictionGrid(ii.getRestrictionGrid());
        // action flags: 8 = selection, 16 = movement, 32 = manipulation
        int storedDisabledActions =   (enabledChildSelection?0:8)
                         | (enabledChildMovement?0:16)
                         | (enabledChildManipulation?0:32);
        int storedEnabledActions =    (enabledChildSelection? 8:0)
                         | (enabledChildMovement? 16:0)
                         | (enabledChildManipulation? 32:0);
        iiChild.enableActions(storedEnabledActions);                        
        iiChild.disableActions(storedDisabledActions);
        // The 0x8000 state of the caller is passed on to the child info.
        if((ii.getMode() & 0x8000) != 0)
            iiChild.enableState(32768);
        return iiChild;
    }

    protected Transform2D internalCreateGroupContextTransform(Transform2D ctParent)
    {
        // Maps scale coordinates onto the box of the current state, then applies the group's own
        // transform and the parent context.
        CoordinateSystem responsibleCoordSystem = internalGetResponsibleCoordSystem();
        Transform2D ret = null;
        boolean scaledState = true;
        if(d)
        {
            switch(foldstate)
            {
                case 1 : {
                    ret = responsibleCoordSystem.getTransform2D(bboxFolded.coordsX[0], bboxFolded.coordsX[1], bboxFolded.coordsY[0], bboxFolded.coordsY[1]);
                    scaledState = false;
                    break;
                }
                default : break;
            }
        }
        if(scaledState)
            ret = responsibleCoordSystem.getTransform2D(boundingBox.coordsX[0], boundingBox.coordsX[1], boundingBox.coordsY[0], boundingBox.coordsY[1]);

        Transform2D pts = Transform2D.combine(this.transform, ret);
        return Transform2D.combine(pts, ctParent);
    }

    protected Transform2D internalCreateGroupContextTransform()
    {
        // Same as the one-argument form without a parent context.
        CoordinateSystem responsibleCoordSystem = internalGetResponsibleCoordSystem();
        Transform2D ret = null;
        boolean scaledState = true;
        if(d)
        {
            switch(foldstate)
            {
                case 1 : {
                    ret = responsibleCoordSystem.getTransform2D(bboxFolded.coordsX[0], bboxFolded.coordsX[1], bboxFolded.coordsY[0], bboxFolded.coordsY[1]);
                    scaledState = false;
                    break;
                }
                default : break;
            }
        }
        if(scaledState)
            ret = responsibleCoordSystem.getTransform2D(boundingBox.coordsX[0], boundingBox.coordsX[1], boundingBox.coordsY[0], boundingBox.coordsY[1]);

        return Transform2D.combine(this.transform, ret);
    }

    protected Transform2D internalCreateGroupContextTransformInverse()
    {
        // The inverse covers only the coordinate system mapping, without the group's own transform
        // or any parent.
        CoordinateSystem responsibleCoordSystem = internalGetResponsibleCoordSystem();
        Transform2D ret = null;
        boolean scaledState = true;
        if(d)
        {
            switch(foldstate)
            {
                case 1 : {
                    ret = responsibleCoordSystem.getTransform2D_inverse(bboxFolded.coordsX[0], bboxFolded.coordsX[1], bboxFolded.coordsY[0], bboxFolded.coordsY[1]);
                    scaledState = false;
                    break;
                }
                default : break;
            }
        }
        if(scaledState)
            ret = responsibleCoordSystem.getTransform2D_inverse(boundingBox.coordsX[0], boundingBox.coordsX[1], boundingBox.coordsY[0], boundingBox.coordsY[1]);
        return ret;
    }

    protected CoordinateSystem internalGetResponsibleCoordSystem()
    {
        // Overridable hook; the transform methods ask it for the system to use.
        return this.coordSystem;
    }

    final int getDrawflagsFromRoot()
    {
        // Walks up through groups to the first CompositeView and returns its active flags; any
        // other container type, or null, stops the walk with -1.
        int ret = -1;
        BaseCompositeContainer pivot = this;
        loop: while(true)
        {
            if(pivot instanceof CompositeView)
            {
                ret = ((CompositeView) pivot).getActiveDrawflags();
                break loop;
            }
            else if(pivot instanceof CompositeGroup)
            {
                pivot = ((CompositeGroup) pivot).getBaseCompositeContainer();
            }
            else
                break loop;
        }
        return ret;
    }

    private final void layoutFoldStateButton(Composite fsbutt, Transform2D foldStateTransform)
    {
        // Computes the button's target box in scale coordinates (foldstatebuttonSize times the
        // button scale, placed at the button anchor), maps it to device space, makes the size an
        // odd pixel count, maps it back and lays out the button. Any exception is swallowed and
        // leaves the button as it was.
        Size size = getFoldStateButtonSize();
        size.extensions[0] = (int) Math.round((double) size.extensions[0] * buttonScaleX);
        size.extensions[1] = (int) Math.round((double) size.extensions[1] * buttonScaleY);
        Coordinate loc = Anchor.computeLocation(f, new Coordinate((int) Math.round(coordSystem.getScaleMinimum(0)), (int) Math.round(coordSystem.getScaleMinimum(1))), new Size((int) Math.round(coordSystem.getScaleRange(0)), (int) Math.round(coordSystem.getScaleRange(1))), size);
        /* target boundary of the button */
        Boundary target = new Boundary(loc.components[0], loc.components[1], loc.components[0] + size.extensions[0], loc.components[1] + size.extensions[1]);
        // safeEquals compares the target and the transform with the values remembered from the
        // last layout; if both are equal, nothing is done.
        if(!Comparison.safeEquals(target, this.lastBoundary) || !Comparison.safeEquals(foldStateTransform, this.lastTransform))
        {
            /* remember the last layout */
            this.lastBoundary = new Boundary(target);
            this.lastTransform = foldStateTransform;
            
            try
            {
                /* compute transformation */
                Transform2D realignttf = new Transform2D(foldStateTransform);
                CompositeBBoxOperations.transform(realignttf, target);

                double[] newExtensions = new double []
                {
                    size.extensions[0], size.extensions[1], 0., 0.
                };
                realignttf.apply(newExtensions);

                // The extensions are mapped as a vector by subtracting the mapped origin (0,0),
                // then 1 is added to count pixels.
                int width = (int) Math.round(newExtensions[0] - newExtensions[2]) + 1;
                int height = (int) Math.round(newExtensions[1] - newExtensions[3]) + 1;
                // enforce odd size of target
                width += 1 - (width % 2);
                height += 1 - (height % 2);
                Boundary adjusted = new Boundary(target.left, target.top, target.left + (width - 1), target.top + (height - 1));

                /* transform boundary from composite cs to foldstatebutton cs */
                Transform2D ttf = new Transform2D(realignttf);
                ttf.invert();

                /* align anchor ! */
                int offsetWidth = adjusted.getWidth() - target.getWidth();
                int offsetHeight = adjusted.getHeight() - target.getHeight();
                switch(getFoldStateButtonAnchor().components[0])
                {
                    case 1	: adjusted.offset(-offsetWidth, 0);
                }
                switch(getFoldStateButtonAnchor().components[1])
                {
                    case 1	: adjusted.offset(0, -offsetHeight);
                }                    

                CompositeBBoxOperations.transform(ttf, adjusted);
                // After mapping back, the button is at least one unit wide and high.
                adjusted.right = Math.max(adjusted.right, adjusted.left + 1);
                adjusted.bottom = Math.max(adjusted.bottom, adjusted.top + 1);

                /* adjust button size */
                fsbutt.layout(adjusted.left, adjusted.top, adjusted.right, adjusted.bottom);
            }
            catch(Exception e)
            {
            }
        }
    }

    /**
     * Toggles the owner's fold state on any click whose button type is not 1.
     */
    private class FoldstateButtonListener extends CompositeAdapter
    {
        private final DefaultCompositeGroup owner;
        
        private FoldstateButtonListener()
        {
            this.owner = DefaultCompositeGroup.this;
        }
        
        public void mouseClick(BCMouseEvent evt)
        {
            if(evt.getMouseInfo().getButtonType() != 1)
                owner.toggleFoldState();
        }
    }

    /**
     * Refits the owner after a child changes, finishes a move or finishes a resize; each case can
     * be switched off by its flag. In this class processPostResize is never switched off.
     */
    private class ChildListener implements CompositeListener
    {
        private final DefaultCompositeGroup owner;
        
        boolean processChange = true;
        boolean processPostMove = true;
        boolean processPostResize = true;

        private ChildListener()
        {
            this.owner = DefaultCompositeGroup.this;
        }

        public void compositeChanged(ChangedEvent evt)
        {
            if(processChange)
            {
                owner.internalAdjustGeometryXX(true, true);
            }
        }

        public void compositePreMoving(MoveEvent me)
        {
        }
        public void compositeMoving(MoveEvent me)
        {
        }
        public void compositePostMoving(MoveEvent me)
        {
            if(processPostMove)
                owner.internalAdjustGeometryXX(true, true);
        }

        public void compositePreResizing(ResizeEvent re)
        {
        }
        public void compositeResizing(ResizeEvent re)
        {
        }
        public void compositePostResizing(ResizeEvent re)
        {
            if(processPostResize)
                owner.internalAdjustGeometryXX(true, true);
        }
        public void preSelect(BCSelectEvent be)
        {
        }
        public void postSelect(BCSelectEvent be)
        {
        }

        public void mouseEnter(BCMouseEvent me)
        {
        }
        public void mouseExit(BCMouseEvent me)
        {
        }
        public void mouseDown(BCMouseEvent me)
        {
        }
        public void mouseUp(BCMouseEvent me)
        {
        }
        public void mouseClick(BCMouseEvent me)
        {
        }
    }

    /**
     * Reacts only to size adjustments of a child group. The child's states are placed in the
     * owner's fields only for the duration of the refit, so w() and m() can include them, and they
     * are cleared in finally.
     */
    private class ChildGroupListener implements CompositeGroupListener
    {
        private final DefaultCompositeGroup owner;
        
        private ChildGroupListener()
        {
            this.owner = DefaultCompositeGroup.this;
        }

        public void groupAddedComposite(GroupAddCompositeEvent evt)
        {
        }
        public void groupAddedComposites(GroupAddCompositesEvent evt)
        {
        }
        public void groupRemovedComposite(GroupRemoveCompositeEvent evt)
        {
        }
        public void groupRemovedComposites(GroupRemoveCompositesEvent evt)
        {
        }
        public void groupSelectionChanged(GroupSelectionChangeEvent evt)
        {
        }
        public void groupCompositeOrderChanged(GroupCompositeOrderChangeEvent evt)
        {
        }
        public void groupSizeAdjusted(GroupSizeAdjustmentEvent evt)
        {
            try
            {
                owner.childgroupForState = evt.getCompositeGroup();
                owner.childgroupStateOld = evt.getStateOld();
                owner.childgroupStateCurrent = evt.getStateCurrent();
                
                owner.internalAdjustGeometryXX(true, true);
            }
            finally
            {
                owner.childgroupForState = null;
                owner.childgroupStateOld = null;
                owner.childgroupStateCurrent = null;
            }
        }

        public void groupFoldStatePreChange(GroupFoldStateChange evt)
        {
        }

        public void groupFoldStateChanged(GroupFoldStateChange evt)
        {
        }
    }
}
