/*
 * Keeps the composites of one drawing surface, draws them through a chain of transforms and routes
 * mouse, key and drag input to them. The list compositesAdded holds the top-level composites in
 * stored order; each one is registered with the view as its container, with both event mediators
 * and, when it is an InteractionProvider, with the interaction context.
 * internalCreateViewContextTransform combines the base, view, viewport, ruler inset and caller
 * transforms; draw uses it directly, and the interaction methods invert it to get
 * coordinate-system units. An interaction runs as preAction, startActionAt, repeated actAt,
 * stopActionAt and postAction, while a timer-driven CompositeMover scrolls the viewport as long as
 * the pointer stays in a margin. Changes reach observers through setChanged and notifyObservers
 * and reach listeners through typed events gated by eventMask, and the background paint follows
 * the mode mask through a sorted table of mode paints.
 */
package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.BaseCompositeIterator;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeBBoxOperations;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeInteractionConfiguration;
import com.fensanix.composite.CompositeInteractionHandler;
import com.fensanix.composite.CompositeLabel;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.CompositeViewGrid;
import com.fensanix.composite.CompositeViewOperations;
import com.fensanix.composite.CompositeViewRuler;
import com.fensanix.composite.DragRepresentationRegistry;
import com.fensanix.composite.HighlightRegistry;
import com.fensanix.composite.InteractionRegionCalculator;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemMetric;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.coordinate.DefaultMutableScaleLinear;
import com.fensanix.composite.coordinate.MutableCoordinateSystem;
import com.fensanix.composite.coordinate.MutableScale;
import com.fensanix.composite.event.CompositeEventMultiplexer;
import com.fensanix.composite.event.CompositeViewListener;
import com.fensanix.composite.event.EventMediatorAdapter;
import com.fensanix.composite.event.EventMediatorListener;
import com.fensanix.composite.event.VetoableCompositeViewListener;
import com.fensanix.composite.event.VetoableEventMediatorListener;
import com.fensanix.composite.event.group.GroupFoldStateChange;
import com.fensanix.composite.event.line.LineChangedEvent;
import com.fensanix.composite.event.single.ChangedEvent;
import com.fensanix.composite.event.view.ViewAddCompositeEvent;
import com.fensanix.composite.event.view.ViewAddCompositesEvent;
import com.fensanix.composite.event.view.ViewCompositeOrderChangeEvent;
import com.fensanix.composite.event.view.ViewModeChangeEvent;
import com.fensanix.composite.event.view.ViewParameterChangeEvent;
import com.fensanix.composite.event.view.ViewRemoveCompositeEvent;
import com.fensanix.composite.event.view.ViewRemoveCompositesEvent;
import com.fensanix.composite.event.view.ViewScrolledEvent;
import com.fensanix.composite.event.view.ViewSelectionChangeEvent;
import com.fensanix.composite.util.CompositeHierarchy;
import com.fensanix.composite.util.CompositeHierarchyIterator;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.composite.util.CompositeViewRegionUpdateInfo;
import com.fensanix.composite.util.RepaintManager;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.event.AttributableOnSetEvent;
import com.fensanix.generic.attribute.event.AttributableOnSetListener;
import com.fensanix.generic.command.Command;
import com.fensanix.generic.math.MathException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.Assert;
import com.fensanix.generic.util.DefaultObservable;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.generic.util.KeyStroke;
import com.fensanix.generic.util.Observable;
import com.fensanix.generic.util.Observer;
import com.fensanix.generic.util.Timer;
import com.fensanix.graphics.BBoxOperations;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.CoordinateOperations;
import com.fensanix.graphics.CursorRegistry;
import com.fensanix.graphics.FormatPool;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.View;
import com.fensanix.graphics.Viewport;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.interaction.BaseInteractable;
import com.fensanix.graphics.interaction.DefaultInteractionContext;
import com.fensanix.graphics.interaction.InteractionContext;
import com.fensanix.graphics.interaction.InteractionDescriptor;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionItem;
import com.fensanix.graphics.interaction.InteractionProvider;
import com.fensanix.graphics.interaction.InteractionRestriction;
import com.fensanix.graphics.interaction.InteractionRestrictionInfo;
import com.fensanix.graphics.interaction.MouseInfo;
import com.fensanix.graphics.render.Renderer;
import com.fensanix.graphics.render.RendererConfiguration;
import com.fensanix.graphics.render.RendererConfigurationUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * <code>CompositeView</code> implementation.
 * 
 * @see  com.fensanix.composite.CompositeView
 */
class DefaultCompositeView implements CompositeView {
    
    //========================================================================
    //
    // Instance data
    //
    //========================================================================
    
    RepaintManager rm;
    
    /**
     * Flags of the draw or print call in progress, as returned by getActiveDrawflags. The value is
     * 0 before the first draw and is set to -1 when each draw or print ends. It is also -1 while
     * indicators are drawn.
     */
    private int              activeDrawflags;
    
    /**
     * Bit mask of the enabled modes. The code treats 1 as selection mode, 2 as the mode in which
     * selected composites are acted on, and 8 as the select-box mode that is on during a
     * rubber-band selection. The initial 0x7 enables bits 1, 2 and 4.
     */
    private       int          modemask          = 0x7;
    
    /**
     * Outer pixel box of the view. getBaseTransform maps the reference coordinate system onto it,
     * the background is stretched to cover it, and draw clips to it while clipping is on.
     */
    protected     BoundingBox  boundingBox;
    
    /**
     * Current background paint. It is only written by setPaintInternal, so it is always the result
     * of getModePaint for the mode mask at the time of the last revalidation.
     */
    private       PaintFormat  paint;
    /**
     * True when the current paint has style -1, or when it is transparent with a transparency
     * above 0. It is recomputed together with paint in setPaintInternal.
     */
    private       boolean      paintTransparent;
    
    /**
     * When true, draw narrows the device clip to the bounding box intersected with any clip
     * already set, and restores the old clip before the ruler is drawn.
     */
    protected     boolean      clippingEnabled;
    
    /**
     * Scroll margins in coordinate-system units. checkValueToViewport reports a side when the
     * pointer comes closer than its margin to that edge of the visible span. adjustViewport then
     * scrolls so that the point ends exactly this far inside the edge.
     */
    private       int          marginLeft        = 250;
    private       int          marginRight       = 250;
    private       int          marginTop         = 125;
    private       int          marginBottom      = 125;
    
    /**
     * Tag for infovalue. When it is 2, getEventSource returns infovalue cast to CompositeView, so
     * composites, indicators and events name that view instead of this one. Any other value keeps
     * this view as the source.
     */
    protected     int          infovalue_identifier;
    protected     Object       infovalue;
    
    // primitives
    protected     ArrayList    primitives;
    
    /** 
     * <code>BaseComposite</code> elements added to this
     * <code>CompositeView</code>.
     */
    protected     List         compositesAdded;
    
    /** 
     * List of indicators ( <code>BaseComposite</code> objects without
     * corresponding meaning). These are attached to the view, but can't 
     * existy standalone.
     */
    protected     List         indicators;
    
    /** 
     * <code>BaseComposite</code> elements dragged by this 
     * <code>CompositeView</code>.
     */
    protected     List         compositesDragged;
    
    /**
     * Holds the drag representation mode and hotspot read during interactions. Both constructors
     * create it fresh, so the copy constructor does not take these settings from the other view.
     */
    private final CompositeInteractionConfiguration interactionConfiguration;
    
    // private cursorregistry, highlightregistry, draghighlightregistry
    private final CursorRegistry               cursorRegistry;
    /**
     * Supplies interactionHighlight. The highlight is looked up by key in startActionAt each time
     * a fixed interaction begins.
     */
    private final HighlightRegistry            highlightRegistry;
    /**
     * Supplies interactionDragRepresentation, and in drag representation mode 3 also the shared
     * representative line drawn for each fixed line.
     */
    private final DragRepresentationRegistry    dragRepresentationRegistry;              
    
    /**
     * When true, an interaction acts on the snapshot in compositesFixedInteration, and highlights
     * and drag representations are drawn from the boxes and coordinates that actAt caches. Every
     * InteractionInfo built by this view then also carries state 32768.
     */
    private boolean fixingCompositesOnInteraction = false;
    
    /** 
     * <code>Composite</code> used as interaction-related highlight.
     */
    protected     Composite    interactionHighlight;
    
    /** 
     * <code>Composite</code> used as representation of dragged elements
     * during interaction.
     */
    protected     Composite    interactionDragRepresentation;
    
    /**
     * Selected composites fixed at the start of an interaction.
     */
    protected     List         compositesFixedInteration;
    
    /**
     * Top-level selected composites highlighted during a fixed interaction.
     */
    protected     List         compositesFixedHighlight;
    
    /**
     * Caches filled by actAt during a fixed interaction: bounding boxes for Composite entries and
     * coordinates for CompositeLine entries, keyed by the entries of compositesFixedHighlight.
     * drawFixedComposites maps the entries of group children through the group's hierarchy
     * transformation before using them. stopActionAt clears both maps when fixing is on.
     */
    protected     Map         compositesFixed2BBox;
    protected     Map         compositesFixed2Coordinates;
    
    /**
     * Created in init once the coordinate systems are set. Its attribute changes are forwarded as
     * parameter-change events of type 8, and getRulerTransform reads its size and visibility to
     * inset the content.
     */
    private DefaultCompositeViewRuler ruler;
    /**
     * Created in init. Its attribute changes become parameter-change events of type 4. Its
     * interaction restriction is attached to every InteractionInfo built here and validates drag
     * moves in dragAt.
     */
    private DefaultCompositeViewGrid  grid;
    
    /** 
     * Additional view transformation (translation, scaling, rotation).
     */
    protected     View         view;
    
    /** 
     * Viewport transformation (scroll position and scaling).
     */
    protected     Viewport     viewport;
    
    // interaction context
    protected     InteractionContext interactionContext;
    
    /**
     * Optional external handler that is called around each interaction step. Only one is held, so
     * registering a handler replaces the previous one, and null removes it.
     */
    private       CompositeInteractionHandler additionalInteractionHandler;
    
    /**
     * Hotspot placed in every InteractionInfo this view builds. It replaces whatever hotspot the
     * caller's info held.
     */
    private       int            interactionHotspot      = 1;
    
    /**
     * Measures the interaction region for actAt when regionTracking is on. It can be replaced
     * through registerInteractionRegionCalculator, which rejects null.
     */
    private       InteractionRegionCalculator interactionRegionCalculator;
    
    /**
     * Produces the ordered composite lists used for drawing, and also for hit testing, cursor
     * lookup, point selection and mouse events.
     */
    private       DefaultDrawingOrder      drawingOrder;
    
    /**
     * When true, actAt measures the interaction region before and after acting and sends their
     * union to observers as a CompositeViewRegionUpdateInfo.
     */
    private       boolean                  regionTracking            = false;         
    
    // coordinate system
    protected     MutableCoordinateSystem         coordSystem;
    /**
     * Derived only from the bounding box through the metric, starting at 0 on both axes.
     * coordSystem is this range widened to cover the content, and updateCoordinateSystem never
     * shrinks coordSystem below it.
     */
    protected     MutableCoordinateSystem         coordSystemReference;
    /**
     * Turns the bounding box's pixel width and height into coordinate-system extents, both at
     * construction and in updateScaleRanges.
     */
    protected     CoordinateSystemMetric   coordSystemMetric;
    
    // shortcuts/keystrokes
    private       List                     pressedKeysWithoutModifiers   = new ArrayList();
    
    /**
     * Held keys with their modifiers, with bit 0x10 cleared. Entries are kept without duplicates,
     * so clearPressedKeyCache releases each held key once.
     */
    private       List                     pressedKeysWithModifiers      = new ArrayList();
    
    /**
     * Commands run on key press, keyed by the stroke with its modifiers. Strokes marked for key
     * release are kept separately in keyReleaseCommands.
     */
    private       Map                      keyCommands                   = new HashMap();
    
    /**
     * Commands run by removePressedKey, keyed by the release form of the stroke.
     */
    private       Map                      keyReleaseCommands            = new HashMap();

    // auxiliary data
    private       Boundary                 selectionBox;
    
    // moving/scrolling support
    private           Timer         mouseTimer;
    /**
     * Non-null exactly while an auto-scroll timer runs. startMover is only reached when it is
     * null, and stopMover clears it together with the timer.
     */
    private transient CompositeMover compositeMover;
    /**
     * Passed to the timer when a mover starts: the start delay and the speed become its two timing
     * arguments. A mover that is already running keeps the values it started with.
     */
    private           int           autoScrollingSpeed            = 200;
    private           int           autoScrollingStartDelay       = 100;
    /**
     * Distance each accumulated scroll step shifts the pointer. For example, three ticks at the
     * left margin shift it by 3 × 10 = 30 units.
     */
    private           int           scrollOffsetMultiplier        = 10;
    
    // event mediations     
    private CompositeViewListener                     compositeViewListener;
    private VetoableCompositeViewListener             vetoableCompositeViewListener;
    /**
     * Given to every registered composite and sent every view event after compositeViewListener.
     * MediatorListener, attached in each constructor, learns through it about composite, line and
     * group fold-state changes.
     */
    private DefaultEventMediator              eventMediator;
    /**
     * Given to every registered composite through registerVetoableEventMediator, and taken away
     * again when the composite is unregistered.
     */
    private DefaultVetoableEventMediator      vetoableEventMediator;
    
    // all view events enabled
    private int eventMask              = 0x1ff;
    
    // observable support
    private       Observable                observable;
    
    /**
     * Set by actAt and cleared by stopActionAt. It gates the move cursor, the cursor cache and the
     * drawing of fixed composites.
     */
    private       boolean                  acting;
    private       boolean                  dragging;
    /**
     * Reset by dragStart and set by the first dragAt call outside every scroll margin.
     * Auto-scrolling during a drag therefore never starts before the pointer has been seen outside
     * the margins once.
     */
    private       boolean                  dragInteractionStarted;
    /**
     * Result of the latest actAt; preAction resets it to 0. drawFixedComposites draws drag
     * representations only for results 2, 3, 5 and 6.
     */
    private       int                      lastActionResult;
    /**
     * Cursor found on the first getCursorID call during an action, reused for the rest of that
     * action. A value of -1 means nothing is cached yet; startActionAt sets it to -1.
     */
    private       int                      cachedCursorId;
    
    /**
     * Background rules, each holding a mode, a mask and a canonical paint description.
     * setModePaint keeps them sorted with ModeBGInfComparator, so getModePaint can take the first
     * rule that matches.
     */
    private       Vector                   modePaints                    = new Vector();
    
    /**
     * Kept so that one listener instance serves both the grid and the ruler. It tells the two
     * apart by comparing the event source with getRuler().
     */
    private       AttributableOnSetListener attributeListener;
    
    /**
     * True between dropStart and dropStop. While it is set, actAt starts no auto-scrolling, and
     * neither startActionAt nor stopActionAt handle a select box.
     */
    private       boolean                  dropping                      = false;
    
    //========================================================================
    //
    // Constructors
    //
    //========================================================================
    
    DefaultCompositeView() {
        // Starts with an empty list. The given list is only iterated, never kept, so the view owns
        // its own list.
        this(new ArrayList());
    }
    
    /**
     * Builds the support objects and sets both coordinate systems to the metric's values for the
     * initial box. It then registers each given composite in list order. Registration happens
     * before init, because init's updateCoordinateSystem reads the content box of the registered
     * hierarchy, and the ruler and grid are built from this view. A composite listed twice is
     * added and registered twice.
     */
    DefaultCompositeView(List composites) {
        // Boundary
        boundingBox              = new BoundingBox(0,0,800,600);
        
        // create support objects (registries, observable, coordsystems
        interactionConfiguration = new CompositeInteractionConfiguration();
        cursorRegistry           = new com.fensanix.graphics.CursorRegistry();
        dragRepresentationRegistry     = new com.fensanix.composite.DragRepresentationRegistry();
        highlightRegistry        = new com.fensanix.composite.HighlightRegistry();
        observable               = new DefaultObservable();
        eventMediator            = new DefaultEventMediator();
        // Lets content changes reported through the mediator recompute the coordinate system and
        // notify observers.
        eventMediator.addMediatorListener(new MediatorListener());
        vetoableEventMediator    = new DefaultVetoableEventMediator();                                       
        coordSystemMetric        = CoordinateSystemMetric.SOLE_CSMETRIC;
        // Both systems start at 0 and span the metric's values for the box. coordSystemReference
        // keeps this span, and updateCoordinateSystem never lets coordSystem shrink below it.
        double[] scalingValues   = coordSystemMetric.computeCoordinateSystemValues(boundingBox.getWidth(),
                                                                                  boundingBox.getHeight());
        coordSystem              =  new MutableCoordinateSystem(
                                      new DefaultMutableScaleLinear(0.,scalingValues[0]),
                                      new DefaultMutableScaleLinear(0.,scalingValues[1])
                                   );
        coordSystemReference     =  new MutableCoordinateSystem(
                                      new DefaultMutableScaleLinear(0.,scalingValues[0]),
                                      new DefaultMutableScaleLinear(0.,scalingValues[1])
                                    );
        // misc
        clippingEnabled          = true;
        viewport                 = new Viewport(1);  
        view                     = new View();
        indicators               = new ArrayList();
        compositesDragged        = new ArrayList();
        compositesFixedInteration = new ArrayList();
        compositesFixedHighlight = new ArrayList();
        compositesFixed2BBox      = new HashMap();
        compositesFixed2Coordinates = new HashMap();
        drawingOrder             = new DefaultDrawingOrder();
        interactionContext       = new DefaultInteractionContext();
        // Replaceable later through registerInteractionRegionCalculator. Only actAt uses it, and
        // only while regionTracking is on.
        interactionRegionCalculator = new DefaultInteractionRegionCalculator(this);
        
        primitives               = new ArrayList();
        
        // create view
        compositesAdded          = new ArrayList(composites.size());
        
        for (Iterator iterator = composites.iterator(); iterator.hasNext(); ) {
            BaseComposite baseComposite = (BaseComposite)iterator.next();
            
            onCompositeAdded(baseComposite);
            compositesAdded.add(baseComposite);
            registerComposite(baseComposite);
        }
        
        // init
        init();
    }
    
    //========================================================================
    //
    // Constructors
    //
    //========================================================================
    
    DefaultCompositeView(CompositeView view2) {
        
        // create basic and support objects
        setPaint(view2.getPaint());
        // Builds an independent view from view2. Registries and composites are deep copies, the
        // coordinate systems are copied through CoordinateSystemUtilities, and viewport and view
        // settings are read back through the public value arrays. Observers are shared with view2,
        // while listeners, primitives and indicators start empty. The mode paints hold only
        // view2's current paint, stored above under this view's initial mask 0x7, plus the white
        // fallback added by init.
        interactionConfiguration   = new CompositeInteractionConfiguration();
        cursorRegistry             = view2.getCursorRegistry().deepCopy();
        dragRepresentationRegistry      = view2.getDragRepresentationRegistry().deepCopy();
        highlightRegistry          = view2.getHighlightRegistry().deepCopy();
        eventMediator              = new DefaultEventMediator();
        eventMediator.addMediatorListener(new MediatorListener());
        vetoableEventMediator      = new DefaultVetoableEventMediator();
        viewport                   = new Viewport(1);
        // getViewportValues returns the negated translation, so the values are negated again here.
        // A view2 left position of 150 becomes a translation of -150.
        double[] viewportCoordinates = view2.getViewportValues();
        viewport                   .setTranslationX(-viewportCoordinates[0]);
        viewport                   .setTranslationY(-viewportCoordinates[1]);
        viewport                   .setScaleX(viewportCoordinates[2]);
        viewport                   .setScaleY(viewportCoordinates[3]);
        view                       = new View();
        double[] viewCoordinates   = view2.getViewValues();
        view                       .setTranslateX(viewCoordinates[0]);
        view                       .setTranslateY(viewCoordinates[1]);
        view                       .setScaleX(viewCoordinates[2]);
        view                       .setScaleY(viewCoordinates[3]);
        this.coordSystem           = (MutableCoordinateSystem)CoordinateSystemUtilities.copy(view2.getCoordinateSystem());
        coordSystemReference       = (MutableCoordinateSystem)CoordinateSystemUtilities.copy(view2.getReferenceCoordinateSystem());
        coordSystemMetric          = CoordinateSystemMetric.SOLE_CSMETRIC;
        // The box is copied and later passed to setBoundingBox, so the reference system is derived
        // again from it through updateScaleRanges.
        this.boundingBox           = new BoundingBox(view2.getBoundingBox());
        this.clippingEnabled       = view2.getClippingEnabled();
        this.drawingOrder          = new DefaultDrawingOrder();
        interactionContext         = new DefaultInteractionContext();
        interactionRegionCalculator= new DefaultInteractionRegionCalculator(this);
        // The event mask is copied, so any event kind disabled on view2 stays disabled here.
        this.eventMask             = view2.getEventmask();
        indicators                 = new ArrayList();
        compositesDragged          = new ArrayList();
        compositesFixedInteration  = new ArrayList();
        compositesFixedHighlight   = new ArrayList();
        compositesFixed2BBox       = new HashMap();
        compositesFixed2Coordinates = new HashMap();
        primitives                 = new ArrayList();
        observable                 = new DefaultObservable();
        
        // composites
        compositesAdded            = new ArrayList(view2.getCompositeCount());
        
        // Only CompositeLine and Composite entries are copied, each through deepCopy, with lines
        // tested first. Entries of any other BaseComposite kind are dropped from the copy.
        for (BaseCompositeIterator baseCompositeIterator = view2.getCompositeIterator(); baseCompositeIterator.hasNext(); ) {
            BaseComposite baseComposite = baseCompositeIterator.next();
            
            if (baseComposite instanceof CompositeLine) {
                CompositeLine compositeLineOld   = (CompositeLine)baseComposite;
                CompositeLine compositeLineNew   = compositeLineOld.deepCopy();
                
                onCompositeAdded(compositeLineNew);
                compositesAdded.add(compositeLineNew);
                registerComposite(compositeLineNew);
            }else if(baseComposite instanceof Composite){                               
                Composite compositeNew = ((Composite)baseComposite).deepCopy();
                
                onCompositeAdded(compositeNew);
                compositesAdded.add(compositeNew);
                registerComposite(compositeNew);
            }
        }
        
        // observers
        for (Iterator i = view2.getObservers().iterator(); i.hasNext(); ) {
            // These are the same observer objects that view2 notifies, so from now on they watch
            // both views.
            observable.addObserver((Observer)i.next());
        }
        
        // boundingbox and so on
        setBoundingBox(boundingBox.coordsX[0], 
                       boundingBox.coordsX[1], 
                       boundingBox.coordsY[0], 
                       boundingBox.coordsY[1]);
        
        // init
        init();
    }
    
    //========================================================================
    //
    // Init
    //
    //========================================================================
    
    private final void init() {
        // Widens coordSystem to the registered content before the ruler and grid are built from
        // this view.
        updateCoordinateSystem();
        
        ruler = new DefaultCompositeViewRuler(this);
        grid  = new DefaultCompositeViewGrid(this);
        
        attributeListener = new AttributableOnSetListener() {
            // Forwards attribute changes of the grid and ruler as parameter-change events: type 8
            // when the source is the ruler, 4 otherwise.
            public void attributesChanged(AttributableOnSetEvent attributableOnSetEvent) {
                // 8: ruler state changed, 4: grid state changed
                fireParameterChanged(attributableOnSetEvent.getAttributableOnSet() == getRuler() ? 8 : 4);
            }};
        grid.addAttributableOnSetListener(attributeListener);
        ruler.addAttributableOnSetListener(attributeListener);
        
        initPaint();
    }
    
    private final void initPaint() {
        // Mode 0 with mask 0 matches every mode mask, since any value ANDed with 0 is 0.
        // ModeBGInfComparator sorts a zero mask last, so this white paint is the fallback when no
        // more specific rule matches.
        setModePaint(PaintFormat.DEFAULT_PAINT_FORMAT_WHITE, 0);
    }
    
    //========================================================================
    //
    // Repaint manager
    //
    //========================================================================
    
    public RepaintManager getRepaintManager() {
        // Null while disabled. The scroll mover invalidates it with 4 only when it is set.
        return this.rm;
    }
    
    public void setRepaintManager(RepaintManager rm) {
        this.rm = rm;
    }
    
    public void disableRepaintManager() {
        setRepaintManager(null);
    }
    
    public void enableRepaintManager() {
        // Each call creates a new RepaintManager for this view and replaces any previous one.
        setRepaintManager(new RepaintManager(this));
    }
    
    public boolean isRepaintManagerEnabled() {
        if(this.rm != null) return true;
        else            return false;
    }
    
    /**
     * Returns the current drawflags; is only called during the draw 
     * operation!
     * 
     * @return	drawflags
     */
    public int getActiveDrawflags() {
    	return this.activeDrawflags;
    }        
    
    //========================================================================
    //
    // Properties
    //
    //========================================================================
    
    /**
     * Returns PaintFormat instance, controlling the view's painting area 
     * and its rendering properties.
     * 
     * @return PaintFormat instance
     * 
     * @see #setPaint(PaintFormat paint)
     * @see com.fensanix.graphics.PaintFormat
     */
    public PaintFormat getPaint() {
        return this.paint;
    }            
    
    /**
     * Sets PaintFormat instance controlling the view's painting area 
     * and its rendering properties.
     * 
     * @param paint PaintFormat instance
     * 
     * @exception InvalidArgumentException if given paint is <null>
     * 
     * @see #getPaint()
     * @see com.fensanix.graphics.PaintFormat
     */
    public void setPaint(PaintFormat paint) {
        if (paint == null) {
            throw new InvalidArgumentException("can't set paint. reasong: given paint must not be <null>");
        }
        // Stores the paint under the current mode mask, with mode and mask both set to it, so the
        // rule matches while every currently enabled bit stays enabled. With mask 0x7, enabling 8
        // still matches (0xF & 0x7 = 0x7), but disabling 1 does not (0x6 & 0x7 = 0x6), and the
        // background then falls back to a less specific rule.
        setModePaint(paint, getModemask(), getModemask());        
    }
    
    //========================================================================
    //
    // Properties BoundingBox
    //
    //========================================================================
    
    /**
     * Returns view's bounding box (boundary).
     * <p>
     * Hint: The view's bounding box describes the (outer) size of the view 
     * in pixels. Unitless pixel coordinates are used.
     * 
     * @return bounding box
     * 
     * @see #setBoundingBox(int, int, int, int)
     */
    public Boundary getBoundingBox() {
        // Returns a new Boundary each time, so changing it does not affect the view;
        // setBoundingBox resizes it.
        Boundary boundary = new Boundary();
        
        boundary.left     = boundingBox.coordsX[0];
        boundary.top      = boundingBox.coordsY[0];
        boundary.right    = boundingBox.coordsX[1];
        boundary.bottom   = boundingBox.coordsY[1];
        
        return boundary;        
    }
    
    /**
     * Sets view's bounding box (boundary) and updates the coordinate
     * systems.
     * <p>
     * Hint: The view's bounding box describes the (outer) size of the view 
     * in pixels. Unitless pixel coordinates are used.
     * 
     * @param left left window position (upper-left corner)
     * @param right right window position (lower-right corner)
     * @param top top window position (upper-left corner)
     * @param bottom bottom window position (lower-right corner)
     * 
     * @see #getBoundingBox() 
     */
    public void setBoundingBox(int left, int right, int top, int bottom) {
        // Changes only the box and the scale ranges. No observer notification or event is sent,
        // and coordSystem is only widened here, never shrunk.
        boundingBox.coordsX[0] = left;
        boundingBox.coordsY[0] = top;
        boundingBox.coordsX[1] = right;
        boundingBox.coordsY[1] = bottom;
		
        updateScaleRanges();
    }
    
    /**
     * Unions the boxes of every path of the complete hierarchy, built with selector option 2, into
     * one box that starts from createMaxMinBBox. CompositeUtilities does the union for each path.
     */
    public BoundingBox computeCompositeBoundingBox() {
        // retrieve complete hierarchy
        CompositeHierarchy hierarchy = getCompleteHierarchy(2);
        
        // update boundingbox to bounding box content
        BoundingBox unionBox = BoundingBox.createMaxMinBBox();
        for (CompositeHierarchyIterator iteratorHierarchy = hierarchy.iterator(); iteratorHierarchy.hasNext(); ) {
            CompositeUtilities.computeUnionBoundingBox(iteratorHierarchy.next(), unionBox);
        }
        
        return unionBox;
    }
    
    /**
     * Same union as computeCompositeBoundingBox, returned as a Boundary of left, top, right and
     * bottom.
     */
    public Boundary getCompositeBoundingBox() {
        BoundingBox simpleBoundingBox = computeCompositeBoundingBox();
        return new Boundary(simpleBoundingBox.coordsX[0],
                            simpleBoundingBox.coordsY[0],
                            simpleBoundingBox.coordsX[1],
                            simpleBoundingBox.coordsY[1]);
    }
    
    //========================================================================
    //
    // Properties CoordinateSystem
    //
    //========================================================================
    
    /**
     * Returns current coordinate system. The coordinate system is updated 
     * whenever the bounding box of the view or its content changes.
     * <p>
     * Hint: The coordinate system is inherited by child nodes. In some 
     * applications it may be preferable to use a base coordinate system 
     * for drawing child nodes, other use-cases may require to use another 
     * coordinate system.
     * 
     * @return current coordinate system
     * 
     * @see #getReferenceCoordinateSystem()
     * @see #getCoordinateSystemMetric()     
     */
    public CoordinateSystem getCoordinateSystem() {
        // Returns the live mutable object, not a copy. Its ranges change whenever
        // updateCoordinateSystem or updateScaleRanges runs.
        return coordSystem;
    }
    
    /**
     * Returns current reference coordinate system. The reference coordinate
     * system is determined by the view's bounding box and is corresponding
     * metric. The reference coordinate system is updated whenever the
     * bounding box of the view changes. 
     * <p>
     * Hint: In some applications it may be preferable to use the reference
     * coordinate system (e.g., insets given in pixels).
     * 
     * @return current reference coordinate system
     * 
     * @see #getCoordinateSystem()
     * @see #getCoordinateSystemMetric()
     */
    public CoordinateSystem getReferenceCoordinateSystem() {
        return coordSystemReference;
    }
    
    /**
     * Returns current coordinate system metric used for updating the view's 
     * coordinate systems.
     * 
     * @return current coordinate system metric
     * 
     * @see #getCoordinateSystem()
     * @see #getReferenceCoordinateSystem()
     */
    public CoordinateSystemMetric getCoordinateSystemMetric() {
        return coordSystemMetric;
    }
    
    /**
     * Returns copy of selection box or <null> if no selection box is found.
     * @return selection box
     */
    public Boundary internalGetSelectionBox() {
        // The box exists only between startActionAt and stopActionAt of a select-box interaction,
        // or until selection mode is disabled. Its values are coordinate-system units and need not
        // be normalized, since right and bottom follow the pointer.
        if (selectionBox == null) {
            return null;
        }
        return new Boundary(selectionBox);
    }
    
    /**
     * Clears selection box.
     */
    public void internalClearSelectionBox() {
        selectionBox = null;
    }
    
    /**
     * Returns <code>int[]</code> containing the horizontal scrollbar values:
     * <p>Array description:
     * <ol type="1" start="0">
     *   <li>minimum (minimum value of scrollbar)</li>
     *   <li>maximum (maximum value of the scrollbar)</li>
     *   <li>value (current position of scrollbar's thumb)</li>
     *   <li>extend ("size" of viewable area)</li>
     * </ol>
     * 
     * @return <code>int[4]</code> array with horizontal scrollbar values
     * 
     * @see #getVerticalScrollbarValues()
     */
    public int[] getHorizontalScrollbarValues() {
        double scaleX = getScaleX();
        
        // Scrollbar values are the coordinate-system range in view-scaled units. The thumb
        // position is the viewport translation, negated and scaled. The extent is the reference
        // range divided by the viewport scale.
        double min = coordSystem.getScaleMinimum(0)*scaleX;
        double max = min + coordSystem.getScaleRange(0)*scaleX;
        
        // For example, with a coordinate range of 0 to 1000, view scale 2, viewport translation
        // -100 and viewport scale 2, and a reference range of 800, the values are minimum 0,
        // maximum 2000, value 200 and extent 400.
        int[] values = new int[4];
        
        values[0] = (int)Math.round(min);
        values[1] = (int)Math.round(max);
        values[2] = (int)Math.round(-viewport.getTranslationX()*scaleX);
        values[3] = (int)Math.round(coordSystemReference.getScaleRange(0)/viewport.getScaleX());
            
        return values;
    }
    
    /**
     * Returns <code>int[]</code> containing the vertical scrollbar values:
     * <p>Array description:
     * <ol type="1" start="0">
     *   <li>minimum (minimum value of scrollbar)</li>
     *   <li>maximum (maximum value of the scrollbar)</li>
     *   <li>value (current position of scrollbar's thumb)</li>
     *   <li>extend ("size" of viewable area)</li>
     * </ol>
     * 
     * @return <code>int[4]</code> array with vertical scroll values
     * 
     * @see #getHorizontalScrollbarValues()
     */
    public int[] getVerticalScrollbarValues() {
        // Same computation as the horizontal values, on axis 1, with view scale y and the
        // viewport's y translation and scale.
        double scaleY = getScaleY();
        
        double min = coordSystem.getScaleMinimum(1)*scaleY;
        double max = min + coordSystem.getScaleRange(1)*scaleY;
        
        int[] values = new int[4];
        
        values[0] = (int)Math.round(min);
        values[1] = (int)Math.round(max);
        values[2] = (int)Math.round(-viewport.getTranslationY()*scaleY);
        values[3] = (int)Math.round(coordSystemReference.getScaleRange(1)/viewport.getScaleY());
        
        return values;
    }
    
    /**
     * Returns double array containing the viewport's scaling and translation
     * settings. The double positions correspond to the following indices:
     * <ol type="1" start="0">
     * <li>X-position (left)</li>
     * <li>Y-position (top)</li>
     * <li>X-scaling</li>
     * <li>Y-scaling</li>
     * </ol>
     * @return viewport values
     * @see #setViewportValues(double[])
     */
    public double[] getViewportValues() {
        // The positions are the negated viewport translation, so a translation of -150 reads as a
        // left position of 150. The scales are returned unchanged.
        double[] values = new double[4];
        
        values[0] = -viewport.getTranslationX();
        values[1] = -viewport.getTranslationY();
        values[2] = viewport.getScaleX();
        values[3] = viewport.getScaleY();
        
        return values;
    }
    
    /**
     * Sets the double array containing the viewport's scaling and translation
     * settings. The double positions correspond to the following indices:
     * <ol type="1" start="0">
     * <li>X-position (left)</li>
     * <li>Y-position (top)</li>
     * <li>X-scaling</li>
     * <li>Y-scaling</li>
     * </ol>
     * 
     * @param values <code>double[]</code> containing the viewport settings
     * @see #getViewportValues()
     */
    public void setViewportValues(double[] values) {
        // Applies all four values and recomputes the coordinate system from content and reference
        // range. It then fires a type-2 parameter change and notifies observers. Unlike
        // setViewValues, it reruns updateCoordinateSystem.
        if (values == null) {
            throw new InvalidArgumentException("given viewport values array must not be null");
        }
        
        setViewportFromValues(values);
        
        updateViewport();
        
        fireParameterChanged();
        
        setChanged();
        notifyObservers();
    }
    
    /**
     * Sets the angle of a further transformation in degrees. This value is
     * wrapped into a View object.
     * 
     * @param angle angle of further transformation in degrees
     */
    public void setRotation(double angle) {
        // Rotates about half of each coordinate-system range: with ranges 1000 and 600 the pivot
        // is (500, 300). Only the view changes; the coordinate system is not recomputed.
        view.setRotation(angle, (coordSystem.getScaleRange(0) * .5),
                                (coordSystem.getScaleRange(1) * .5));
        
        fireParameterChanged();
        
        setChanged();
        notifyObservers();
    }
    
    /**
     * Returns double array containing the view's scaling and translation
     * settings. The double positions correspond to the following indices:
     * <ol type="1" start="0">
     * <li>X-position (left)</li>
     * <li>Y-position (top)</li>
     * <li>X-scaling</li>
     * <li>Y-scaling</li>
     * </ol>
     * @return view values
     * @see #setViewValues(double[])
     */
    public double[] getViewValues() {
        double[] values = new double[4];
        
        values[0] = view.getTranslateX();
        values[1] = view.getTranslateY();
        values[2] = view.getScaleX();
        values[3] = view.getScaleY();
        
        return values;
    }
    
    /**
     * Sets the double array containing the view's scaling and translation
     * settings. The double positions correspond to the following indices:
     * <ol type="1" start="0">
     * <li>X-position (left)</li>
     * <li>Y-position (top)</li>
     * <li>X-scaling</li>
     * <li>Y-scaling</li>
     * </ol>
     * 
     * @param values <code>double[]</code> containing the view settings
     * @see #getViewValues()
     */
    public void setViewValues(double[] values) {
        // Changes only the additional view transform; the coordinate system and the viewport stay
        // as they are.
        if (values == null) {
            throw new InvalidArgumentException("given view values array must not be null");
        }
        
        setViewFromValues(values);
        
        fireParameterChanged();
        
        setChanged();
        notifyObservers();
    }
    
    /**
     * Sets viewport and view at once.
     * 
     * @param viewportValues double array containing the viewport's scaling 
     * and translation settings
     * @param viewValues <code>double[]</code> containing the view settings
     * 
     * @see #setViewportValues(double[])
     * @see #setViewValues(double[])
     */
    public void setViewportAndViewValues(double[] viewportValues, 
                                         double[] viewValues) {
        
        if (viewportValues == null) {
            throw new InvalidArgumentException("given viewport values array must not be null");
        }
        if (viewValues == null) {
            throw new InvalidArgumentException("given view values array must not be null");
        }
        
        // Both sets of values are applied before updateView, which recomputes the coordinate
        // system and notifies observers once. The parameter-change event and a second notification
        // follow.
        setViewportFromValues(viewportValues);
        setViewFromValues(viewValues);
        
        updateView();
        
        fireParameterChanged();
        
        setChanged();
        notifyObservers();
    }
    
    /**
     * Returns additional x scaling factor.
     * 
     * @return additional x scaling factor
     * 
     * @see #setScaleX(double)
     * @see #getScaleY()
     */
    public double getScaleX() {
        return view.getScaleX();
    }
    
    /**
     * Sets additional x scaling factor applied independently for 
     * better readability.
     * <p>
     * Hint: This property may be used to be able to apply a expanded 
     * view along one dimension.
     * 
     * @param scale additional x scaling factor
     * 
     * @see #getScaleX()
     * @see #setScaleY(double)
     */
    public void setScaleX(double scale) {
        // The scale enters the view transform, the scrollbar values, the scroll-margin checks,
        // getViewportCoordinates and the renderer's view_scale_x attribute during draw. The
        // coordinate system is not recomputed.
        view.setScaleX(scale);
        
        // fire notification
        fireParameterChanged();
        setChanged();
        notifyObservers();
    }
    
    /**
     * Returns additional y scaling factor. 
     * 
     * @return additional y scaling factor
     * 
     * @see #setScaleY(double)
     * @see #getScaleX()
     */
    public double getScaleY() {
        return view.getScaleY();
    }
    
    /**
     * Sets additional y scaling factor applied independently for 
     * better readability.
     * <p>
     * Hint: This property may be used to be able to apply a expanded 
     * view along one dimension.
     * 
     * @param scale additional y scaling factor
     * 
     * @see #getScaleY()
     * @see #setScaleX(double)
     */
    public void setScaleY(double scale) {
        // Same as setScaleX, on the y axis.
        view.setScaleY(scale);
        
        // fire notification
        fireParameterChanged();
        setChanged();
        notifyObservers();
    }
    
    //========================================================================
    //
    // Properties ModeMask
    //
    //========================================================================
    
    public int getModemask() {
        return modemask;
    }
    
    public boolean isModeEnabled(int mode) {
        // True when any bit of the argument is enabled, so isModeEnabled(0x3) holds with only mode
        // 1 on.
        if ((this.modemask & mode) != 0) {
            return true;
        }
        else {
            return false;
        }
    }
    
    public void enableMode(int enable) {
        // Bits are ORed in. The background is chosen again even when nothing changed, but a
        // mode-change event carrying the old mask is fired only when the mask actually changed.
        int oldMode = modemask;
        modemask |= enable;
        
        revalidateModePaint();
        
        if (oldMode != modemask) {
            fireModeChanged(oldMode);
        }
    }
    
    public void disableMode(int disable) {
        int oldMode = modemask;
        
        // remove active selections when disabling selection-mode (1)
        if ((oldMode & 1) != 0 && 
            (disable & 1) != 0) {
            // Selection-change events are switched off down the hierarchy while every composite is
            // unselected, then restored from the saved map, so leaving selection mode fires no
            // selection events. Any select box is dropped as well.
            Map map = CompositeViewOperations.recursiveEventDisable_SelectionChange(this);
            CompositeViewOperations.recursiveSelection(this, false);
            CompositeViewOperations.recursiveEventEnable_SelectionChange(this, map);
            
            selectionBox = null;
        }
        
        // disable mode
        modemask    &= ~disable;
        
        revalidateModePaint();
        
        if (oldMode != modemask) {
            fireModeChanged(oldMode);
        }
    }
    
    //========================================================================
    //
    // Property Clipping
    //
    //========================================================================
    
    /**
     * Returns current clipping property used during drawing.
     * 
     * @return current clipping property
     * 
     * @see #enableClipping(boolean)
     */
    public boolean getClippingEnabled() {
        // Only draw reads this value. Changing it sends no notification, so it takes effect at the
        // next draw.
        return clippingEnabled;
    }
 
    /**
     * Sets clipping property used during drawing.
     * 
     * @param enable clipping property
     * 
     * @see #getClippingEnabled()
     */
    public void enableClipping(boolean enable) {
        this.clippingEnabled = enable;
    }        
    
    //========================================================================
    //
    // Composite management
    //
    //========================================================================
    
    /**
     * Returns complete hierarchy of this <code>CompositeView</code>.
     * 
     * @param selectorModeOptions selector option flags
     * 
     * @return complete hierarchy
     */
    public CompositeHierarchy getCompleteHierarchy(int selectorModeOptions) {
        return CompositeHierarchyUtilities.buildCompleteHierarchy(this, selectorModeOptions);
    }
    
    /**
     * Returns <code>CompositeHierarchy</code> for selected
     * <code>BaseComposite</code> elements. The given options are 
     * currently ignored.
     * 
     * @param selectorModeOptions selector option flags
     * 
     * @return selection hierarchy
     */
    public CompositeHierarchy getSelectionHierarchy(int selectorModeOptions) {
        return CompositeHierarchyUtilities.findSelectionHierarchy(this);
    }
    
    public int getInfoValueIdentifier() {
        return infovalue_identifier;
    }
    
    public Object getInfoValue() {
        return infovalue;
    }
    
    public void setInfoValue(Object info) {
        // Uses identifier 1, which getEventSource does not treat specially, so this view stays the
        // event source.
        setInfoValue(1, info);
    }
    
    public void setInfoValue(int valueIdentifier, Object value) {
        // Setting identifier 2 with a CompositeView makes that view the container and event source
        // for composites registered afterwards. Composites that are already registered keep the
        // container they were given.
        infovalue_identifier = valueIdentifier;
        infovalue            = value;
    }
    
    //
    // Interaction configuration
    //
    
    public CompositeInteractionConfiguration getInteractionConfiguration() {
        return interactionConfiguration;
    }
    
    //
    // Interaction hotspot
    //
    
    public int getInteractionHotspot() {
        return interactionHotspot;
    }
    
    public void setInteractionHotspot(int hotspot) {
        // Takes effect for InteractionInfo objects built afterwards, including those built by
        // selectAll and by the scroll mover.
        this.interactionHotspot = hotspot;
    }
    
    //
    // Additional interaction handler
    //
    
    public void registerAdditionalInteractionHandler(CompositeInteractionHandler additionalInteractionHandler) {
        // Null removes the handler; every call site checks for null before calling it.
        this.additionalInteractionHandler = additionalInteractionHandler;
    }
    
    //
    // Primitive basic composites
    //
    
    /**
     * Adds the given <code>Primitive</code> object to the view. Primitives
     * provide basic graphics output, which doesn't have functionality.
     * 
     * @param primitive <code>Primitive</code> object to add
     */
    public void addPrimitive(Primitive primitive) {
        // Primitives are drawn beneath all composites when draw flag 2 is set, and take no part in
        // hit testing or selection. A primitive added twice is kept twice.
        primitives.add(primitive);
        setChanged();
        notifyObservers();
    }
    
    /**
     * Removes the given <code>Primitive</code> from the view.
     * 
     * @param primitive <code>Primitive</code> object to remove
     */                
    public void removePrimitive(Primitive primitive) {
        // Removes one occurrence only. Observers are notified even when nothing was removed.
        primitives.remove(primitive);
        setChanged();
        notifyObservers();
    }
    
    //
    // Add/Remove/Set/Get
    //
    
    /**
     * Returns the number of added <code>BaseComposite</code> objects.
     * 
     * @return number of added <code>BaseComposite</code> objects
     * 
     * @see #addComposite(BaseComposite)
     * @see #addComposites(List)
     * @see #removeComposite(BaseComposite)
     * @see #removeComposites(List)
     * @see #getCompositeIterator()
     * @see #setComposites(List)
     */
    public int getCompositeCount() {
        return compositesAdded.size();
    }
    
    /**
     * Adds the given <code>BaseComposite</code> to this 
     * <code>CompostiteView</code>. Notification mechanisms in terms of 
     * Observer/Observable are triggered.
     * 
     * @param baseComposite added <code>BaseComposite</code> object
     * 
     * @see #getCompositeCount()
     * @see #addComposites(List)
     * @see #removeComposite(BaseComposite)
     * @see #removeComposites(List)
     * @see #getCompositeIterator()
     * @see #setComposites(List)
     */
    public void addComposite(BaseComposite baseComposite) {
        // Unlike addComposites, there is no duplicate check, so adding a composite twice lists it
        // twice. The composite is listed and registered before observers hear of it, and the add
        // event comes last.
        onCompositeAdded(baseComposite);
        compositesAdded.add(baseComposite);
        registerComposite(baseComposite);
        setChanged();
        notifyObservers();
        
        fireViewAddedComposite(baseComposite);
    }
    
    /**
     * Removes the given <code>BaseComposite</code> from the 
     * <code>BaseCompositeContainer</code>. Notification mechanisms in terms 
     * of Observer/Observable are triggered.
     * 
     * @param baseComposite removed <code>BaseComposite</code> object
     * 
     * @see #getCompositeCount()
     * @see #addComposite(BaseComposite)
     * @see #addComposites(List)
     * @see #removeComposites(List)
     * @see #getCompositeIterator()
     * @see #setComposites(List)
     */
    public void removeComposite(BaseComposite baseComposite) {                
        // Unregistering deselects the composite, removes it from the interaction context and
        // clears its container and mediators. List.remove then drops only the first occurrence.
        // This method fires no selection-change event itself, unlike removeComposites.
        unregisterComposite(baseComposite);
        compositesAdded.remove(baseComposite);
        onCompositeRemoved(baseComposite);
        setChanged();
        notifyObservers();
        
        fireViewRemovedComposite(baseComposite);
    }
    
    /**
     * Adds the given collection of <code>BaseComposite</code> objects to
     * the <code>BaseCompositeContainer</code>. Notification mechanisms 
     * in terms of Observer/Observable are triggered. Duplicates are skipped.
     * 
     * @param addedComposites list of added <code>BaseComposite</code> objects
     * 
     * @see #getCompositeCount()
     * @see #addComposite(BaseComposite)
     * @see #removeComposite(BaseComposite)
     * @see #removeComposites(List)
     * @see #getCompositeIterator()
     * @see #setComposites(List)
     */
    public void addComposites(List addedComposites) {
        // eliminate duplicates
        List addedComponents = new ArrayList(addedComposites.size());
        
        for (Iterator iterator = addedComposites.iterator(); iterator.hasNext(); ) {
            BaseComposite composite = (BaseComposite)iterator.next();
            // Composites already in the view, or repeated within the argument, are skipped.
            if (!compositesAdded.contains(composite) && !addedComponents.contains(composite)) {
                addedComponents.add(composite); 
                onCompositeAdded(composite);
            }                        
        }
        
        // add all
        compositesAdded.addAll(addedComponents);
        // Registration runs only after all new composites are listed. One added-composites event
        // then carries only the new ones, in argument order, and it is sent even when nothing was
        // new.
        for (Iterator iterator = addedComponents.iterator(); iterator.hasNext(); ) {
            // register
            BaseComposite composite = (BaseComposite)iterator.next(); 
            registerComposite(composite);
        }
        setChanged();
        notifyObservers();
        internalFireCompositesAddedEvent(addedComponents);
    }
    
    /**
     * Removes the given list of <code>BaseComposite</code> objects from the
     * <code>BaseCompositeContainer</code>. Notification mechanisms 
     * in terms of Observer/Observable are triggered. Whenever events are 
     * enabled, a removed-composites event will be triggered.
     * 
     * @param removedComposites list of removed <code>BaseComposite</code> 
     * objects
     * 
     * @see #getCompositeCount()
     * @see #addComposite(BaseComposite)
     * @see #addComposites(List)
     * @see #removeComposite(BaseComposite)
     * @see #getCompositeIterator()
     * @see #setComposites(List)
     */
    public void removeComposites(List removedComposites) {
        // Selection-change events (bit 0x10) are masked while composites are unregistered, which
        // deselects them. If the bit was on before, it is restored, and one event compares the
        // selection saved here with the result. The removed-composites event is sent even when
        // nothing matched, carrying an empty list.
        List selection = null;
        
        // 16: selection change events
        boolean selectionEventEnabled = areEventsEnabled(16);
        
        if (selectionEventEnabled) {
            selection = getSelection();
            disableEvents(16);
        }
        
        // eliminate duplicates
        List removedComponents = new ArrayList(removedComposites.size());
        
        for (Iterator iterator = removedComposites.iterator(); iterator.hasNext(); ) {
            BaseComposite composite = (BaseComposite)iterator.next();
            
            // Only composites actually present, each once, are unregistered and passed to
            // onCompositeRemoved. removeAll below also ignores foreign entries.
            if (compositesAdded.contains(composite) && !removedComponents.contains(composite)) {
                unregisterComposite(composite);
                removedComponents.add(composite);
            }
        }
        
        // remove all
        compositesAdded.removeAll(removedComposites);
        
        for (Iterator iterator = removedComponents.iterator(); iterator.hasNext(); ) {
            BaseComposite composite = (BaseComposite)iterator.next();
            
            onCompositeRemoved(composite);
        }
        
        setChanged();
        notifyObservers();
        
        if (selectionEventEnabled) {
            enableEvents(16);
            internalFireSelectionChangeEvent(selection);
        }        
        
        // The removal event carries only the composites that were actually removed.
        internalFireCompositesRemovedEvent(removedComponents);
    }
    
    /**
     * Makes the argument the new content. Composites missing from it are unregistered, new ones
     * are registered, and the stored list is replaced in argument order when anything changed.
     * Events follow in the order: removed, added, order changed, and finally one selection change
     * if selection events were enabled on entry. Each of the first three is sent only when its
     * list is non-empty.
     */
    public void setComposites(List composites) {
        List selection = null;
        
        // 16: selection change events
        boolean selectionEventEnabled = areEventsEnabled(16);
        
        if (selectionEventEnabled) {
            selection = getSelection();
            disableEvents(16);
        }
        
        // create map of given composites, maintaining index and predecessor
        Map compID2IndexSuccessorMap     = new HashMap();
        BaseComposite predecessorComposite = null;
        int           index              = 0;
        
        List addedComposites = new ArrayList();                        
        
        for (Iterator i = composites.iterator(); i.hasNext(); ) {
            BaseComposite composite = (BaseComposite)i.next();
            
            // Each given composite maps to its index in the argument and to the composite before
            // it there, null for the first. For a composite listed twice, the later occurrence
            // overwrites the earlier entry.
            compID2IndexSuccessorMap.put(composite, new Object[] {
                new Integer(index),
                predecessorComposite
            });
            
            predecessorComposite  = composite;
            index++;
        }
        
        /* 
         * check removed composites and check for composites 
         * to be removed
         */
        List removedComposites = new ArrayList();
        
        boolean orderingChanged         = false;
        List    composites2Reorder       = new ArrayList(composites.size());
        Map     reorder2Predecessor      = new HashMap(composites.size());
        Map     reorder2ElementAfterThis = new HashMap(composites.size());
        
        BaseComposite previousComposite = null;
        int           currentIndex      = 0;
        
        // Walks the current list, with currentIndex counting every current entry, removed ones
        // included. A kept composite counts as reordered when its new index differs from its
        // current one and the composite before it now is not its new predecessor. For current [A,
        // B, C] and argument [B, A, C], A and B are reordered and C is not.
        for (Iterator i = compositesAdded.iterator(); i.hasNext(); ) {
            BaseComposite composite = (BaseComposite)i.next();
            
            Object[]    objects = (Object[])compID2IndexSuccessorMap.get(composite);
            if (objects == null) {
                // removed composite
                removedComposites.add(composite);
                
                unregisterComposite(composite);                
                onCompositeRemoved(composite);                                
            }else {
                Integer     index1 = ((Integer)objects[0]);
                
                if (index1.intValue() != currentIndex && previousComposite != objects[1]) {
                    composites2Reorder.add(composite);
                    // reorder2Predecessor keeps the composite before this one in the current list,
                    // and reorder2ElementAfterThis the one before it in the argument. Both maps go
                    // into the order-change event.
                    reorder2Predecessor.put(composite, previousComposite);
                    reorder2ElementAfterThis.put(composite, objects[1]);
                    orderingChanged = true;
                }
            }    
            
            // shift
            previousComposite = composite;
            currentIndex++;
        }
        
        // check additional composites
        Set addedCompositeSet = compID2IndexSuccessorMap.keySet();
        // Every composite of the argument not yet listed is registered here. Any addition marks
        // the ordering as changed, so the list is rebuilt below.
        for (Iterator iterator = addedCompositeSet.iterator(); iterator.hasNext(); ) {
            BaseComposite composite = (BaseComposite)iterator.next();
            
            if (!compositesAdded.contains(composite)) {                                    
                addedComposites.add(composite);                                   
                onCompositeAdded(composite);               
                registerComposite(composite);               
                orderingChanged = true;
            }            
        }

        // create new list of composites, substitute old list
        if (orderingChanged || removedComposites.size() > 0 || addedComposites.size() > 0) {
            compositesAdded.clear();
            // The new content is taken in the argument's order; duplicates in the argument are
            // kept once, as they were registered once.
            compositesAdded.addAll(new LinkedHashSet(composites));
            
            // Every label in the argument, whether new or kept, gets its current size adjustment
            // mode set again once the list has been rebuilt.
            Iterator addedCompositesIterator = addedCompositeSet.iterator();
            
            while (addedCompositesIterator.hasNext()) {
                Object iterateComposite = addedCompositesIterator.next();
                
                if (iterateComposite instanceof CompositeLabel) {
                    CompositeLabel label = (CompositeLabel)iterateComposite;
                    
                    label.setSizeAdjustmentMode(label.getSizeAdjustmentMode());
                }
            }
        }
        
        setChanged();
        notifyObservers();
        
        if (removedComposites.size() > 0) {
            internalFireCompositesRemovedEvent(removedComposites);
        }            
        
        if (addedComposites.size() > 0) {
            internalFireCompositesAddedEvent(addedComposites);
        }
        
        if (composites2Reorder.size() > 0) {
            fireCompositeOrderChanged(composites2Reorder, reorder2Predecessor, reorder2ElementAfterThis);
        }                
        
        if (selectionEventEnabled) {
            enableEvents(16);
            internalFireSelectionChangeEvent(selection);
        }  
    }
    
    /**
     * Removes all <code>BaseComposite</code> objects from the view.
     * 
     * @see #addComposite(BaseComposite)
     * @see #removeComposite(BaseComposite)
     * @see #addComposites(List)
     * @see #removeComposites(List)
     * @see #getCompositeIterator()
     * @see #getCompositeCount()
     * @see #setComposites(List)
     */
    public void removeAllComposites() {
        // The copy made first is what the removed event carries, because the stored list is
        // cleared before that event is fired.
        List composites = new ArrayList(compositesAdded);
        List selection = null;
        
        // 16: selection change events
        boolean selectionEventEnabled = areEventsEnabled(16);
        
        if (selectionEventEnabled) {
            selection = getSelection();
            disableEvents(16);
        }
        
        // Each composite is unregistered, and so deselected, while selection events are masked, as
        // in removeComposites.
        for (Iterator iterator = compositesAdded.iterator(); iterator.hasNext(); ) {
            BaseComposite composite = (BaseComposite)iterator.next();
            
            unregisterComposite(composite);
            onCompositeRemoved(composite);
        }
        
        compositesAdded.clear();
        setChanged();
        notifyObservers();
        
        if (selectionEventEnabled) {
            enableEvents(16);
            internalFireSelectionChangeEvent(selection);
        }
        
        internalFireCompositesRemovedEvent(composites);
    }
    
    /**
     * Returns an iterator traversing along the <code>BaseComposite</code> 
     * objects.
     * 
     * @return iterator over <code>BaseComposite</code> objects
     * 
     * @see #addComposite(BaseComposite)
     * @see #removeComposite(BaseComposite)
     * @see #addComposites(List)
     * @see #removeComposites(List)
     * @see #setComposites(List)
     * @see #getCompositeCount()
     */
    public BaseCompositeIterator getCompositeIterator() {
        // Iterates the live list in stored order, index 0 first, not a copy of it.
        return new DefaultBaseCompositeIterator(compositesAdded.iterator());
    }
    
    //
    // Indicators
    //
    
    public void addIndicator(BaseComposite baseComposite) {
        // Indicators get the event source as container but are not registered with the mediators
        // or the interaction context, so they are only drawn and never hit-tested or selected.
        // They are drawn above the composites under draw flag 0x800 unless the renderer suppresses
        // them.
        baseComposite.setBaseCompositeContainer(getEventSource());
        indicators.add(baseComposite);
        
        // notify observers
        setChanged();
        notifyObservers();
    }
    
    public void removeIndicator(BaseComposite baseComposite) {
        indicators.remove(baseComposite);
        
        // notify observers
        setChanged();
        notifyObservers();
    }
    
    public void addIndicators(List list) {
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            BaseComposite baseComposite = (BaseComposite)iterator.next();
            baseComposite.setBaseCompositeContainer(getEventSource());
            
        }
        // The whole list is appended, duplicates included.
        indicators.addAll(list);
        
        // notify observers
        setChanged();
        notifyObservers();
    }
    
    public void removeIndicators(List list) {
        indicators.removeAll(list);
        
        // notify observers
        setChanged();
        notifyObservers();
    }
    
    public void removeAllIndicators() {
        indicators.clear();
        
        // notify observers
        setChanged();
        notifyObservers();        
    }
    
    //
    // Layering order
    //
    
    /**
     * @param baseComposite
     */
    public void toFront(BaseComposite baseComposite) {
        // The composites are drawn from index 0 on, so the front is the end of the list.
        compositesAdded.remove(baseComposite);
        compositesAdded.add(baseComposite);
        
        setChanged();
        notifyObservers();                
    }
    
    /** 
     * @param baseComposite
     */
    public void toBack(BaseComposite baseComposite) {
        // Index 0 is drawn first, so moving the composite there puts it behind all others.
        // Registration is not touched.
        compositesAdded.remove(baseComposite);
        compositesAdded.add(0, baseComposite);
        
        setChanged();
        notifyObservers();
    }
    
    /**
     * Swaps the composite with the one drawn next above it.
     */
    public void moveForward(BaseComposite baseComposite) {
        // Has no effect when the composite is absent (index -1) or already last. In a list of
        // five, index 2 swaps with index 3.
        int index = compositesAdded.indexOf(baseComposite);
        if (index >= 0 && index < compositesAdded.size() - 1) {
            Collections.swap(compositesAdded, index, index + 1);
            
            setChanged();
            notifyObservers();
        }
    }
    
    /**
     * Swaps the composite with the one drawn next below it.
     */
    public void moveBackward(BaseComposite baseComposite) {
        // Has no effect when the composite is absent or already at index 0. Index 3 swaps with
        // index 2.
        int index = compositesAdded.indexOf(baseComposite);
        if (index > 0) {
            Collections.swap(compositesAdded, index, index - 1);
            
            setChanged();
            notifyObservers();
        }
    }
    
    //
    // Shortcut management
    //
    
    public boolean addPressedKey(KeyStroke keyStroke) {
        // Records the stroke in both held-key lists and runs an enabled press command bound to the
        // stroke with its modifiers; it returns true only when a command ran. A stroke already
        // held is not recorded twice, but its command still runs again on a repeated press.
        boolean actionPerformed = false;
        
        // with modifiers (left mouse button state 0x10 removed)
        KeyStroke keyStrokeWithModifiers = new KeyStroke(keyStroke.getChar(), 
                                                         keyStroke.getCode(), 
                                                         keyStroke.getModifiers() & ~0x10);
        if (!pressedKeysWithModifiers.contains(keyStrokeWithModifiers)) {
            pressedKeysWithModifiers.add(keyStrokeWithModifiers);
        }
        
        // without modifiers
        KeyStroke keyStrokeWithoutModifiers = new KeyStroke(keyStrokeWithModifiers.getChar(),
                                                            keyStrokeWithModifiers.getCode(), 
                                                            0);
        if (!pressedKeysWithoutModifiers.contains(keyStrokeWithoutModifiers)) {
            pressedKeysWithoutModifiers.add(keyStrokeWithoutModifiers);
        }
        
        // check command
        Command keyCommand;
        // The lookup uses the stroke with 0x10 cleared, so a press with that bit set finds the
        // same binding as one without it.
        if ((keyCommand = (Command)keyCommands.get(keyStrokeWithModifiers)) != null) {
            if (keyCommand.isEnabled()) {
                keyCommand.perform(null);
                actionPerformed = true;
            }
        }
        
        return actionPerformed;
    }
    
    /**
     * Builds the release form of the stroke, last argument true, with 0x10 cleared, and drops the
     * matching press form from the modifier list. It then runs an enabled release command bound to
     * the release form and drops the unmodified form. It returns true only when a command ran.
     */
    public boolean removePressedKey(KeyStroke keyStroke) {
        boolean actionPerformed = false;
        
        // removing release event
        KeyStroke keyStrokeRelease  = new KeyStroke(keyStroke.getChar(), 
                                                    keyStroke.getCode(), 
                                                    keyStroke.getModifiers() & ~0x10,
                                                    true);
        // remove with modifiers (the list holds the press form)
        pressedKeysWithModifiers.remove(new KeyStroke(keyStrokeRelease.getChar(), 
                                                      keyStrokeRelease.getCode(), 
                                                      keyStrokeRelease.getModifiers()));
        
        // check onRelease command
        Command keyCommand;
        if ((keyCommand = (Command)keyReleaseCommands.get(keyStrokeRelease)) != null) {
            if (keyCommand.isEnabled()) {
                keyCommand.perform(null);
                actionPerformed = true;
            }
        }
        
        // remove modifiers
        KeyStroke keyStrokeWithoutModifiers = new KeyStroke(keyStrokeRelease.getChar(), 
                                                            keyStrokeRelease.getCode(), 
                                                            0);
        pressedKeysWithoutModifiers.remove(keyStrokeWithoutModifiers);
        
        return actionPerformed;
    }
    
    public void clearPressedKeyCache() {
        // Walks backwards because each removePressedKey call removes the current entry from this
        // same list, and a forward walk would skip elements. Every held key is released in turn,
        // so enabled release commands run as if all keys were let go. The unmodified list is then
        // cleared in full.
        int i = pressedKeysWithModifiers.size() - 1;
        for (; i >= 0; i-- ) {
            KeyStroke keyStroke = (KeyStroke)pressedKeysWithModifiers.get(i);
            
            removePressedKey(new KeyStroke(keyStroke.getChar(), 
                                           keyStroke.getCode(), 
                                           keyStroke.getModifiers(),
                                           true));            
        }
        pressedKeysWithoutModifiers.clear();
    }
    
    public boolean isKeyPressed(KeyStroke keyStroke) {
        // Compares against the strokes stored with modifiers 0, so the argument needs modifiers 0
        // to match.
        return pressedKeysWithoutModifiers.contains(keyStroke);
    }
    
    
    /**
     * A later command for the same stroke replaces the earlier one. Strokes marked for release go
     * to the release map and run from removePressedKey; all others run from addPressedKey.
     */
    public void addKeyCommand(KeyStroke keyStroke, Command command) {
        if (command == null) {
            throw new IllegalArgumentException("Command parameter must not be null!"
                                               + " If you want to remove a key binding,"
                                               + " please use removeKeyCommand() instead.");
        }
        
        if (keyStroke.isOnKeyRelease()) {
            keyReleaseCommands.put(keyStroke, command);
        }
        else {
            keyCommands.put(keyStroke, command);
        }
    }
    

    public void removeKeyCommand(KeyStroke keyStroke) {
        if (keyStroke.isOnKeyRelease()) {
            keyReleaseCommands.remove(keyStroke);
        }
        else {
            keyCommands.remove(keyStroke);
        }
    }
    
    //
    // Drag proxy composites
    //
    
    public void addDragComposite(BaseComposite composite) {
        // Dragged composites are drawn on top under draw flag 0x400 and are not registered with
        // the view. dragAt restricts the last one added, and a dragging mover re-centres all of
        // them.
        compositesDragged.add(composite);
    }
    
    public void removeDragComposite(BaseComposite composite) {
        // Stops any running auto-scroll, even when other dragged composites remain.
        compositesDragged.remove(composite);
        stopMover();
    }
    
    //
    // Drag and drop
    //
    /**
     * Invoked at the start of a drag operation of composites added with 
     * <code>addDragComposite</code>.
     * 
     * @see #dropStart()
     * @see #dropStop()
     */
    
    public void dragStart() {                
        if (dragging) {
            // drag operation is already started
        }
        // dragInteractionStarted is reset, so dragAt will not start auto-scrolling until it has
        // seen a position outside the margins.
        dragging = true;
        dragInteractionStarted = false;
    }
    
    public void dragStop() {
        stopMover();
        dragging = false;
    }
    
    /**
     * Maps the pointer into coordinate-system units by inverting the view context transform, then
     * checks it against the scroll margins. In a margin after the drag has started, it starts a
     * dragging mover when mode 2 is on and the button type is 0. Leaving the margins while a mover
     * runs only stops it. Outside the margins with no mover, it marks the drag as started and
     * validates the last dragged composite against the grid restriction.
     */
    public void dragAt(InteractionInfo interactionInfo) {
        // create interaction info
        Transform2D transformContext    = internalCreateViewContextTransform(interactionInfo.getContextTransform());
        Coordinate  interactionLocation = interactionInfo.getLocation();
        double[] transformedCoordinate = new double[] {
            interactionLocation.components[0],
            interactionLocation.components[1]
        };         
            
        if (transformContext != null) {
            // extra arrangement: retrieving coordinate system transformation
            Transform2D transformBase = new Transform2D(transformContext);
            
            try {
                transformBase.invert();
            }catch (MathException mathException) {
                // must not be the case
            }
            transformBase.apply(transformedCoordinate);
        }  
        
        // check against the scroll margins (sides: 1 left, 2 right, 4 top, 8 bottom)
        int checkResult = checkValueToViewport(0, transformedCoordinate[0]) | checkValueToViewport(1, transformedCoordinate[1]);
        // Each axis reports at most one side, so 1 | 8 (lower left) is the largest mix per corner.
        // The flag is true whenever any side bit is set, the same as checkResult != 0.
        boolean insideScrollBoundary = (checkResult & 1) != 0 || (checkResult & 2)  != 0
                               || (checkResult & 4) != 0 || (checkResult & 8) != 0;
        
        if (compositeMover == null && (insideScrollBoundary) && dragInteractionStarted) {
            // start scroll mover, so a single item can be dragged outside of the boundary
            if (this.isModeEnabled(2) && interactionInfo.getMouseInfo().getButtonType() == 0) {
                // Location start and mouse info are null for a dragging mover, which does not act
                // through the interaction context but re-centres the dragged composites.
                startMover(interactionInfo.getLocation(), null, null, checkResult, true);
            }                              
        }else if(compositeMover != null && !insideScrollBoundary) {
            // scroll mover is still acting after mouse returned to viewport
              stopMover();
        }
        else if (!insideScrollBoundary) {
            // normal acting, not before next act cycle grid restrictions take place
            dragInteractionStarted = true;
            
            InteractionRestriction interactionRestriction = grid.getInteractionRestriction();
            
            // Expects at least one dragged composite. Only the last one added is restricted, and
            // only when it is a Composite.
            BaseComposite composite = (BaseComposite)compositesDragged.get(compositesDragged.size()-1);
            
            // restrict the move of the last dragged composite
            if (composite instanceof Composite) {
                interactionRestriction.validate(new InteractionRestrictionInfo(composite,
                                                                               composite.getMoveItem(),
                                                                               interactionInfo.getLocation(),
                                                                               transformContext,
                                                                               2));
            }                        
        }
    }
    
    /**
     * Invoked at the start of a drop operation.
     * 
     * @see #dropStop()
     * @see #dragStart()
     */
    public void dropStart() {
        if (dropping) {
            // drop operation is already started
        }
        dropping = true;
    }
    
    /**
     * Invoked after drag and drop actions.
     * 
     * @see #dropStart()
     * @see #dragStart()
     * @see #dragStop()
     */
    public void dropStop() {
        dropping = false;
    }
    
    public int getAutoScrollingStartDelay() {
        // Read only when a mover starts; a running mover keeps its timer.
        return autoScrollingStartDelay;
    }
    
    public void setAutoScrollingStartDelay(int autoScrollingStartDelay) {
        this.autoScrollingStartDelay = autoScrollingStartDelay;
    }
    
    public int getAutoScrollingSpeed() {
        return autoScrollingSpeed;
    }
    
    public void setAutoScrollingSpeed(int autoScrollingSpeed) {
        this.autoScrollingSpeed = autoScrollingSpeed;
    }
    
    //
    // Cursor
    //
    
    /**
     * Returns this <code>CursorRegistry</code>.
     * <p>
     * <em>Do not modify the content of this registry, beause this will
     * cause undefined behavior!</em>
     * 
     * @return this <code>CursorRegistry</code> 
     */
    public CursorRegistry getCursorRegistry() {
        return cursorRegistry;
    }
    
    //
    // Drag representative
    //
    
    /**
     * Returns this <code>DragRegistry</code>.
     * <p>
     * <em>Do not modify the content of this registry, beause this will
     * cause undefined behavior!</em>
     * 
     * @return this <code>DragRepresentationRegistry</code> 
     */
    public DragRepresentationRegistry getDragRepresentationRegistry() {
        return dragRepresentationRegistry;
    }
    
    /**
     * Returns whether composites are fixed during interaction.
     * 
     * @return <code>true</code> if composites are fixed during interaction
     */
    public final boolean isFixingCompositesOnInteraction() {
        return fixingCompositesOnInteraction;
    }
    
    
    /** Enables or disables fixing composites during interaction. */ 
    public final void enableFixingCompositesOnInteraction(boolean enable) {
        this.fixingCompositesOnInteraction = enable;
    }
    
    /**
     * Builds the two snapshots for a fixed interaction. compositesFixedInteration takes the
     * selected top-level composites and is appended to without clearing; stopActionAt empties it.
     * compositesFixedHighlight is rebuilt from the selection hierarchy with children eliminated,
     * so it holds the outermost selected composite of each path, nested ones included.
     */
    private void fixCompositesForInteraction() {
        // find selected ones
        Iterator iterator = compositesAdded.iterator();
        
        while (iterator.hasNext()) {
            BaseComposite baseComposite = (BaseComposite)iterator.next();
            
            if (baseComposite.isSelected()) {
                compositesFixedInteration.add(baseComposite);
            }
        }
        compositesFixedHighlight.clear();
        
        // find all selected hierarchies
        CompositeHierarchy hierarchy = getSelectionHierarchy(0);
        hierarchy.eliminateChildren();
        
        for (CompositeHierarchyIterator iteratorHierarchy = hierarchy.iterator(); iteratorHierarchy.hasNext(); ) {
            CompositeHierarchyPath compositeHierarchyPath = iteratorHierarchy.next();
            
            compositesFixedHighlight.add(compositeHierarchyPath.getLastPathComposite());
        }
    }
    
    //
    // Highlight
    //
    
    public HighlightRegistry getHighlightRegistry(){
        return this.highlightRegistry;
    }
    
    /** 
     * Returns the drag representation key for the current drag 
     * representation mode and selection.
     */
    private Object dragRepresentationKey() {
        // Mode 2 picks the multi key when more than one outermost selected path remains after
        // children are eliminated, such as two selected siblings, and the single key otherwise.
        // Mode 3 and every other mode use the single key.
        Object key = CompositeView.DRAGREPRESENTAION_KEY_MOVE_SINGLE;
        
        switch (interactionConfiguration.getDragRepresentationMode()) {
        case 2:
            CompositeHierarchy hierarchy = getSelectionHierarchy(0);
            hierarchy.eliminateChildren();
            
            if (hierarchy.size() > 1) {
                key = CompositeView.DRAGREPRESENTAION_KEY_MOVE_MULTI;
            }else {
                key = CompositeView.DRAGREPRESENTAION_KEY_MOVE_SINGLE;
            }
            
            break;
            
        case 3:
            key = CompositeView.DRAGREPRESENTAION_KEY_MOVE_SINGLE;
            
            break;
        }      
        
        return key;
    }
    
    private Object highlightKeyMove() {
        return CompositeView.HIGHLIGHT_KEY_MOVE;
    }
    
    public void internalSetHighlightKey(Object key) {
        // When the registry yields null, drawFixedComposites draws no highlights, and because
        // nothing was applied it draws no drag representation either.
        interactionHighlight = getHighlightRegistry().get(key);
    }
    
    public void internalSetDragRepresentationKey(Object key) {
        // The registry entry must be a Composite. Mode 3 reads a CompositeLine from the same
        // registry under a different key.
        interactionDragRepresentation = (Composite)getDragRepresentationRegistry().get(key);
    }   
    
    //
    // Events
    //
    
    public void enableEvents(int eventmask) {
        // Event bits: 1 single add, 2 multiple add, 4 single remove, 8 multiple remove, 0x10
        // selection change, 0x20 order change, 0x40 parameter change, 0x80 mode change, 0x100
        // scrolled. The initial 0x1ff sets all nine. The mask only gates sending, so events are
        // dropped, not queued, while their bit is off.
        eventMask |= eventmask;
    }
    
    public void disableEvents(int diseventmask) {
        eventMask &= ~diseventmask;
    }
    
    public int getEventmask() {
        return eventMask;
    }
    
    public boolean areEventsEnabled(int eventMask2) {
        // True when any of the given bits is on.
        if ((eventMask & eventMask2) != 0) {
            return true;
        }else {
            return false;    
        }
    }
    
    public void addCompositeViewListener(CompositeViewListener compositeViewListener2) {
        // Listeners are combined into one multiplexed reference, which each fire method calls
        // before the event mediator.
        compositeViewListener = 
            CompositeEventMultiplexer.multiplex(compositeViewListener, compositeViewListener2);
    }
    
    public void removeCompositeViewListener(CompositeViewListener compositeViewListener2) {
        compositeViewListener = 
            CompositeEventMultiplexer.unmultiplex(compositeViewListener, compositeViewListener2);
    }
    
    public void addVetoableCompositeViewListener(VetoableCompositeViewListener 
                                                 vetoableCompositeViewListener2) {
        vetoableCompositeViewListener = 
            CompositeEventMultiplexer.multiplex(vetoableCompositeViewListener, 
                                                vetoableCompositeViewListener2);
    }
    
    public void removeVetoableCompositeViewListener(VetoableCompositeViewListener 
                                                    vetoableCompositeViewListener2) {
        vetoableCompositeViewListener = 
            CompositeEventMultiplexer.unmultiplex(vetoableCompositeViewListener, 
                                                  vetoableCompositeViewListener2);
    }
    
    public void addEventMediatorListener(EventMediatorListener eventMediatorListener) {
        eventMediator.addMediatorListener(eventMediatorListener);
    }
    
    public void removeEventMediatorListener(EventMediatorListener eventMediatorListener) {
        eventMediator.removeMediatorListener(eventMediatorListener);
    }
    
    public void addVetoableEventMediatorListener(VetoableEventMediatorListener vetoableEventMediatorListener) {
        vetoableEventMediator.addMediatorListener(vetoableEventMediatorListener);
    }
    
    public void removeVetoableEventMediatorListener(VetoableEventMediatorListener vetoableEventMediatorListener) {
        vetoableEventMediator.removeMediatorListener(vetoableEventMediatorListener);
    }
    
    public void registerInteractionRegionCalculator(InteractionRegionCalculator interactionRegionCalculator) {
        // Null is rejected because actAt calls the calculator without a check whenever region
        // tracking is on.
        if (interactionRegionCalculator == null) {
            throw new InvalidArgumentException("InteractionRegionCalculator must not be 'null'");
        }
        
        this.interactionRegionCalculator = interactionRegionCalculator;
    }
    
    //========================================================================
    //
    // Misc interface implementations (View, )
    //
    //========================================================================
    
    /**
     * Revalidates the coordinate system and notifies the observers.
     */
    public void updateView() {
        // Recomputes the coordinate system from content and reference range, then notifies
        // observers; no parameter-change event is fired here.
        updateViewport();
        
        setChanged();
        notifyObservers();
    }
    
    /**
     * Only the coordinate system is recomputed. The viewport transform itself is read fresh in
     * every internalCreateViewContextTransform call.
     */
    private final void updateViewport() {
        updateCoordinateSystem();
    }
    
    public Transform2D getViewTransform(Transform2D contextTransform) {
        // Returns the full transform, ruler inset included, with the caller's context transform
        // combined last.
        return internalCreateViewContextTransform(contextTransform);
    }
    
    //========================================================================
    //
    // Public operations
    //
    //========================================================================
    
    //
    // Ruler
    //
    
    /**
     * Returns the view's ruler.
     * 
     * @return ruler
     */
    public CompositeViewRuler getRuler() {return this.ruler;}
    
    //
    // Grid
    //
    
    public CompositeViewGrid getGrid() {
        return grid;
        
    }        
    
    //
    // Draw
    //
    
    /**
     * Draws the whole view in coordination with the renderer and the used
     * device. Moreover, it inherits the current transformation of its 
     * parents.
     * 
     * @param renderer rendering design
     * @param device device
     * @param contextTransform inherited transformation of its parents
     */
    public void draw(Renderer renderer, 
                     Device device,
                     Transform2D contextTransform) {
        draw(renderer, device, contextTransform, -1);       
    }
    
    /**
     * Draws in this order: background and grid, primitives, ordered composites and group add-ons,
     * then the interaction context under flag 0x200, dragged and fixed composites under 0x400,
     * indicators under 0x800, and the selection frame, all inside the clip. The ruler comes after
     * the clip is restored and needs both 0x80000000 and 4. Flags -1, as the three-argument draw
     * passes, enable every step.
     */
    public void draw(Renderer renderer, 
                     Device device,
                     Transform2D contextTransform,
                     int flags) {
    	
    	this.activeDrawflags = flags;
    	
        // configure antialiasing
        Attribute anti = renderer.getConfiguration().getAttribute("anti_aliasing");
        
        boolean deviceAntialiasingPrevious = device.isAntialiasing();
        
        // A missing anti_aliasing attribute switches antialiasing off rather than leaving the
        // device's setting. The earlier setting is put back at the end of draw.
        if (anti != null && ((Boolean)anti.getValue()).booleanValue()) {
            device.setAntialiasing(true);
        }
        else {
            device.setAntialiasing(false);
        }
        
        // set clip region first - restore it when finished drawing
        Boundary clipRestore = device.getClipBounds();
        
        // With clipping on, the view box is narrowed to any clip already set on the device. For a
        // box spanning 0 to 800 and a clip spanning 100 to 300, drawing is limited to 100 to 300.
        if (clippingEnabled) {
            Boundary bounds = boundingBox.toBoundary();
            
            if (clipRestore != null) {
                bounds.intersection(clipRestore);
            }
            
            device.setClipBounds(bounds);
        }
        
        // transformation
        Transform2D viewTransform = internalCreateViewContextTransform(contextTransform);
        
        // rendered scale may be retrieved through the renderer via attribute
        double[] viewScales = readViewScaleAttributes(renderer);
        
        // draw the actual stuff
        drawContents(renderer, device, viewTransform, flags);
        
        // interaction drawing
        if ((flags & 0x200) != 0) {
            // The interaction context paints its own feedback with the same view transform, after
            // the content and before the dragged composites.
            interactionContext.paint(renderer, device, viewTransform);
        }
        
        // dragged and fixed composites drawing
        if ((flags & 0x400) != 0) {
            
            // The renderer attribute suppress_dragged_objects must be present and Boolean whenever
            // flag 0x400 is set, since its value is read without a null check. The same holds for
            // suppress_indicators under flag 0x800.
            if (!((Boolean)renderer.getConfiguration().getAttribute("suppress_dragged_objects").getValue()).booleanValue()) {
                CompositeUtilities.drawComposites(compositesDragged, renderer, device, viewTransform);
            }
            
            // Fixed composites are drawn only during an action, in mode 2, with fixing on and
            // something selected or sub-selected.
            if (acting && isModeEnabled(2) && isFixingCompositesOnInteraction() && (interactionContext.hasSelection() || interactionContext.hasSubSelection())) {
                drawFixedComposites(renderer, device, viewTransform);
            }
        }
        
        if ((flags & 0x800) != 0) {
            if (!((Boolean)renderer.getConfiguration().getAttribute("suppress_indicators").getValue()).booleanValue()) {
                // The caller's flags are saved and put back after the indicators, so the selection
                // frame, the ruler and getActiveDrawflags see them again.
                int localFlags = activeDrawflags;
                activeDrawflags = -1; // indicators are drawn with all flags enabled
                
            	CompositeUtilities.drawComposites(indicators, renderer, device, viewTransform);
            	
                activeDrawflags = localFlags;
            }
        }
        
        
        // restore view scale attributes
        restoreViewScaleAttributes(renderer, viewScales);
        
        // draw selection frame
        if (selectionBox != null) {
            double[] coordinates = new double[4];
        // The box is normalized first, so dragging up or left still gives a positive width and
        // height. Its corners are coordinate-system units mapped by the view transform.
        int[]    bbox        = selectionBox.getNormalizedValues();
        
        coordinates[0]        = bbox[0];
        coordinates[1]        = bbox[1];
        coordinates[2]        = bbox[2];
        coordinates[3]        = bbox[3];
        
        if (viewTransform != null) {
            viewTransform.apply(coordinates);
        }
        
        // paint selection frame
        device.setStrokeFormat(StrokeFormat.DEFAULT_STROKE_FORMAT);
        device.drawRect(1, 
                        (int)Math.round(coordinates[0]), 
                        (int)Math.round(coordinates[1]), 
                        (int)Math.round((coordinates[2] - coordinates[0])), 
                        (int)Math.round((coordinates[3] - coordinates[1])));
        
        }
        
        // revert clipping
        if (clippingEnabled) {
            // The ruler is drawn after this restore, so it is not limited to the view box.
            device.setClipBounds(clipRestore);
        }
        
        // draw ruler
        if ((flags & 0x80000000) != 0) {
            if ((flags & 4) != 0) {
                ruler.draw(renderer, device);
            }
        }
        
        // reset
        this.activeDrawflags = -1;
        
        device.setAntialiasing(deviceAntialiasingPrevious);
    }
    
    public void setAttendPrintingHints(boolean attendPrintingHints) {
        this.attendPrintingHints = attendPrintingHints;
    }
    
    public boolean getAttendPrintingHints() {
        return attendPrintingHints;
    }
    
    public boolean isPrinting() {
        return printing;
    }
    
    private boolean attendPrintingHints    = true;
    /**
     * True only while print runs. The finally block resets it even when drawing throws.
     */
    private boolean printing;
    
    /**
     * Draws only the content, without viewport, view scale or ruler inset: the coordinate system
     * is mapped straight onto printingbbox, then the caller's transform is combined. The
     * interaction feedback, dragged composites, indicators, selection frame and ruler are not
     * drawn, and print sets no clip of its own.
     */
    public void print(Renderer renderer, 
                      Device device,
                      Transform2D contextTransform,
                      BoundingBox printingbbox,
                      int flags) {
        try {
            // generate printing info
            Transform2D printingTransform = internalCreatePrintContextTransform(printingbbox, contextTransform);
            
            device.setIsPrinting(true);
            printing = true;
            // groups query the flags through getActiveDrawflags, as in draw
            activeDrawflags = flags & 0x7fffffff;
            
            // paint at once, without the annotation flag
            drawContents(renderer, device, printingTransform, flags & 0x7fffffff);
        }finally {
            activeDrawflags = -1;
            printing = false;
            device.setIsPrinting(false);
        }
    }
    
    /**
     * For each outermost selected composite, lays the highlight out on a box and draws it. Then,
     * if at least one highlight was drawn and the last act result is 2, 3, 5 or 6, it draws the
     * drag representation. The highlight uses the box cached by actAt, unless the composite's
     * current interaction item is its move item or nothing is cached, in which case its own
     * bounding box is used.
     */
    private final void drawFixedComposites(Renderer renderer, Device device, Transform2D contextTransform) {
        boolean somethingApplied = false;
        
        
        if (interactionHighlight != null) {
            for (Iterator iterator = compositesFixedHighlight.iterator(); iterator.hasNext(); ) {
                BaseComposite baseComposite = (BaseComposite)iterator.next();
                // structure and action
                BaseCompositeContainer baseCompositeContainer = baseComposite.getBaseCompositeContainer();
                InteractionDescriptor interactionDescriptor = baseComposite.getInteractionDescriptor();
                // The container must be an InteractionProvider; for top-level composites it is the
                // event source given at registration.
                InteractionItem interactionItem = ((InteractionProvider)baseCompositeContainer).getCurrentInteractionItemFor(baseComposite);
                // bounding box
                BoundingBox bbox = null;
                if (interactionItem != interactionDescriptor.getMoveItem()) {
                    bbox = (BoundingBox)compositesFixed2BBox.get(baseComposite);
                }
                if (bbox == null) {
                    bbox = new BoundingBox(baseComposite.getBoundingBox());
                }
                
                // highlighting for nested composites
                if (baseCompositeContainer instanceof CompositeGroup) {
                    CompositeGroup compositeContainer = (CompositeGroup)baseCompositeContainer;
                    
                    // no highlight if children of the group can't be moved
                    if (!compositeContainer.isChildMovementEnabled()) {
                        continue;
                    }
                    
                    // transform
                    CompositeHierarchyPath containerPath = CompositeHierarchyUtilities.getCompositeHierarchyFor((CompositeGroup)baseCompositeContainer);
                    // The parent group's hierarchy transformation maps the child's box out of the
                    // group's coordinates before layout, so nested highlights are placed in the
                    // same space as top-level ones.
                    Transform2D t = CompositeHierarchyUtilities.buildTransformation(containerPath, 1);
                    
                    // A new box is made, so the cached box stays in group coordinates.
                    bbox = BBoxOperations.transform_createnew(t, bbox);
                }
                
                // layout highlight
                interactionHighlight.layout(bbox.coordsX[0], 
                                            bbox.coordsY[0], 
                                            bbox.coordsX[1], 
                                            bbox.coordsY[1]);
                
                interactionHighlight.draw(renderer, device, contextTransform);
                somethingApplied = true;
            }
        }
        
        if (somethingApplied && (lastActionResult == 2 || lastActionResult == 3 || 
                                 lastActionResult == 5 || lastActionResult == 6)) {
            // Mode 2 draws the one representation that actAt or the mover already laid out at the
            // pointer. Mode 3 draws one per composite from the cached boxes and line coordinates.
            switch (interactionConfiguration.getDragRepresentationMode()) {
            case 2:
                if (interactionDragRepresentation != null) {
                    interactionDragRepresentation.draw(renderer, device, contextTransform);                      
                }
                break;
                
            case 3:
                // query representative line
                CompositeLine representativeLine = (CompositeLine)dragRepresentationRegistry.get(CompositeView.DRAGREPRESENTATION_KEY_MOVE_LINE);
                
                // representativeLine is read from the registry without a check, so it must be
                // registered under DRAGREPRESENTATION_KEY_MOVE_LINE whenever a fixed line is drawn
                // in mode 3. It is one shared line, re-pointed at each line's coordinates before
                // each draw.
                for (Iterator i = compositesFixedHighlight.iterator(); i.hasNext(); ) {
                    // structure and bounding boxes
                    BaseComposite baseComposite = (BaseComposite)i.next();
                    // structure
                    BaseCompositeContainer baseCompositeContainer = baseComposite.getBaseCompositeContainer();
                    
                    // nested composite
                    if (baseCompositeContainer instanceof CompositeGroup) {
                        CompositeGroup compositeContainer = (CompositeGroup)baseCompositeContainer;
                        
                        // Children of groups whose child movement is disabled get no
                        // representation, matching the highlight loop above.
                        if (compositeContainer.isChildMovementEnabled()) {
                            // transform
                            CompositeHierarchyPath containerPath = CompositeHierarchyUtilities.getCompositeHierarchyFor((CompositeGroup)baseCompositeContainer);
                            Transform2D t = CompositeHierarchyUtilities.buildTransformation(containerPath, 1);
                            
                            // transform
                            if (baseComposite instanceof Composite) {
                                BoundingBox bbox = null;
                                
                                if (interactionDragRepresentation != null) {
                                    // bounding box
                                    bbox = (BoundingBox)compositesFixed2BBox.get(baseComposite);
                                    
                                    if (bbox != null) {
                                        
                                        // A new box is made, so the cached box stays in group
                                        // coordinates and every draw maps it once.
                                        bbox = BBoxOperations.transform_createnew(t, bbox);
                                        
                                        // layout and paint
                                        interactionDragRepresentation.layout(bbox.coordsX[0], 
                                                                             bbox.coordsY[0], 
                                                                             bbox.coordsX[1], 
                                                                             bbox.coordsY[1]);
                                        
                                        // paint
                                        interactionDragRepresentation.draw(renderer, device, contextTransform);    
                                    }
                                }
                            }else if (baseComposite instanceof CompositeLine) {
                                // coordinates
                                Coordinate[] coordinates = (Coordinate[])compositesFixed2Coordinates.get(baseComposite);
                                
                                if (coordinates != null) {
                                    // A copy is transformed, so the stored coordinates stay in
                                    // group coordinates and every draw maps them once.
                                    Coordinate[] stored = coordinates;
                                    coordinates = new Coordinate[stored.length];
                                    for (int k = 0; k < stored.length; k++) {
                                        coordinates[k] = new Coordinate(stored[k]);
                                    }
                                    CoordinateOperations.transform(t, coordinates);
                                  
                                    // highlighting item
                                    representativeLine.setCoordinates(coordinates);

                                    // highlight line
                                    representativeLine.draw(renderer, device, contextTransform);
                                }
                            }                            
                        }
                    }else {
                    
                
                    // Top-level composites use the cached box or coordinates directly, without any
                    // hierarchy transformation.
                    if (baseComposite instanceof Composite) {
                        BoundingBox bbox = null;
                        
                        if (interactionDragRepresentation != null) {
                            // bounding box
                            bbox = (BoundingBox)compositesFixed2BBox.get(baseComposite);
                            
                            if (bbox != null) {
                                // layout and paint
                                interactionDragRepresentation.layout(bbox.coordsX[0],
                                                                     bbox.coordsY[0],
                                                                     bbox.coordsX[1],
                                                                     bbox.coordsY[1]);
                                
                                // paint
                                interactionDragRepresentation.draw(renderer, device, contextTransform);    
                            }
                        }
                    }else if (baseComposite instanceof CompositeLine) {
                        // coordinates
                        Coordinate[] coordinates = (Coordinate[])compositesFixed2Coordinates.get(baseComposite);
                        
                        if (coordinates != null) {
                            // highlighting item
                            representativeLine.setCoordinates(coordinates);

                            // highlight line
                            representativeLine.draw(renderer, device, contextTransform);
                            
                        }
                    }
                }
                }
                
                break;
            }
        }
    }
    
    /**
     * Shared by draw and print. The background rectangle spans the coordinate-system range mapped
     * to device space, stretched to cover the whole bounding box. If the range maps to 0 to 600 in
     * a box of 0 to 800, it is drawn from 0 to 800.
     */
    private final void drawContents(Renderer renderer, Device device, Transform2D transform, int flags) {
        // view background
        if ((flags & 1) != 0) {
            double[] coordinates = new double[] {
                coordSystem.getScaleMinimum(0),
                coordSystem.getScaleMinimum(1),
                coordSystem.getScaleMaximum(0),
                coordSystem.getScaleMaximum(1)
            };
            
            if (transform != null) {
                transform.apply(coordinates);
            }
            
            coordinates[0] = Math.min(coordinates[0], boundingBox.coordsX[0]);
            coordinates[1] = Math.min(coordinates[1], boundingBox.coordsY[0]);
            coordinates[2] = Math.max(coordinates[2], boundingBox.coordsX[1]);
            coordinates[3] = Math.max(coordinates[3], boundingBox.coordsY[1]);
            
            // background                
            device.setStrokeFormat(StrokeFormat.NULL_STROKE_FORMAT);
            device.setPaintFormat(paint);
            device.drawRect(2, 
                            (int)Math.round(coordinates[0]), 
                            (int)Math.round(coordinates[1]), 
                            (int)Math.round((coordinates[2] - coordinates[0])), 
                            (int)Math.round((coordinates[3] - coordinates[1])));
            
            // grid
            if ((flags & 0x2000) != 0) {
                // The grid is drawn only together with the background, so it needs flag 0x2000 as
                // well as flag 1.
                grid.draw(renderer, device);
            }
        }
        
        // The current device clip, already narrowed by draw when clipping is on, is passed to each
        // primitive and composite draw.
        Boundary clipBounds = device.getClipBounds();
        
        // primitives are drawn below the composites
        if ((flags & 2) != 0) {
            for (Iterator iterator = primitives.iterator(); iterator.hasNext(); ) {
                Primitive primitive = (Primitive)iterator.next();
                
                CompositeUtilities.drawPrimitive(clipBounds, primitive, renderer, device, transform);
            }
        }
        
        // item drawing
        List addonsList = new ArrayList();
        // getOrderedList also fills addonsList with groups, which are drawn after all ordered
        // composites and so end up on top.
        List orderedCompositesAdded = drawingOrder.getOrderedList(null, compositesAdded, flags, addonsList, false);
        for (Iterator i = orderedCompositesAdded.iterator(); i.hasNext(); ) {
            BaseComposite baseComposite = (BaseComposite)i.next();
            
            CompositeUtilities.drawComposite(clipBounds, baseComposite, renderer, device, transform);
        }
        
        // Asserts the two lists share nothing: removeAll returns true only if some add-on also
        // appears in the ordered list.
        Assert.check(!addonsList.removeAll(orderedCompositesAdded));
        
        for (Iterator i = addonsList.iterator(); i.hasNext(); ) {
	    CompositeGroup compositeGroup = (CompositeGroup)i.next();
            
            CompositeUtilities.drawComposite(clipBounds, compositeGroup, renderer, device, transform);
        }      
    }
    
    /**
     * Reads the view scale attributes of the renderer configuration and,
     * unless overridden, replaces them by the view's scales.
     * 
     * @return previous x and y scale values (-1 if not present)
     */
    private double[] readViewScaleAttributes(Renderer renderer) {
        // Saves view_scale_x and view_scale_y, using -1 when an attribute is absent, and unless
        // view_scale_override is set writes the view's own scales for the duration of the draw.
        // restoreViewScaleAttributes writes the saved values back under the same conditions, so a
        // -1 is never written.
        double[] viewScales = new double[] {-1., -1.};
        RendererConfiguration rendererConfiguration = renderer.getConfiguration();
        
        if (RendererConfigurationUtil.contains(rendererConfiguration, "view_scale_x")) {
            viewScales[0] = RendererConfigurationUtil.getDouble(rendererConfiguration, "view_scale_x");
            
            if (!RendererConfigurationUtil.getBoolean(rendererConfiguration, "view_scale_override")) {
                RendererConfigurationUtil.setDouble(rendererConfiguration, "view_scale_x", view.getScaleX());
            }
        }
        
        if (RendererConfigurationUtil.contains(rendererConfiguration, "view_scale_y")) {
            viewScales[1] = RendererConfigurationUtil.getDouble(rendererConfiguration, "view_scale_y");
            
            if (!RendererConfigurationUtil.getBoolean(rendererConfiguration, "view_scale_override")) {
                RendererConfigurationUtil.setDouble(rendererConfiguration, "view_scale_y", view.getScaleY());
            }
        }
        
        return viewScales;
    }
    
    private void restoreViewScaleAttributes(Renderer renderer, double[] viewScales) {
        RendererConfiguration rendererConfiguration = renderer.getConfiguration();
        
        if (RendererConfigurationUtil.contains(rendererConfiguration, "view_scale_x")
            && !RendererConfigurationUtil.getBoolean(rendererConfiguration, "view_scale_override")) {
            RendererConfigurationUtil.setDouble(rendererConfiguration, "view_scale_x", viewScales[0]);
        }
        
        if (RendererConfigurationUtil.contains(rendererConfiguration, "view_scale_y")
            && !RendererConfigurationUtil.getBoolean(rendererConfiguration, "view_scale_override")) {
            RendererConfigurationUtil.setDouble(rendererConfiguration, "view_scale_y", viewScales[1]);
        }
    }    
    
    //
    // Interaction support
    //
    
    public int getCursorID(InteractionInfo interactionInfo) {
        // During an action with a selection and a registered move cursor, the cursor is 50.
        // Otherwise, during an action, the first cursor looked up is cached and reused until
        // stopActionAt. Outside an action, each call asks the interaction context again with the
        // ordered list.
        int cursorID;
        
        if (acting && 
            (interactionContext.hasSelection() || interactionContext.hasSubSelection()) && 
            cursorRegistry.get(CompositeView.CURSOR_KEY_MOVE) != null) {
            // move cursor
            cursorID = 50;        
        }else if (acting && cachedCursorId != -1) {
            // during action
            cursorID = cachedCursorId;
        }else {
            // matching cursor
            cursorID = interactionContext.getCursorID(internalCreateInteractionInfo(interactionInfo, internalCreateViewContextTransform(interactionInfo.getContextTransform())),
                                                      drawingOrder.getOrderedList(null, compositesAdded, -1, null, true));
            
            if (acting && cachedCursorId == -1) {
                // cache hit
                cachedCursorId = cursorID;
            }
        }
        
        return cursorID;
    }
    
    public int hitsAt(InteractionInfo interactionInfo) {
        // create interaction info
        Transform2D transform = internalCreateViewContextTransform(interactionInfo.getContextTransform());
        // Uses the same transform and info as the mouse methods, but the ordered list is built
        // with a final argument of false instead of true.
        return interactionContext.hits(internalCreateInteractionInfo(interactionInfo, transform), 
                                       drawingOrder.getOrderedList(null, compositesAdded, -1, null, false));
    }
    
    public Boundary getSelectionBoundingBox() {
        return interactionContext.getSelectionBoundingBox();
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
    
    /**
     * Only objects that are BaseInteractable and listed at top level in this view are kept; all
     * others, nested composites included, are dropped. Nothing happens outside selection mode 1.
     */
    public void setSelection(List objects) {
        if (isModeEnabled(1)) {
            // previous selection
            List previousSelection = interactionContext.getSelection();
            
            // select
            List interactables = new ArrayList(objects.size());
            
            for (Iterator iterator = objects.iterator(); iterator.hasNext(); ) {
                Object object = iterator.next();
                
                if (object instanceof BaseInteractable && 
                    compositesAdded.contains(object)) {
                    interactables.add(object);
                }
            }
            interactionContext.select(interactables);
            
            // fire notification
            fireSelectionChanged(previousSelection, interactionContext.getSelection());
            setChanged();
            notifyObservers();
        }    
    }
    
    public boolean hasSubSelection() {
        return interactionContext.hasSubSelection();
    }        
    
    public void dismissFromInteractionCycle(BaseInteractable baseInteractable) {
    }                
    
    public List getInteractionProviders() {
        return interactionContext.getInteractionProviders();
    }
    
    public InteractionItem getCurrentInteractionItemFor(BaseInteractable baseInteractable) {
        return interactionContext.internalGetCurrentInteractionItemFor(baseInteractable);
    }
    
    public void descriptorChanged(BaseInteractable baseInteractable, 
                                  InteractionDescriptor interactionDescriptor, 
                                  InteractionItem interactionItem) {
        // The snapshot of fixed composites is passed along with the change.
        interactionContext.internalChangeDescriptor(baseInteractable, 
                                                    compositesFixedInteration, 
                                                    interactionDescriptor, 
                                                    interactionItem);
    }
    
    /**
     * Nothing happens outside selection mode 1. Observers are notified whether or not newSelection
     * is set.
     */
    public void select(BaseInteractable baseInteractable, boolean newSelection) {
        if (isModeEnabled(1)) {
            // previous selection
            List previousSelection = interactionContext.getSelection();
            
            // select
            interactionContext.select(baseInteractable, newSelection);
            
            // As in unselect, a non-relative select (a composite reporting its own selection,
            // e.g. during selectAt, which fires itself) fires no selection event.
            if (newSelection) {
                fireSelectionChanged(previousSelection, interactionContext.getSelection());
            }
            setChanged();
            notifyObservers();
        }         
    }
    
    public void selectAll() {
        if (isModeEnabled(1)) {
            // create boundary and interaction info
            Transform2D transform = internalCreateViewContextTransform(null);
            // Selects the top-level composites inside a boundary spanning the whole
            // coordinate-system range, rounded to integers. The location coordinates are empty and
            // the current modifier mask is used, and the transform is built without a caller
            // context.
            Boundary selectAllBoundary = new Boundary((int)Math.round(coordSystem.getScaleMinimum(0)), 
                                                      (int)Math.round(coordSystem.getScaleMinimum(1)), 
                                                      (int)Math.round(coordSystem.getScaleMaximum(0)), 
                                                      (int)Math.round(coordSystem.getScaleMaximum(1)));
            
            // previous selection
            List previousSelection = interactionContext.getSelection();
            
            // select
            interactionContext.select(
                                      new InteractionInfo(transform, 
                                                          new Coordinate(), 
                                                          new Coordinate(), 
                                                          CompositeViewOperations.getModifierMask(this),
                                                          interactionHotspot), 
                                      compositesAdded,
                                      selectAllBoundary
                                      );
            
            // fire notification
            fireSelectionChanged(previousSelection, interactionContext.getSelection());
            setChanged();
            notifyObservers();
        }
    }
    
    public void unselect(BaseInteractable baseInteractable, boolean relative) {
        if (isModeEnabled(1)) {
            // Only a relative unselect fires a selection event; observers are notified in both
            // cases.
            if (relative) {
                // previous selection
                List previousSelection = interactionContext.getSelection();
                
                // unselect specific
                interactionContext.unselect(baseInteractable, relative);
                
                // fire notification
                fireSelectionChanged(previousSelection, interactionContext.getSelection());                    
            }else {
                // unselect specific
                interactionContext.unselect(baseInteractable, relative);    
            }                
            setChanged();
            notifyObservers();
        }
    }       
    
    public void unselect(List baseInteractables) {
        if (isModeEnabled(1)) {
            // previous selection
            List previousSelection = interactionContext.getSelection();
            // unselect specific
            interactionContext.unselect(baseInteractables);
            
            // fire notification
            fireSelectionChanged(previousSelection, interactionContext.getSelection());
            setChanged();
            notifyObservers();
        }
    }
    
    public void unselectAll() {
        if (isModeEnabled(1)) {
            // previous selection
            List previousSelection = interactionContext.getSelection();
            interactionContext.unselect();
            
            // fire notification
            fireSelectionChanged(previousSelection, interactionContext.getSelection());
            setChanged();
            notifyObservers();
        }
    }
    
    public void selectSubsequent(InteractionProvider startingInteraction) {
        // Passed straight to the context: no selection event is fired and observers are not
        // notified.
        interactionContext.selectSubsequent(startingInteraction);
    }
    
    public void unselectSubsequent(InteractionProvider startingInteraction) {
        interactionContext.unselectSubsequent(startingInteraction);
    }
    
    /**
     * Fires the selection event itself but, unlike select, does not notify observers.
     */
    public int selectAt(InteractionInfo interactionInfo) {
        int selectable = 0;
        
        if (isModeEnabled(1)) {
            // previous selection
            List previousSelection = interactionContext.getSelection();
            
            // select
            selectable = selectAtInternal(interactionInfo);
            
            // fire notification
            fireSelectionChanged(previousSelection, interactionContext.getSelection());
        }
        
        return selectable;
    }
    
    /**
     * Selects top-level composites against the given boundary, which stopActionAt supplies from
     * the select box. It returns the context's result, or 0 outside selection mode.
     */
    public int selectContaining(InteractionInfo interactionInfo, Boundary boundary) {
        int selectable = 0;
        
        if (isModeEnabled(1)) {
            // previous selection
            List previousSelection = interactionContext.getSelection();
            
            // select
            selectable = selectContainingInternal(interactionInfo, boundary);
            
            // fire notification
            fireSelectionChanged(previousSelection, interactionContext.getSelection());
        }
        
        return selectable;
    }
    
    /**
     * Triggers mouse down actions.
     * 
     * @param interactionInfo interaction input specifications
     * 
     * @return acting result
     * 
     * @see #mouseUpAt(InteractionInfo)
     * @see #mouseMoveAt(InteractionInfo)
     * @see #mouseClickAt(InteractionInfo)
     * @see #postAction(InteractionInfo)
     */
    public int mouseDownAt(InteractionInfo interactionInfo) {
        // All four mouse methods build a new InteractionInfo with the view transform, the grid
        // restriction and the view's hotspot, and pass the ordered list built with a final
        // argument of true.
        Transform2D transform = internalCreateViewContextTransform(interactionInfo.getContextTransform());
        
        return interactionContext.mouseDown(internalCreateInteractionInfo(interactionInfo, transform), drawingOrder.getOrderedList(null, compositesAdded, -1, null, true));
    }
    
    /**
     * Triggers mouse up actions on left button release or key release.
     * 
     * @param interactionInfo interaction input specifications
     * 
     * @return acting result
     * 
     * @see #mouseDownAt(InteractionInfo)
     * @see #mouseMoveAt(InteractionInfo)      
     * @see #mouseClickAt(InteractionInfo)
     * @see #postAction(InteractionInfo)
     */
    public int mouseUpAt(InteractionInfo interactionInfo) {
        Transform2D transform = internalCreateViewContextTransform(interactionInfo.getContextTransform());
        
        return interactionContext.mouseUp(internalCreateInteractionInfo(interactionInfo, transform), drawingOrder.getOrderedList(null, compositesAdded, -1, null, true));                    
    }
    
    /**
     * Triggers mouse move actions during mouse drag.
     * 
     * @param interactionInfo interaction input specifications
     * 
     * @return acting result
     * 
     * @see #mouseDownAt(InteractionInfo)
     * @see #mouseUpAt(InteractionInfo)
     * @see #mouseClickAt(InteractionInfo)
     * @see #postAction(InteractionInfo)
     */
    public int mouseMoveAt(InteractionInfo interactionInfo) {
        Transform2D transform = internalCreateViewContextTransform(interactionInfo.getContextTransform());
        
        return interactionContext.mouseMove(internalCreateInteractionInfo(interactionInfo, transform), drawingOrder.getOrderedList(null, compositesAdded, -1, null, true));        
    }
    
    /**
     * Triggers mouse click actions.
     * 
     * @param interactionInfo interaction input specifications
     * 
     * @return acting result
     * 
     * @see #mouseDownAt(InteractionInfo)
     * @see #mouseUpAt(InteractionInfo)
     * @see #mouseMoveAt(InteractionInfo)
     * @see #postAction(InteractionInfo)
     */
    public int mouseClickAt(InteractionInfo interactionInfo) {
        Transform2D transform = internalCreateViewContextTransform(interactionInfo.getContextTransform());
        
        return interactionContext.mouseClick(internalCreateInteractionInfo(interactionInfo, transform), drawingOrder.getOrderedList(null, compositesAdded, -1, null, true));
    }
    
    /**
     * Triggers act operation using the given interaction input specifications.
     * 
     * @param interactionInfo interaction input specifications
     */
    public int actAt(InteractionInfo interactionInfo) {
        // Runs one interaction step with the pointer in device units. The position is mapped to
        // coordinate-system units and the drag representation is placed there. Entering a margin
        // starts auto-scrolling, leaving all margins stops it, and staying in one only updates the
        // mover. Otherwise the context acts in mode 2 with a selection and button type 0, or the
        // select box is stretched in mode 1. The result, 0 when nothing acted, is stored and
        // returned.
        acting = true;
        
        // create interaction data
        Transform2D transform = internalCreateViewContextTransform(interactionInfo.getContextTransform());
        InteractionInfo interactionInfoGlue = internalCreateInteractionInfo(interactionInfo, transform);
        
        Coordinate  interactionLocation = interactionInfo.getLocation();
        double[] transformedCoordinate = new double[] {
            interactionLocation.components[0],
            interactionLocation.components[1]
        };
        
        int value = 0;
        
        Boundary previousRegion = null;
        if (regionTracking) {
            // The region from before acting is kept, so the union sent below covers both the old
            // and the new extent.
            previousRegion = interactionRegionCalculator.calculateRegion();
        }
        
        // external action
        if (additionalInteractionHandler != null) {
            // preActAt runs on every call, before any mapping. The handler's actAt runs later,
            // only for a non-zero result.
            additionalInteractionHandler.preActAt();
        }
        
        if (transform != null) {
            // extra arrangement: retrieving coordinate system transformation
            Transform2D transformBase = new Transform2D(transform);
            // The inverse maps the device pointer into coordinate-system units. When inversion
            // throws, apply is skipped and the coordinate stays in device units.
            try {
                transformBase.invert();
                transformBase.apply(transformedCoordinate);
            }catch (MathException mathException) {                                    
            }                    
        }            
        
        int flags = 0;
        
        // position the drag representation at the current location
        if (isFixingCompositesOnInteraction() && (interactionContext.hasSelection() || interactionContext.hasSubSelection()) &&
            interactionDragRepresentation != null) {
            // The representation keeps its size and is moved so that its top-left corner is at the
            // pointer, shifted back by the configured hotspot in mode 2. With hotspot (10, 5) and
            // pointer (200, 100), it starts at (190, 95).
            Size size = interactionDragRepresentation.getSize();
            
            int offsetX = (int)Math.round(transformedCoordinate[0]);
            int offsetY = (int)Math.round(transformedCoordinate[1]);
            
            if (interactionConfiguration.getDragRepresentationMode() == 2) {
                Coordinate hotspot = interactionConfiguration.getDragRepresentationHotspot();
                
                if (hotspot.components[0] != 0 || hotspot.components[1] != 0) {
                    offsetX -= hotspot.components[0];
                    offsetY -= hotspot.components[1];
                }
            }
            interactionDragRepresentation.layout(offsetX, 
                                                 offsetY, 
                                                 offsetX + size.extensions[0], 
                                                 offsetY + size.extensions[1]);
        }
        
        // check against the scroll margins (sides: 1 left, 2 right, 4 top, 8 bottom)
        flags |= checkValueToViewport(0, transformedCoordinate[0]);
        flags |= checkValueToViewport(1, transformedCoordinate[1]);
        boolean insideScrollBoundary = (flags & 1) != 0 || (flags & 2)  != 0
        || (flags & 4) != 0 || (flags & 8) != 0;
        
        // Only one branch runs per step. The step that enters a margin and the steps while the
        // mover runs do not act, and neither does the step that leaves the margins and stops the
        // mover. No mover starts while dropping or for other button types, and that step does not
        // act either.
        if (compositeMover == null && (insideScrollBoundary)) {    
            // start scroll mover
            if (!dropping && interactionInfo.getMouseInfo().getButtonType() == 0) {
                startMover(interactionInfo.getLocation(), interactionInfo.getLocationStart(), interactionInfo.getMouseInfo(), flags, false);
            }
                        
        }else if(compositeMover != null && !insideScrollBoundary) {
            // stop scroll mover
            stopMover();
            
        }else if(compositeMover != null) {
            // hit scroll boundary
            compositeMover.x          = interactionLocation.components[0];
            // The mover gets the pointer in device units, not the mapped coordinate, because
            // execute maps it itself.
            compositeMover.y          = interactionLocation.components[1];
            compositeMover.side       = flags;
            compositeMover.mouseinfo  = interactionInfo.getMouseInfo();
            
        }else if (isModeEnabled(2) && 
                  (interactionContext.hasSelection() || interactionContext.hasSubSelection()) && 
                  interactionInfo.getMouseInfo().getButtonType() == 0) {
            
            // With fixing on, the context acts on the snapshot, and the cached box or line
            // coordinates of every highlighted composite are recalculated for the current pointer.
            // Group children whose group disallows child movement are skipped.
            if (isFixingCompositesOnInteraction()) {
                // pass alternative array
                value = interactionContext.act(interactionInfoGlue, compositesFixedInteration);
            
                // recalculate bboxes on act, transformation into view-space
                for (Iterator i = compositesFixedHighlight.iterator(); i.hasNext(); ) {
                    // structure and bounding boxes
                    BaseComposite baseComposite = (BaseComposite)i.next();
                    // structure
                    BaseCompositeContainer baseCompositeContainer = baseComposite.getBaseCompositeContainer();
                    
                    // nested composite
                    if (baseCompositeContainer instanceof CompositeGroup) {
                        CompositeGroup compositeContainer = (CompositeGroup)baseCompositeContainer;
                        if (compositeContainer.isChildMovementEnabled()) {
                            // transform
                            CompositeHierarchyPath containerPath = CompositeHierarchyUtilities.getCompositeHierarchyFor((CompositeGroup)baseCompositeContainer);
                            Transform2D t = CompositeHierarchyUtilities.buildTransformation(containerPath, 1);
            
                            if (baseComposite instanceof Composite) {
                                Composite composite = (Composite)baseComposite;
                                // The box is computed with the group's hierarchy transformation
                                // combined with this step's transform. drawFixedComposites later
                                // maps it with the group transformation alone.
                                BoundingBox bbox = composite.calculateBoundingBox(new InteractionInfo(Transform2D.combine(t, interactionInfoGlue.getContextTransform()), 
                                                                                                      interactionInfoGlue.getLocation(), 
                                                                                                      interactionInfoGlue.getLocationStart(), 
                                                                                                      interactionInfoGlue.getMouseInfo(),
                                                                                                      interactionInfoGlue.getKeymask(),
                                                                                                      interactionInfoGlue.getHotspot()));
                                
                                compositesFixed2BBox.put(composite, bbox);
                            }else if (baseComposite instanceof CompositeLine) {
                                CompositeLine compositeLine = (CompositeLine)baseComposite;
                                
                                // calculate coordinates
                                Coordinate[] coordinates = compositeLine.calculateCoordinates(new InteractionInfo(Transform2D.combine(t, interactionInfoGlue.getContextTransform()), 
                                                                                                                  interactionInfoGlue.getLocation(), 
                                                                                                                  interactionInfoGlue.getLocationStart(), 
                                                                                                                  interactionInfoGlue.getMouseInfo(),
                                                                                                                  interactionInfoGlue.getKeymask(),
                                                                                                                  interactionInfoGlue.getHotspot()));
                                
                                compositesFixed2Coordinates.put(compositeLine, coordinates);
                            }
                        }                        
                    }else{
                    
                
                    if (baseComposite instanceof Composite) {
                        Composite composite = (Composite)baseComposite;
                        // priority to composite action
                        BoundingBox bbox = composite.calculateBoundingBox(interactionInfoGlue);                                                     
                        compositesFixed2BBox.put(composite, bbox);
                    }else if (baseComposite instanceof CompositeLine) {
                        CompositeLine compositeLine = (CompositeLine)baseComposite;
                        
                        // calculate coordinates
                        Coordinate[] coordinates = compositeLine.calculateCoordinates(interactionInfoGlue);
                        
                        compositesFixed2Coordinates.put(compositeLine, coordinates);
                    }
                
                }
                }
            }            
            else {                
                value = interactionContext.act(interactionInfoGlue);
            }
            
        }else if(!dropping && isModeEnabled(1)) {
            // do nothing when mouse button is not the first one
            if (interactionInfo.getMouseInfo().getButtonType() == 0) {
                // adjust selection bounding box
                if (selectionBox != null) {
                    // Only the free corner moves; left and top stay at the anchor set in
                    // startActionAt.
                    selectionBox.right = (int)Math.round(transformedCoordinate[0]);
                    selectionBox.bottom = (int)Math.round(transformedCoordinate[1]);
                }
            }
        }
        
        // external action
        if (additionalInteractionHandler != null && value != 0) {
            additionalInteractionHandler.actAt(getEventSource(), null, interactionInfoGlue, value);                
        }
        
        Boundary newRegion = null;
        if (regionTracking) {
            // The calculator must return a non-null region here. The union is sent with its
            // device-space box and a flag telling whether it leaves the coordinate-system range,
            // as a right edge of 1050 does in a range of 0 to 1000.
            newRegion = interactionRegionCalculator.calculateRegion();	
            newRegion.union(previousRegion);
        }
        
        // signal whether the changed region lies outside the coordinate system
        setChanged();
        if (regionTracking && !newRegion.isEmpty()) {
            Boundary absoluteBBox = CompositeBBoxOperations.transform_createnew(transform, newRegion); 
            
            notifyObservers(new CompositeViewRegionUpdateInfo(newRegion, absoluteBBox, newRegion.left < coordSystem.getScaleMinimum(0)
                                                              || newRegion.right > coordSystem.getScaleMaximum(0)
                                                              || newRegion.top < coordSystem.getScaleMinimum(1)
                                                              || newRegion.bottom > coordSystem.getScaleMaximum(1)));
        }else {
            // trigger redraw
            notifyObservers();
        }
        
        lastActionResult = value;
        
        return value;
    }            
    
    /**
     * Triggers preAction step, performing initialization work for further
     * actions. 
     * 
     * @param interactionInfo interaction input specifications
     * 
     * @see #mouseUpAt(InteractionInfo)
     * @see #mouseMoveAt(InteractionInfo)
     * @see #mouseDownAt(InteractionInfo)
     * @see #mouseClickAt(InteractionInfo)
     * @see #postAction(InteractionInfo)
     */
    public void preAction(InteractionInfo interactionInfo) {
        // roll-out transformed interaction input specifications
        InteractionInfo interactionInfoGlue = internalCreateInteractionInfo(
                                                                            interactionInfo, 
                                                                            internalCreateViewContextTransform(interactionInfo.getContextTransform())
        );
        
        // Resets the last act result so that no drag representation is drawn before the first act.
        // Only button type 0 reaches the context, while the external handler gets the caller's
        // untransformed info for any button.
        lastActionResult = 0;
        
        // process action
        if (interactionInfo.getMouseInfo().getButtonType() == 0) {                
            interactionContext.preAction(interactionInfoGlue, compositesAdded);
        }
        
        // external action
        if (additionalInteractionHandler != null) {
            additionalInteractionHandler.preAction(getEventSource(), null, interactionInfo);
        }
    }
    
    /**
     * Starts an action: either the interaction with the selected composites
     * or a selection box.
     * 
     * @param interactionInfo interaction input specifications
     * 
     * @see #mouseUpAt(InteractionInfo)
     * @see #mouseMoveAt(InteractionInfo)
     * @see #mouseDownAt(InteractionInfo)
     * @see #mouseClickAt(InteractionInfo)
     * @see #postAction(InteractionInfo)
     */
    public void startActionAt(InteractionInfo interactionInfo) {
        // no caching of cursor for any scenario
        cachedCursorId  = -1;
        
        // With fixing on, snapshots the selection and picks the drag representation and highlight
        // for this interaction before anything acts.
        if (isFixingCompositesOnInteraction()) {
            // store selected composites
            fixCompositesForInteraction();
            
            // update registrys
            internalSetDragRepresentationKey(dragRepresentationKey());
            internalSetHighlightKey(highlightKeyMove());
        }
        
        // calculate modified interaction input specification
        Transform2D transform = internalCreateViewContextTransform(interactionInfo.getContextTransform());
        InteractionInfo interactionInfoGlue = internalCreateInteractionInfo(interactionInfo, transform);
        boolean actionOverwritten = false;
        
        if (this.isModeEnabled(2) && (interactionContext.hasSelection() || interactionContext.hasSubSelection())
            && interactionInfo.getMouseInfo().getButtonType() == 0){
            
            // invoke default action in view-context
            int previousMode = interactionInfoGlue.getMode();
            
            // State bits the context clears on the view-side info are cleared on the caller's info
            // too. For a mode of 0x5 before and 0x1 after, disableState(0x4) is called, and a
            // refused action is passed back the same way.
            interactionContext.startAction(interactionInfoGlue);
            
            interactionInfo.disableState(previousMode & ~interactionInfoGlue.getMode());
            if (!interactionInfoGlue.isActionAllowed()) {
                interactionInfo.disallowAction();
            }
            
        }else if (!dropping && isModeEnabled(1)){
            // do nothing when mouse button is not the first one
            if (interactionInfo.getMouseInfo().getButtonType() == 0){
            // add selection box                
                Coordinate  interactionLocation = interactionInfo.getLocation();
            double[] transformedCoordinate = new double[] {
                interactionLocation.components[0],
                interactionLocation.components[1]
            };
            
            if (transform != null) {
                // extra arrangement: retrieving coordinate system transformation
                Transform2D transformBase = new Transform2D(transform);
                try {
                    transformBase.invert();
                    transformBase.apply(transformedCoordinate);
                }catch (MathException mathException) {                                    
                }                    
            }                
                
                // select box mode (8)
                actionOverwritten = true;
                
                // Entering select-box mode fires a mode-change event and re-chooses the
                // background, which picks up any paint stored for a mask containing 8.
                this.enableMode(8);
                
                // compute selection box geometry
                this.selectionBox        = new Boundary();
                // The anchor corner is stored in coordinate-system units; right and bottom are
                // filled later by actAt and the mover.
                this.selectionBox.left   = (int)Math.round(transformedCoordinate[0]);
                this.selectionBox.top    = (int)Math.round(transformedCoordinate[1]);
            }
        }
        
        // external action
        if (additionalInteractionHandler != null && !actionOverwritten) {
            // The handler is skipped when a select box started, so it only sees interactions the
            // view did not take over.
            additionalInteractionHandler.startActionAt(getEventSource(), null, interactionInfo);
        }
    }    
    
    /**
     * Stops the current action.
     * 
     * @param interactionInfo interaction input specifications
     * 
     * @return acting result
     * 
     * @see #mouseDownAt(InteractionInfo)
     * @see #mouseMoveAt(InteractionInfo)      
     * @see #mouseClickAt(InteractionInfo)
     * @see #postAction(InteractionInfo)
     */
    public int stopActionAt(InteractionInfo interactionInfo) {   
        // Ends the action. It clears the fixed caches, lets the context stop in mode 2 and stops
        // auto-scrolling. It then either recomputes the coordinate system after a move or applies
        // the select box. Select-box mode 8 is disabled on every call, and the handler only sees
        // results other than 0 and 1.
        if (acting) {
            setChanged();
            notifyObservers(); // trigger redraw
        }
        
        // disable action
        acting = false;
        if (isFixingCompositesOnInteraction()) {
            // clear fixed drag-related data
            compositesFixedInteration.clear();
            compositesFixedHighlight.clear();
            compositesFixed2Coordinates.clear();
            compositesFixed2BBox.clear();
        }
        
        
        // calculate modified interaction input specification
        Transform2D transform = internalCreateViewContextTransform(interactionInfo.getContextTransform());
        InteractionInfo interactionInfoGlue = internalCreateInteractionInfo(interactionInfo, transform);
        int value = 0;
        
        if (isModeEnabled(2) && 
            interactionInfo.getMouseInfo().getButtonType() == 0) {            
            int previousMode = interactionInfoGlue.getMode();
            
            // invoke default action in view-context
            value = interactionContext.stopAction(interactionInfoGlue);
            
            interactionInfo.disableState(previousMode & ~interactionInfoGlue.getMode());
            if (!interactionInfoGlue.isActionAllowed()) {
                interactionInfo.disallowAction();
            }
        }
        
        // stop mover
        stopMover();
        
        // update view and trigger redraw
        if (isModeEnabled(2) && 
            (interactionContext.hasSelection() || interactionContext.hasSubSelection()) && 
            interactionInfo.getMouseInfo().getButtonType() == 0) {
            
            // Moved composites may now lie beyond the old range, so the coordinate system is
            // recomputed from content before the redraw.
            updateCoordinateSystem();
            
            // fire notification
            setChanged();
            notifyObservers();
        }else if (!dropping && 
                  isModeEnabled(1) && 
                  interactionInfo.getMouseInfo().getButtonType() == 0){
            // apply selection box                
            int selectionValue = 0;
            
            if (isModeEnabled(8)) {
                // selectContaining fires its own selection event.
                selectionValue = selectContaining(interactionInfo, selectionBox);
            }
            
            // evalue result
            switch (selectionValue) {
            // Only a selection result of 1 replaces value; any other result leaves it unchanged.
            case 1:
                value = 1;
                break;
            }
            
        // remove selection bbox
        selectionBox = null;
        }
        // The select box is cleared only in the selection branch above, which the assignment
        // belongs to despite its indentation. Mode 8 is turned off on every stop.
        this.disableMode(8);
        
        // external action
        if (additionalInteractionHandler != null && (value != 1 && 
                                                     value != 0)) {
            
            // As in startActionAt, state the handler clears on the view-side info is mirrored onto
            // the caller's info.
            int previousMode = interactionInfoGlue.getMode();
            additionalInteractionHandler.stopActionAt(getEventSource(), null, interactionInfoGlue, value);
            
            interactionInfo.disableState(previousMode & ~interactionInfoGlue.getMode());
            if (!interactionInfoGlue.isActionAllowed()) {
                interactionInfo.disallowAction();
            }
        }
        
        return value;
    }
    
    /**
     * Applies the context-transform-free interaction input specification, 
     * signaling that action is completed.
     * 
     * @param interactionInfo interaction input specifications
     * 
     * @return acting result
     * 
     * @see #mouseDownAt(InteractionInfo)
     * @see #mouseUpAt(InteractionInfo)
     * @see #mouseMoveAt(InteractionInfo)
     * @see #mouseClickAt(InteractionInfo)
     */
    public int postAction(InteractionInfo interactionInfo) {
        // Always returns 0. The context gets the view-side info for button type 0 only; the
        // handler gets the caller's original info.
        int value = 0;
        
        InteractionInfo interactionInfoGlue = internalCreateInteractionInfo(interactionInfo, internalCreateViewContextTransform(interactionInfo.getContextTransform()));
        
        // finish action
        if (interactionInfo.getMouseInfo().getButtonType() == 0) {
            interactionContext.postAction(interactionInfoGlue, compositesAdded);
        }
        
        // external action
        if (additionalInteractionHandler != null) {
            additionalInteractionHandler.postAction(getEventSource(), null, interactionInfo);
        }
        
        return value;
    }

    /**
     * Returns double array containing the logical viewport boundaries.
     * 
     * @param width width of the output device (unused)
     * @param height height of the output device (unused)
     */
    public double[] getViewportCoordinates(double width, double height) {
        // Right and bottom add the reference range scaled by the inverse view scale, capped at 1.
        // A range of 800 gives 400 at view scale 2 and stays 800 at scale 0.5, so zooming out
        // never widens the result. The viewport scale is not applied.
        double[] coordinates = new double[4];
        double scaling1 = getScaleX();
        double scaling2 = getScaleY();  
        double fraction1 = Math.min(1, 1 / scaling1);
        double fraction2 = Math.min(1, 1 / scaling2);
        
        coordinates[0] = -viewport.getTranslationX();
        coordinates[1] = -viewport.getTranslationY();
        
        if (coordSystemReference != null) {
            coordinates[2] = -viewport.getTranslationX() + coordSystemReference.getScaleRange(0) * fraction1;
        coordinates[3] = -viewport.getTranslationY() + coordSystemReference.getScaleRange(1) * fraction2;
        }else {
            coordinates[2] = -viewport.getTranslationX() + coordSystem.getScaleRange(0) * fraction1;
            coordinates[3] = -viewport.getTranslationY() + coordSystem.getScaleRange(1) * fraction2;    
        }
        
        return coordinates;
    }
    
    //
    // Observable
    //

    public void addObserver(Observer observer) {
        observable.addObserver(observer);
    }
    
    public void deleteObserver(Observer observer) {
        observable.deleteObserver(observer);
    }
    
    public void deleteObservers() {
        observable.deleteObservers();
    }

    public Collection getObservers() {
	    // Relies on the DefaultObservable created in the constructors. The copy constructor uses
	    // the returned collection to share observers.
	    return ((DefaultObservable)observable).getObservers();
    }

    public void notifyObservers() {
        observable.notifyObservers();
    }
    
    /**
     * Only actAt passes an argument, a region update; every other change site calls the
     * argument-less form.
     */
    public void notifyObservers(Object parameter) {
        observable.notifyObservers(parameter);
    }
    
    /**
     * Observers are only told of a change after setChanged, so each change site here calls it
     * right before notifyObservers.
     */
    public void setChanged() {
        observable.setChanged();
    }

    public void clearChanged() {
        observable.clearChanged();
    }
    
    //
    // Action specific methods
    //
    
    public boolean isActing() {
        return acting;
    }
    
    //
    // Private operations
    //
    
    private void setViewportFromValues(double[] values) {
        // Positions are negated into translations, the inverse of getViewportValues.
        viewport.setTranslationX(-values[0]);
        viewport.setTranslationY(-values[1]);
        viewport.setScaleX(values[2]);
        viewport.setScaleY(values[3]);
    }
    
    /**
     * View values are stored exactly as given, with no negation, unlike the viewport values.
     */
    private void setViewFromValues(double[] values) {
        view.setTranslateX(values[0]);
        view.setTranslateY(values[1]);
        view.setScaleX(values[2]);
        view.setScaleY(values[3]);
    }
    
    //
    // Registration helper
    //
    
    private final void unregisterComposite(BaseComposite baseComposite) {
        // deselect
        baseComposite.setSelected(false);
        
        // unregister interaction context from interaction provider
        if (baseComposite instanceof InteractionProvider) {
            // Undoes each step of registerComposite: the composite is deselected, its provider is
            // detached from the interaction context, and its container and both mediators are
            // cleared.
            InteractionProvider interactionProvider = (InteractionProvider)baseComposite;
            interactionContext.internalRemoveInteractionProvider(interactionProvider);
        }
        
        baseComposite.setBaseCompositeContainer(null);
        
        baseComposite.registerEventMediator(null);  // internal mediator reference
        baseComposite.registerVetoableEventMediator(null); // internal vetoable mediator reference
    }
    
    private final void onCompositeRemoved(BaseComposite baseComposite) {
    }
    
    private final void onCompositeAdded(BaseComposite baseComposite) {
    }
    
    private final void registerComposite(BaseComposite baseComposite) {
        // The container is whatever the event source is at this moment, so setting info value 2
        // later does not move composites that are already registered. Only InteractionProvider
        // composites join the interaction context and can be hit, selected or acted on through it.
        baseComposite.setBaseCompositeContainer(getEventSource());
        
        baseComposite.registerEventMediator(eventMediator);        // internal mediator reference
        baseComposite.registerVetoableEventMediator(vetoableEventMediator); // internal vetoable mediator reference
        
        // register interaction context for interaction providers
        if (baseComposite instanceof InteractionProvider) {
            InteractionProvider interactionProvider = (InteractionProvider)baseComposite;
            interactionContext.internalAddInteractionProvider(interactionProvider);
        }
    }
    
    //
    // Interaction helper 
    //
    
    private int selectAtInternal(InteractionInfo interactionInfo) {
        // create interaction data
        Transform2D transform = internalCreateViewContextTransform(interactionInfo.getContextTransform());
        
        // Point selection uses the ordered list built with a final argument of false, as hitsAt
        // does, while selectContainingInternal passes the stored list unordered.
        return interactionContext.select(internalCreateInteractionInfo(interactionInfo, transform),
                                         drawingOrder.getOrderedList(null, compositesAdded, -1, null, false)
                                         );
    }
    
    private int selectContainingInternal(InteractionInfo interactionInfo, Boundary boundary) {
        // create interaction data
        Transform2D transform = internalCreateViewContextTransform(interactionInfo.getContextTransform());
        
        return interactionContext.select(internalCreateInteractionInfo(interactionInfo, transform), 
                                         compositesAdded,
                                         boundary);
    }
    
    //
    // Notification 
    //
    
    private void fireViewAddedComposite(BaseComposite composite) {
        // Each fire method checks its own mask bit and builds the event only when a listener or
        // the mediator exists. It notifies the multiplexed listener before the mediator. This one
        // uses bit 1.
        if ((eventMask & 1) != 0) {
            ViewAddCompositeEvent viewAddCompositeEvent = null;
            
            if (eventMediator != null || compositeViewListener != null) {
                viewAddCompositeEvent = new ViewAddCompositeEvent(getEventSource(), composite);                
            }

            if (compositeViewListener != null) {
                compositeViewListener.viewAddedComposite(viewAddCompositeEvent);
            }
            
            if (eventMediator != null) {
                eventMediator.viewAddedComposite(viewAddCompositeEvent);
            }
        }
    }
    
    private void fireViewRemovedComposite(BaseComposite composite) {
        // Bit 4, one composite removed.
        if ((eventMask & 4) != 0) {
            ViewRemoveCompositeEvent viewRemoveCompositeEvent = null; 
            
            if (eventMediator != null || compositeViewListener != null) {
                viewRemoveCompositeEvent = new ViewRemoveCompositeEvent(getEventSource(), composite);
            }
            
            if (compositeViewListener != null) {
                compositeViewListener.viewRemovedComposite(viewRemoveCompositeEvent);
            }
            
            if (eventMediator != null) {
                eventMediator.viewRemovedComposite(viewRemoveCompositeEvent);
            }
        }
    }
    
    /**
     * Internal method: fires the event for added composites.
     * 
     * @param composites added composites
     */
    public void internalFireCompositesAddedEvent(List composites) {
        // Bit 2: one event for a batch of added composites.
        if ((eventMask & 2) != 0) {
            ViewAddCompositesEvent viewAddCompositesEvent = null;
            
            if (eventMediator != null || compositeViewListener != null) {
                viewAddCompositesEvent = new ViewAddCompositesEvent(getEventSource(), composites);
            }
            
            if (compositeViewListener != null) {
                compositeViewListener.viewAddedComposites(viewAddCompositesEvent);
            }
            
            if (eventMediator != null) {
                eventMediator.viewAddedComposites(viewAddCompositesEvent);
            }
        }
    }
    
    /**
     * Internal method: fires the event for removed composites.
     * 
     * @param composites removed composites
     */
    public void internalFireCompositesRemovedEvent(List composites) {
        // Bit 8: one event for a batch of removed composites.
        if ((eventMask & 8) != 0) {
            // fire EVENT
            ViewRemoveCompositesEvent viewRemoveCompositesEvent = null;
            
            if (eventMediator != null || compositeViewListener != null) {
                viewRemoveCompositesEvent = new ViewRemoveCompositesEvent(getEventSource(), composites); 
            }
            
            if (compositeViewListener != null) {
                compositeViewListener.viewRemovedComposites(viewRemoveCompositesEvent);
            }

            if (eventMediator != null) {
                eventMediator.viewRemovedComposites(viewRemoveCompositesEvent);
            }
        }
    }    
    
    /**
     * Compares the given earlier selection with the context's current one.
     */
    public void internalFireSelectionChangeEvent(List lastSelection) {
        fireSelectionChanged(lastSelection, interactionContext.getSelection());
    }
    
    private void fireSelectionChanged(List lastSelection, List currentSelection) {
        // Fires when the selections differ by equals, or when only the earlier one is null. Two
        // nulls or equal lists send nothing, and a null earlier selection with a non-null current
        // one always fires.
        if ((eventMask & 0x10) != 0) {
            // only fire if needed
            if ((lastSelection != null || currentSelection != null) && (lastSelection == null || !lastSelection.equals(currentSelection))) {
                ViewSelectionChangeEvent viewSelectionChangeEvent = null;
                
                if (eventMediator != null || compositeViewListener != null) {
                    viewSelectionChangeEvent = new ViewSelectionChangeEvent(getEventSource(), currentSelection);
                }
                
                if (compositeViewListener != null) {
                    compositeViewListener.viewSelectionChanged(viewSelectionChangeEvent);
                }
                
                if (eventMediator != null) {
                    eventMediator.viewSelectionChanged(viewSelectionChangeEvent);
                }
            }
        }
    }
    
    private void fireCompositeOrderChanged(List composites, Map predecessor, Map followSuccessor) {
        // Bit 0x20; an empty reorder list sends nothing.
        if ((eventMask & 0x20) != 0 && composites.size() != 0) {
            ViewCompositeOrderChangeEvent viewCompositeOrderChangeEvent = null;
            
            if (eventMediator != null || compositeViewListener != null) {
                viewCompositeOrderChangeEvent = new ViewCompositeOrderChangeEvent(getEventSource(), composites, predecessor, followSuccessor);
            }
            
            if (compositeViewListener != null) {
                compositeViewListener.viewCompositeOrderChanged(viewCompositeOrderChangeEvent);
            }
            
            if (eventMediator != null) {
                eventMediator.viewCompositeOrderChanged(viewCompositeOrderChangeEvent);
            }
        }
    }
    
    /**
     * Type 2 is used for viewport, view, scale and rotation changes.
     */
    private void fireParameterChanged() {
        // 2: view properties changed
        fireParameterChanged(2);
    }
    
    /**
     * Bit 0x40. The type tells what changed: 1 background paint, 2 view properties, 4 grid, 8
     * ruler, as the callers use it.
     */
    private void fireParameterChanged(int eventType) {
        if ((eventMask & 0x40) != 0){
            ViewParameterChangeEvent viewParameterChangeEvent = null; 
            
            if (eventMediator != null || compositeViewListener != null) {
                viewParameterChangeEvent = new ViewParameterChangeEvent(getEventSource(), eventType);
            }
            
            if (compositeViewListener != null) {
                compositeViewListener.viewParameterChanged(viewParameterChangeEvent);
            }
            
            if (eventMediator != null) {                
                eventMediator.viewParameterChanged(viewParameterChangeEvent);
            }

        }
    }
    
    private void fireModeChanged(int oldModeMask) {
        // Bit 0x80. The event carries the old mask; the new one is read through getModemask.
        if ((eventMask & 0x80) != 0){
            ViewModeChangeEvent viewModeChangeEvent = null;
            
            if (eventMediator != null || compositeViewListener != null) {
                viewModeChangeEvent = new ViewModeChangeEvent(getEventSource(), oldModeMask);
            }
            
            if (compositeViewListener != null) {
                compositeViewListener.viewModeChanged(viewModeChangeEvent);
            }
            
            if (eventMediator != null) {
                eventMediator.viewModeChanged(viewModeChangeEvent);
            }
            
        }
    }
    
    private void fireScrolled() {
        // Bit 0x100, sent by a non-dragging mover after each acting step.
        if ((eventMask & 0x100) != 0){
            ViewScrolledEvent viewScrolledEvent = null;
            
            if (eventMediator != null || compositeViewListener != null) {
                viewScrolledEvent = new ViewScrolledEvent(getEventSource());
            }
            
            if (compositeViewListener != null) {
                compositeViewListener.viewScrolled(viewScrolledEvent);
            }
            
            if (eventMediator != null) {
                eventMediator.viewScrolled(viewScrolledEvent);
            }
            
        }        
    }
    
    private final CompositeView getEventSource() {
        // Identifier 2 requires infovalue to be a CompositeView, or the cast throws.
        switch (infovalue_identifier) {
        case 2:
            // info value holds the view to be used as event source
            return (CompositeView)infovalue;
            
        default:
            return this;
        }
    }
    
    //
    // Creation helper
    //
    
    protected InteractionInfo internalCreateInteractionInfo(InteractionInfo interactionInfo, Transform2D transform) {
        // The caller's hotspot is replaced by the view's interactionHotspot.
        return internalCreateInteractionInfo(
                                             transform, 
                                             interactionInfo.getLocation(), 
                                             interactionInfo.getLocationStart(), 
                                             interactionInfo.getMouseInfo(), 
                                             interactionInfo.getKeymask(),
                                             interactionHotspot
        );
    }
    
    protected InteractionInfo internalCreateInteractionInfo(Transform2D transform, 
                                                            Coordinate coordinate,
                                                            Coordinate coordinateStart,
                                                            MouseInfo mouseInfo,
                                                            int keyInfo,
                                                            int hotspot){
        // create interaction info
        InteractionInfo interactionInfoGlue = new InteractionInfo(
                                                                  transform,            // addon transformation
                                                                  coordinate,
                                                                  coordinateStart,
                                                                  mouseInfo,
                                                                  keyInfo,
                                                                  hotspot
        );
        
        // grid stays null until init builds it, and info built before then carries no restriction.
        if (grid != null) {
            interactionInfoGlue.setRestrictionGrid(grid.getInteractionRestriction());
        }
        
        // set composite-specific state
        if (isFixingCompositesOnInteraction()) {
            // State 32768 tells interactables that fixing is on for this interaction.
            interactionInfoGlue.enableState(32768);
        }
        
        return interactionInfoGlue;
    }
    
    protected Transform2D internalCreateViewContextTransform(Transform2D contextTransform) {
        return internalCreateViewContextTransform(contextTransform, true);
    }
    
    /**
     * Combines, in this order, the base transform that maps the reference system onto the bounding
     * box, the view transform, the viewport transform, the ruler inset when doInset is true, and
     * the caller's context transform. The mover inverts the version without inset to map device
     * points back.
     */
    protected Transform2D internalCreateViewContextTransform(Transform2D contextTransform, boolean doInset) {
        // extract this object transform
        Transform2D transform   = null;
        Transform2D baseTransform   = null;
        
        Transform2D viewPortTransform = new Transform2D();
        Transform2D viewTransform     = new Transform2D();
        
        baseTransform = this.getBaseTransform();
        this.viewport.getTransform(viewPortTransform);
        this.view.getTransform(viewTransform);
        
        
        // compute coordinate system, ruler transformations
        transform =  new Transform2D();
        transform.combine(baseTransform);
        transform.combine(viewTransform);
        transform.combine(viewPortTransform);
        
        if (doInset) {
            // transformation by ruler
            transform.combine(this.getRulerTransform());
        }
        
        // transformation from view context
        if (contextTransform != null) {
            transform.combine(contextTransform);
        }
        
        return transform;
    }
    
    /**
     * Maps the whole coordinate-system range onto printingbbox, without base, view, viewport or
     * ruler transforms. For a box of zero width or height, the matching diagonal entry of the 3×3
     * matrix, index 0 for x and 4 for y, is set to 1 so that axis keeps unit scale instead of
     * collapsing.
     */
    protected Transform2D internalCreatePrintContextTransform(BoundingBox printingbbox, 
                                                                          Transform2D contextTransform) {
        // extract this object transform
        Transform2D transform  = coordSystem.getTransform2D(printingbbox.coordsX[0],
                                                            printingbbox.coordsX[1],
                                                            printingbbox.coordsY[0],
                                                            printingbbox.coordsY[1]);
        
        // check all zero case to prevent uncorrect mapping, floating point unsafe
                                                            
        if (printingbbox.getWidth() == 0) {
            // corrector value (x scale)
            transform.getMatrix33D().matrix[0] = 1;
        }
        
        if (printingbbox.getHeight() == 0) {
            // corrector value (y scale)
            transform.getMatrix33D().matrix[4] = 1;  
        }
        
        // compute coordinate system transformation
        Transform2D combinedTransform = new Transform2D();
        // no base, viewport transformation
        combinedTransform.combine(transform);
        
        // transformation from view context
        if (contextTransform != null) {
            combinedTransform.combine(contextTransform);
        }
        
        return combinedTransform;
    }

    /**
     * Scrolls the viewport so that the given value lies within the margin
     * of the given side (1 left, 2 right, 4 top, 8 bottom).
     */
    protected void adjustViewport(int eventInfo, 
                                  double value, 
                                  double[] viewboundaries) {                
                
        switch (eventInfo) {
        // viewboundaries comes from getViewportValues: left, top, then viewport scale x and y.
        // When the value is nearer than marginLeft to the left edge, the viewport moves so it sits
        // exactly marginLeft inside. With left 100 and value 300, the translation becomes -50 and
        // the left edge 50.
        case 1:
            if (value < viewboundaries[0] + marginLeft) {
                viewport.setTranslationX(-value + marginLeft);                                
            }
            break;
            
        // The visible width is the reference range divided by viewport scale and view scale. With
        // 800, both scales 1 and left 100, a value of 700 passes 650, and the translation becomes
        // -(700 - 800) - 250 = -150, a left edge of 150.
        case 2:
            double viewwidth;
            double baseviewwidth = viewboundaries[2];
            
            if (coordSystemReference != null) {
                viewwidth     = coordSystemReference.getScaleRange(0) / baseviewwidth;    
            }else {
                viewwidth     = coordSystem.getScaleRange(0) / baseviewwidth;    
            }        
            
            // transform
            viewwidth /= getScaleX();
            
            if (value > viewboundaries[0] + viewwidth - marginRight) {
                viewport.setTranslationX(-(value - viewwidth) - marginRight);                                
            }
            break;
            
        // Top and bottom work like left and right, on the y axis with marginTop and marginBottom.
        case 4:
            
            if (value < viewboundaries[1] + marginTop) {
            viewport.setTranslationY(-value + marginTop);                                
            }            
            break;
            
        case 8:
            double viewheight;
            double baseviewheight = viewboundaries[3];
            
            if (coordSystemReference != null) {
                viewheight    = coordSystemReference.getScaleRange(1) / baseviewheight;
            }else {
                viewheight    = coordSystem.getScaleRange(1) / baseviewheight;
            }
            // transform
            viewheight /= getScaleY();
            
            if (value > viewboundaries[1] + viewheight - marginBottom) {
                viewport.setTranslationY(-(value - viewheight) - marginBottom);                                
            }            
            break;
        }
    }

    /**
     * Checks the value of the given axis (0 x, 1 y) against the scroll 
     * margins of the viewport. Returns the side hit (1 left, 2 right, 
     * 4 top, 8 bottom) or 0.
     */
    protected int checkValueToViewport(int axis, double value) {
        // Without a reference system no margin is reported. The margins are inner bands of the
        // visible span: for a left edge of 100 and a visible width of 800, values below 350 give
        // 1, values above 650 give 2, and 350 to 650 give 0.
        if (coordSystemReference == null) {
            return 0;            
        }
        double viewmin = 0;
        double viewmax = 0;
        
        double[] viewboundaries = null;
        
        switch (axis) {
        case 0:
            double scaleX       = getScaleX();
            double baseviewminX = -viewport.getTranslationX();
            // The right edge follows the reference range divided by viewport and view zoom. For
            // example, a range of 800 at viewport scale 2 and view scale 2 spans 200 units.
            double baseviewmaxX = baseviewminX + coordSystemReference.getScaleRange(0) / viewport.getScaleX() / scaleX;
            
            viewboundaries = new double[] {
                baseviewminX + marginLeft ,
                baseviewmaxX - marginRight
            };
            
            if (value < viewboundaries[0]) {
                return 1;                
            }else if (value > viewboundaries[1]) {
                return 2;
            }
            break;                        
            
        case 1:
            // Same on the y axis with marginTop and marginBottom, returning 4 or 8.
            double scaleY = getScaleY();
            viewmin = -viewport.getTranslationY();
            viewmax = viewmin + coordSystemReference.getScaleRange(1) / viewport.getScaleY() / scaleY;                    
            
            viewboundaries = new double[] {
                viewmin + marginTop,
                viewmax - marginBottom
            };
            
            if (value < viewboundaries[0]) {
                return 4;                    
            }else if (value > viewboundaries[1]) {
                return 8;
            }                        
            break;            
        }
        
        return 0;
    }    
    
    //
    // Misc helper, misc utilities, misc registries/maps
    //

    /**
     * Updates the reference coordinate system from the view's bounding box
     * and extends the coordinate system to cover it.
     */
    private final void updateScaleRanges() {
        // set reference
        double[] coordinatesBase   = coordSystemMetric.computeCoordinateSystemValues(boundingBox.getWidth(),
                                                                                     boundingBox.getHeight());
        
        // The reference system starts at 0 and spans the metric's values for the new box, and
        // coordSystem is widened to cover it without shrinking. An x range of -50 to 700 with a
        // new reference of 0 to 800 becomes -50 to 800.
        coordSystemReference.getScale(0)
        .setScaleRange(0.0, coordinatesBase[0]);
        
        coordSystemReference.getScale(1)
        .setScaleRange(0.0, coordinatesBase[1]);        
        
        // adjust according to scroller extensions
        double x1 = Math.min(coordSystemReference.getScale(0).getScaleMinimum(),
                             coordSystem.getScale(0).getScaleMinimum()
        );
        
        double x2 = Math.max(coordSystemReference.getScale(0).getScaleMaximum(),
                             coordSystem.getScale(0).getScaleMaximum()
        );
        
        double y1 = Math.min(coordSystemReference.getScale(1).getScaleMinimum(),
                             coordSystem.getScale(1).getScaleMinimum()
        );
        
        double y2 = Math.max(coordSystemReference.getScale(1).getScaleMaximum(),
                             coordSystem.getScale(1).getScaleMaximum()
        );
        
        coordSystem.getScale(0)
        .setScaleRange(x1, x2);
        
        coordSystem.getScale(1)
        .setScaleRange(y1, y2);        
    }
    
    /**
     * Sets coordSystem to the content box unioned with the reference range, rounded to integers.
     * It can shrink back when content is removed, but never below the reference range: content
     * from -100 to 500 with a reference of 0 to 800 gives -100 to 800.
     */
    protected void updateCoordinateSystem() {
        BoundingBox contentBBox = new BoundingBox(getCompositeBoundingBox());
        
        if (coordSystemReference != null) {
            contentBBox.coordsX[0] = Math.min(contentBBox.coordsX[0], (int)Math.round(coordSystemReference.getScaleMinimum(0)));
            contentBBox.coordsX[1] = Math.max(contentBBox.coordsX[1], (int)Math.round(coordSystemReference.getScaleMaximum(0)));                
            contentBBox.coordsY[0] = Math.min(contentBBox.coordsY[0], (int)Math.round(coordSystemReference.getScaleMinimum(1)));
            contentBBox.coordsY[1] = Math.max(contentBBox.coordsY[1], (int)Math.round(coordSystemReference.getScaleMaximum(1)));
        }
        
        MutableScale scaleX  = coordSystem.getScale(0);
        MutableScale scaleY  = coordSystem.getScale(1);
        
        scaleX.setScaleRange(contentBBox.coordsX[0], 
                             contentBBox.coordsX[1]);
        scaleY.setScaleRange(contentBBox.coordsY[0], 
                             contentBBox.coordsY[1]);
    }
        
    /**
     * Creates a new mover and timer. The start location is only set when given; otherwise it stays
     * Integer.MIN_VALUE, as for the dragging mover, whose execute does not read it.
     */
    private final void startMover(Coordinate  interactionLocation, 
                                  Coordinate  locationStart,
                                  MouseInfo   mouseInfo, 
                                  int         side,
                                  boolean     draggingFlag) {
        // only single process
        compositeMover = new CompositeMover();
        // set drag state        
        compositeMover.x          = interactionLocation.components[0];
        compositeMover.y          = interactionLocation.components[1];
        if (locationStart != null) {
            compositeMover.xstart     = locationStart.components[0];
            compositeMover.ystart     = locationStart.components[1];
        }
        compositeMover.side       = side;
        compositeMover.mouseinfo  = mouseInfo;
        compositeMover.offsetMultiplier   = scrollOffsetMultiplier;
        compositeMover.offsetHorizontal   = 0;
        compositeMover.offsetVertical     = 0;
        compositeMover.dragging           = draggingFlag;
        
        // The timer runs the mover repeatedly, with the auto-scrolling start delay and speed as
        // its two timing arguments.
        mouseTimer = new Timer();
        mouseTimer.start(compositeMover,
                         autoScrollingStartDelay,
                         autoScrollingSpeed);
    }
    
    private final void stopMover() {
        // Clears both references whether or not a timer was running. It is called from
        // removeDragComposite, dragStop, dragAt, actAt and stopActionAt.
        if (mouseTimer != null) {
            mouseTimer.stop();
        }
        mouseTimer    = null;
        compositeMover  = null;
    }
    
    //
    // Inset handling
    //
    
    /**
     * Returns the translation insetting the content by the ruler size.
     * 
     * @return ruler translation
     */    
    protected final Transform2D getRulerTransform() {
        // retrieve transform
        Transform2D transform = new Transform2D();
        
        // Treats the ruler's size as pixels and turns it into coordinate-system units: it scales
        // by the diagonal of the inverted base transform, then by the diagonal of the inverted
        // view transform. With a base scale of 1 and a view scale of 2, a 20-pixel ruler becomes a
        // 10-unit translation. Without a visible ruler, or on any exception, the identity is
        // returned.
        if (this.ruler != null && this.ruler.isVisible()) {
            
            Transform2D viewTransform = this.getBaseTransform();       
            
            // size and point transformation
            try {                
                // transform ruler size into view system            
                double x = this.ruler.getSize();
                double y = this.ruler.getSize();
                
                if (viewTransform.getMatrix33D().isInvertible()) {                    
                    viewTransform.invert();
                    x *= viewTransform.getMatrix33D().matrix[0];
                    y *= viewTransform.getMatrix33D().matrix[4];
                }
                
                // viewTransform is reused: this overwrites the inverted base transform with the
                // view transform.
                this.view.getTransform(viewTransform);  // in base, unviewported system
                if (viewTransform.getMatrix33D().isInvertible()) {                    
                    viewTransform.invert();
                    x *= viewTransform.getMatrix33D().matrix[0];
                    y *= viewTransform.getMatrix33D().matrix[4];
                }            
                
                transform.translate(x, y);            
            }catch (Exception exceptionFatal) {                    
            }    
        }
        
        return transform;
    }
    
    private Transform2D getBaseTransform() {
        Transform2D baseTransform = null;
        // Maps the reference system onto the bounding box, so zoom and scroll come only from the
        // view and viewport transforms. coordSystem is used only when no reference system exists.
        if (coordSystemReference != null) {
            baseTransform = coordSystemReference.getTransform2D(boundingBox.coordsX[0],
                                                                boundingBox.coordsX[1],
                                                                boundingBox.coordsY[0],
                                                                boundingBox.coordsY[1]);             
        }else {
            baseTransform = coordSystem.getTransform2D(boundingBox.coordsX[0],
                                                       boundingBox.coordsX[1],
                                                       boundingBox.coordsY[0],
                                                       boundingBox.coordsY[1]);
        }
        return baseTransform;
    }    
    
    //
    // Inner classes
    //

    /** Auto-scrolls the view while the mouse is within a scroll margin. */
    private class CompositeMover implements Runnable {
        /**
         * State shared with actAt, which updates x, y, side and mouseinfo while the mover runs. x
         * and y are the pointer in device units, and the two offsets count timer ticks per axis,
         * signed by direction.
         */
        MouseInfo mouseinfo        = null;
        boolean   dragging         = false;
        int       xstart           = Integer.MIN_VALUE;
        int       ystart           = Integer.MIN_VALUE;
        int       x                = Integer.MIN_VALUE;
        int       y                = Integer.MIN_VALUE;
        int       side             = 0;
        int       offsetMultiplier;
        int       offsetHorizontal = 0;
        int       offsetVertical   = 0;
        
        /**
         * Called by the timer. execute is handed to the Swing event dispatch thread with
         * invokeLater, so each tick changes the viewport and composites on that thread.
         */
        public void run() {
            // delegate dispatching
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    execute();            
                }
            });
        }

        /**
         * Each tick moves the offset one step toward the side hit: left decreases and right
         * increases it, top decreases and bottom increases it, with left winning over right and
         * top over bottom. The pointer plus offset times multiplier is mapped to coordinate-system
         * units and drives the drag representation, the acting or re-centring, the select box and
         * the viewport.
         */
        void execute() {
            // internal movements (sides: 1 left, 2 right, 4 top, 8 bottom)
            if ((side & 1)   != 0) {
                offsetHorizontal--;
            }else if((side & 2)  != 0) {
                offsetHorizontal++;
            }                             
                
            if ((side & 4) != 0) {
                offsetVertical--;
            }else if((side & 8) != 0) {
                offsetVertical++;
            }

            if ((offsetHorizontal != 0 || offsetVertical != 0) && rm != null) {
            		// Tells the repaint manager about the scroll, with code 4, once any offset has
            		// built up.
            		rm.invalidate(4);
            }
                
            // current location shifted by the accumulated scroll offset
            int x = this.x;
            int y = this.y;
                        
            int deltaX = offsetHorizontal * offsetMultiplier;
            int deltaY = offsetVertical * offsetMultiplier;                
            
            x += deltaX;
            y += deltaY;
            
            // transform includes the ruler inset and goes into the InteractionInfo.
            // transformCoordsys leaves the inset out and, inverted, maps the shifted pointer to
            // coordinate-system units.
            Transform2D transform = internalCreateViewContextTransform(null);
            
            Transform2D transformCoordsys = internalCreateViewContextTransform(null, false);                

            try{                    
                transformCoordsys.invert();
            }catch (MathException mathException) {
            }
            
            // apply coordinate system transformation
            double[] points = new double[] {x, y};
            
            // reverse transformation of state-items
            if (transformCoordsys != null) {
                transformCoordsys.apply(points);
            }                
            
            if (isFixingCompositesOnInteraction() && (interactionContext.hasSelection() || interactionContext.hasSubSelection()) &&
                interactionDragRepresentation != null) {
                
                Size representativeSize = interactionDragRepresentation.getSize();
                
                // adjust pick-up point
                interactionDragRepresentation.layout((int)Math.round(points[0]), 
                                                     (int)Math.round(points[1]), 
                                                     (int)Math.round((points[0] + representativeSize.extensions[0])), 
                                                     (int)Math.round((points[1] + representativeSize.extensions[1]))
                );                    
            }
                        
            if (isModeEnabled(2)) {
                // A non-dragging mover acts through the context with the shifted pointer and the
                // original start location, widens the coordinate system for content pushed past
                // it, and fires a scrolled event. A dragging mover instead re-centres each dragged
                // Composite on the mapped point.
                if (!dragging) {
                    InteractionInfo interactionInfo = internalCreateInteractionInfo(
                                                                                    transform, 
                                                                                    new Coordinate(x, y), 
                                                                                    new Coordinate(xstart, ystart), 
                                                                                    mouseinfo, 
                                                                                    CompositeViewOperations.getModifierMask(DefaultCompositeView.this),
                                                                                    interactionHotspot
                    );
                    
                    if (isFixingCompositesOnInteraction()) {
                        interactionContext.act(interactionInfo, compositesFixedInteration);            
                    }else {
                        interactionContext.act(interactionInfo);
                    }
                    
                    // extend boundaries for auto-expanding grids                        
                    updateCoordinateSystem();
                    fireScrolled();
                }else {                    
                    for (Iterator i = compositesDragged.iterator(); i.hasNext(); ) {
                        BaseComposite baseComposite = (BaseComposite)i.next();
                        
                        if (baseComposite instanceof Composite) {
                            Composite composite = (Composite)baseComposite;
                            
                            // transformation to absolute coordinates                            
                            composite.centerAtLocation(new Coordinate((int)Math.round(points[0]), (int)Math.round(points[1])));
                        }
                    }                    
                }
            }            
            
            // auxiliary selections
            if (selectionBox != null) {
                selectionBox.right     = (int)Math.round(points[0]);
                selectionBox.bottom    = (int)Math.round(points[1]);
            }
            
            // adjust view 
            double[] baseviewboundaries = getViewportValues();
            // All four sides are checked against the same snapshot of viewport values, so right
            // and bottom use the edges as they were before the left and top adjustments.
            adjustViewport(1, points[0], baseviewboundaries);
            adjustViewport(4, points[1], baseviewboundaries);
            
            adjustViewport(2, points[0], baseviewboundaries);
            adjustViewport(8, points[1], baseviewboundaries);                        
                
            setChanged();
            notifyObservers();
        }
    }
    
    /**
     * Keeps the coordinate system in step with the content: on composite, line and fold-state
     * changes it recomputes the ranges and notifies observers.
     */
    private class MediatorListener extends EventMediatorAdapter {

        public void compositeChanged(LineChangedEvent event) {
            updateCoordinateSystem();

            setChanged();
            notifyObservers();            
        }        
        
        public void compositeChanged(ChangedEvent event) {
            updateCoordinateSystem();

            setChanged();
            notifyObservers();
        }

        public void groupFoldStateChanged(GroupFoldStateChange event) {
            updateCoordinateSystem();
            
            setChanged();
            notifyObservers();
        }
    }

    /**
     * One background rule: the paint, kept as its canonical description, applies to a mode mask m
     * when (m & modeMask) == mode.
     */
    private class ModeBGInf {
        protected int mode;
        protected int modeMask;
        protected String paintFormat;
        
        private ModeBGInf() {}
        private ModeBGInf(int mode, int modeMask, String paintFormat) {
            this.mode = mode;
            this.modeMask = modeMask;
            this.paintFormat = paintFormat;
        }
    }
    
    /**
     * Orders rules most specific first. When one mask contains the other, the containing mask
     * comes first, for example 0x3 before 0x1. Masks sharing no bit, or overlapping without
     * containment, are ordered by bit count, more bits first. A zero mask comes after any non-zero
     * one.
     */
    private static final class ModeBGInfComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            int ret = 0;
            ModeBGInf item1 = (ModeBGInf)o1;
            ModeBGInf item2 = (ModeBGInf)o2;
            
            int should = item1.modeMask & item2.modeMask;
            
            if(should != 0) {
                if(should == item1.modeMask) {
                    ret = 1;
                } else if(should == item2.modeMask) {
                    ret = -1;
                } else {
                    ret = compareBits(item1.modeMask, item2.modeMask);
                }
            } else if(item1.modeMask == 0 && item2.modeMask != 0) {
                ret = 1;
            } else if(item2.modeMask == 0 && item1.modeMask != 0) {
                ret = -1;
            } else {
                ret = compareBits(item1.modeMask, item2.modeMask);
            }
            
            return ret;
        }
        
        public boolean equals(Object o1) {
            return false;
        }

        /**
         * Returns count2 - count1 of set bits, so comparing 0x7 (three bits) with 0x1 (one bit)
         * gives -2, and 0x7 sorts first.
         */
        private int compareBits(int mode1, int mode2) {
            String i1Binary = Integer.toBinaryString(mode1);
            String i2Binary = Integer.toBinaryString(mode2);
            
            int count1 = 0;
            int count2 = 0;
            
            for(int i = 0; i < i1Binary.length(); i++) {
                if(i1Binary.charAt(i) == '1') {
                    count1++;
                }
            }
            for(int i = 0; i < i2Binary.length(); i++) {
                if(i2Binary.charAt(i) == '1') {
                    count2++;
                }
            }
            
            return count2 - count1;
        }
    }
    
    //
    // ---------------------------------------------Render the modePaint
    
    /**
     * Modifies the background when necessary. This method should be invoked
     * when modes are changed
     * and the like.
     */
    public void revalidateModePaint() {
        // Chooses the background for the current mode mask and stores it without firing an event.
        // enableMode, disableMode and the mode-paint setters call it.
        setPaintInternal(getModePaint(getModemask()));
    }
    
    /**
     * Sets the modePaint for the given mode and only that mode.
     * 
     * @param paint PaintFormat to set
     * @param mode mode the background is applied for
     */
    public void setModePaint(PaintFormat paint, int mode) {
        setModePaint(paint, mode, mode);
    }

    /**
     * Sets the modePaint for the given mode and mask.
     * 
     * @param paint PaintFormat to set
     * @param mode particular mode
     * @param modeMask mask for the mode -- the background is then applied for
     * all modes where mask AND mode = mode
     */
    public void setModePaint(PaintFormat paint, int mode, int modeMask) {
        // A mode with bits outside its mask is ignored without error, for example mode 0x3 with
        // mask 0x1. Otherwise any earlier rule with the same mode and mask is dropped, the new
        // rule is stored, the list is re-sorted, the background is chosen again and a type-1
        // parameter change is fired.
        if(paint == null) throw new IllegalArgumentException("Null value for paint not allowed!");
        if((mode & modeMask) == mode) {
            for(int i = modePaints.size() - 1; i >= 0; i--) {//Delete eventually previous setting for this mode
                ModeBGInf info = (ModeBGInf)modePaints.get(i);//Check for same mode AND same mask
                
                // Drops an earlier entry for the same mode and mask, so re-setting it replaces its
                // paint instead of stacking a duplicate.
                if(info.mode == mode && info.modeMask == modeMask) {
                    modePaints.remove(i);
                }
            }
            
            ModeBGInf newEntry = new ModeBGInf();
            newEntry.mode = mode;
            newEntry.modeMask = modeMask;
            // Only the description string is stored, and getModePaint parses a new PaintFormat
            // from it on each lookup.
            newEntry.paintFormat = paint.getCanonicalDescription();
            
            modePaints.insertElementAt(newEntry, 0);//Let the latest entry be first, others are sorted
            ModeBGInf[] hlp = (ModeBGInf[])modePaints.toArray(new ModeBGInf[modePaints.size()]);
            Arrays.sort(hlp, new ModeBGInfComparator());
            modePaints.clear();
            for(int i = 0; i < hlp.length; i++) {
                modePaints.add(hlp[i]);
            }
            revalidateModePaint();
            // 1: background paint changed
            fireParameterChanged(1);
        }
    }

    /**
     * Checks the entries in the modePaints, looking for best matching
     * background, for the given mode.
     * <br>Note that this method is intended to be used with real modes.
     *
     * @param modeForCheck just one mode can be given
     */
    public PaintFormat getModePaint(int modeForCheck) {
        // Returns the paint of the first rule in sorted order with (modeForCheck & modeMask) ==
        // mode. With rules (0x7, 0x7) and the white fallback (0, 0), mask 0x7 gets the first
        // rule's paint and 0x6 gets white. A parse failure ends the search and, like having no
        // match, yields DEFAULT_PAINT_FORMAT_NULL.
        PaintFormat ret = null;
        ModeBGInf matchedEntry;
        try {
            for(Iterator it = modePaints.iterator(); it.hasNext();) {
                matchedEntry = (ModeBGInf)it.next();
                if((modeForCheck & matchedEntry.modeMask) == matchedEntry.mode) {
                    ret = FormatPool.parsePaintFormat(matchedEntry.paintFormat);
                    break;
                }
            }
        } catch(Exception e) {
        }
        if(ret == null) ret = PaintFormat.DEFAULT_PAINT_FORMAT_NULL;
        return ret;
    }

    /**
     * Gets the mode paints information packed in the AttributeList.
     * 
     * @return packed attributelist
     */
    public AttributeList getModePaints() {
        // Packs each rule, in stored order, as a ModePaint attribute holding a set with mode,
        // modeMask and paint. An exception ends the packing, and what was built so far is
        // returned.
        AttributeFactory factory = AttributeFactory.newInstance();
        AttributeList ret = factory.newAttributeList();
        try {
            ModeBGInf currentMBGI;
            for(Iterator it = modePaints.iterator(); it.hasNext(); ) {
                currentMBGI = (ModeBGInf)it.next();
                AttributeSet curAttSet = factory.newAttributeSet();
                ret.add(factory.newAttribute("ModePaint", curAttSet));
                curAttSet.add(factory.newAttribute("mode", new Integer(currentMBGI.mode)));
                curAttSet.add(factory.newAttribute("modeMask", new Integer(currentMBGI.modeMask)));
                curAttSet.add(factory.newAttribute("paint", currentMBGI.paintFormat));
            }
        } catch(Exception e) {
        }
        return ret;
    }

    /**
     * Sets the modes background information according to the AttributeList.
     * OBSERVE: All already set infos are erased!!!
     * 
     * @param modes AttributeList with "ModePaint" entries
     */
    public void setModePaints(AttributeList modes) {
        // Rules keep the argument's order and, unlike in setModePaint, are not re-sorted.
        // Attributes not named ModePaint are skipped, and each ModePaint set must hold Integer
        // mode and modeMask values and a String paint. A list without rules also erases the white
        // fallback, so the background becomes DEFAULT_PAINT_FORMAT_NULL.
        modePaints.clear();
        Attribute currentAttribute;
        AttributeSet currentSet;
        for(Iterator it = modes.iterator(); it.hasNext();) {
            currentAttribute = (Attribute)it.next();
            if(currentAttribute.getName().equals("ModePaint")) {
                currentSet = (AttributeSet)currentAttribute.getValue();
                int mode = ((Integer)currentSet.get("mode").getValue()).intValue();
                int modeMask = ((Integer)currentSet.get("modeMask").getValue()).intValue();
                String paint = (String)currentSet.get("paint").getValue();
                modePaints.add(new ModeBGInf(mode, modeMask, paint));
            }
        }
        revalidateModePaint();
        // 1: background paint changed
        fireParameterChanged(1);
    }
    
    private final void setPaintInternal(PaintFormat paint) {
        this.paint = paint;
        // && binds tighter than ||, so the paint counts as transparent for style -1, or when it is
        // transparent with a transparency above 0.
        this.paintTransparent = paint.getStyle() == -1 || paint.getTransparent() && paint.getTransparency() > 0;
    }
}
