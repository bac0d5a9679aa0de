/*
 * Declares the contract for a view that holds and paints composites, merging the container,
 * navigator, interaction and observable roles into one type. Besides accessors it fixes shared
 * constants: property-name strings, bit flags for modes, events and draw layers, boxed keys for
 * the cursor, drag and highlight registries, and small index codes for info values and scroll
 * bars. Callers combine flag constants with | and pass them to the matching enable, disable and
 * query methods. CompositeViewOperations drives views through this type: it reads the selection
 * hierarchy, key state, event mask and viewport values, and writes viewport values back before
 * calling updateView.
 */
package com.fensanix.composite;

import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemMetric;
import com.fensanix.composite.event.CompositeViewListener;
import com.fensanix.composite.event.EventMediatorListener;
import com.fensanix.composite.event.VetoableCompositeViewListener;
import com.fensanix.composite.event.VetoableEventMediatorListener;
import com.fensanix.composite.util.CompositeHierarchy;
import com.fensanix.composite.util.RepaintManager;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.command.Command;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.KeyStroke;
import com.fensanix.generic.util.Observable;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.CursorRegistry;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionProvider;
import com.fensanix.graphics.render.Renderer;

import java.util.List;

public interface CompositeView extends
    BaseCompositeContainer, CompositeNavigatorProvider,
    InteractionProvider, Observable {
    
    // predefined property names
    final static String PAINT                            = "paint";
    /**
     * Property names are plain string keys, so they only match when the spelling and case are
     * exact; MODE_PAINT is capitalised while the others are not.
     */
    final static String MODE_MASK                        = "modeMask";
    final static String MODE                             = "mode";
    final static String MODE_PAINT                       = "ModePaint";

	// MODE MASK FLAGS
	public final static int MODE_MASK_NONE               = 0;
    /**
     * ~0 sets all 32 bits, so the int is -1 and a mask built from it covers every mode bit,
     * including ones not defined yet; MODE_MASK_NONE clears them all.
     */
    public final static int MODE_MASK_ALL                = ~0;
	/**
	 * Each mode flag is its own bit (1, 2, 4, 8), so flags combine without clashing:
	 * SELECTION_ALLOWED | SELECTIONBOX gives 9.
	 */
	public final static int MODE_MASK_SELECTION_ALLOWED  = 1;
    public final static int MODE_MASK_EDITING_ALLOWED    = (1 << 1);
	public final static int MODE_MASK_CONTEXT_MENU_ALLOWED      = (1 << 2);
    public final static int MODE_MASK_SELECTIONBOX       = (1 << 3);
    
    // EVENT MASK FLAGS
    // event masks
    public final static int EVENT_MASK_ADD_COMPOSITE          = 1;
    /**
     * Event bits run from 1 up to 256 (bits 0 to 8) and combine like the mode flags;
     * CompositeViewOperations passes EVENT_MASK_SELECTION_CHANGED, value 16, to areEventsEnabled,
     * disableEvents and enableEvents.
     */
    public final static int EVENT_MASK_ADD_COMPOSITES         = (1 << 1);
    public final static int EVENT_MASK_REMOVE_COMPOSITE       = (1 << 2);
    public final static int EVENT_MASK_REMOVE_COMPOSITES      = (1 << 3);
    public final static int EVENT_MASK_SELECTION_CHANGED      = (1 << 4);
    public final static int EVENT_MASK_COMPOSITEORDER_CHANGED = (1 << 5);
    public final static int EVENT_MASK_VIEWPARAMETER_CHANGED  = (1 << 6);
    public final static int EVENT_MASK_MODE_CHANGED           = (1 << 7);
	public static final int EVENT_MASK_VIEW_SCROLLED          = (1 << 8);

	/**
	 * Base number from which the boxed registry keys below are derived.
	 */
	public final static int  CURSOR_MOVE                = 50;

    /**
     * CURSOR_KEY_MOVE, DRAGREPRESENTAION_KEY_MOVE_SINGLE and HIGHLIGHT_KEY_MOVE all wrap 50, so
     * they are equal under equals and hashCode even though new Integer makes them distinct
     * objects; hash-based registries treat them as one key, while == between them is false.
     * MOVE_MULTI wraps 51 and MOVE_LINE wraps 60.
     */
    public final static Object CURSOR_KEY_MOVE                    = new Integer(CURSOR_MOVE);
    public final static Object DRAGREPRESENTAION_KEY_MOVE_SINGLE  = new Integer(CURSOR_MOVE);
    public final static Object DRAGREPRESENTAION_KEY_MOVE_MULTI   = new Integer(CURSOR_MOVE + 1);
    public final static Object DRAGREPRESENTATION_KEY_MOVE_LINE   = new Integer(CURSOR_MOVE + 10);
    public final static Object HIGHLIGHT_KEY_MOVE                 = new Integer(CURSOR_MOVE);
    
    ///////////////////////////////////////////////////////////////////////////////
    //////////////////// associates infovalues with views /////////////////////////
    
    final static int NON_INFOVALUE                      = 0;
    /**
     * Identifier codes 0, 1 and 2 for the kind of info value held, in the int form taken by
     * setInfoValue(int, Object) and returned by getInfoValueIdentifier.
     */
    final static int GENERAL_INFOVALUE                  = 1;
    final static int DELEGATE_INFOVALUE                 = 2;

    ///////////////////////////////////////////////////////////////////////////////
    ////////////////////////// scroll-bar variables ///////////////////////////////
    
    final static int SCROLLBAR_MINIMUM                  = 0;
    /**
     * Consecutive codes 0 to 3 naming the scroll-bar minimum, maximum, value and extent.
     */
    final static int SCROLLBAR_MAXIMUM                  = 1;
    final static int SCROLLBAR_VALUE                    = 2;
    final static int SCROLLBAR_EXTEND                   = 3;

    ///////////////////////////////////////////////////////////////////////////////
    //////////////////////// draw - flags /////////////////////////////////////////

    final static int DRAWFLAG_VIEW_BACKGROUND           = 1;
    /**
     * Draw flags occupy bits 0 to 13, one bit per layer, and are combined into the drawFlags
     * argument of draw and print.
     */
    final static int DRAWFLAG_VIEW_PRIMITIVES           = (1 << 1);
    final static int DRAWFLAG_VIEW_RULER                = (1 << 2);
    final static int DRAWFLAG_CONTENT_PRIMITIVES        = (1 << 3);
    final static int DRAWFLAG_CONTENT_SELECTED_PRIMITIVES = (1 << 4);
    final static int DRAWFLAG_CONTENT_NODES             = (1 << 5);
    final static int DRAWFLAG_CONTENT_EDGES             = (1 << 6);
    final static int DRAWFLAG_CONTENT_SELECTED_NODES    = (1 << 7);
    final static int DRAWFLAG_CONTENT_SELECTED_EDGES    = (1 << 8);
    final static int DRAWFLAG_INTERACTION_CONTEXT       = (1 << 9);
    final static int DRAWFLAG_COMPOSITES_DRAGGED    = (1 << 10);
    final static int DRAWFLAG_INDICATORS                = (1 << 11);
    final static int DRAWFLAG_CONTENT_PORTS             = (1 << 12);
    final static int DRAWFLAG_VIEW_GRID                 = (1 << 13);

    /**
     * NOEXPORT is the sign bit, while ALL sets bits 0 to 30; ALL therefore contains every layer
     * flag above, but ALL & NOEXPORT is 0.
     */
    final static int DRAWFLAG_NOEXPORT                  = 0x80000000;
    final static int DRAWFLAG_ALL                       = 0x7fffffff;

    // initializations
    public RepaintManager getRepaintManager();
    public void setRepaintManager(RepaintManager manager);
    /**
     * Disable and enable form a pair around bulk changes; isRepaintManagerEnabled reports which of
     * the two was called last.
     */
    public void disableRepaintManager();
    public void enableRepaintManager();
    public boolean isRepaintManagerEnabled();
    
    public int getActiveDrawflags();
    
    public PaintFormat getPaint();
    public void setPaint(PaintFormat paint);
    /**
     * getBoundingBox returns a Boundary, whereas computeCompositeBoundingBox returns a BoundingBox
     * built from the contained composites, so the two results are of different types.
     */
    public Boundary getBoundingBox();
    /**
     * Arguments are edges in the order left, right, top, bottom, not a position plus width and
     * height.
     */
    public void setBoundingBox(int left, 
                               int right, 
                               int top, 
                               int bottom);
    public BoundingBox computeCompositeBoundingBox();

    // coordinate system
    public CoordinateSystem getCoordinateSystem();
    /**
     * CompositeViewOperations takes min and max bounds per axis (0 = x, 1 = y) from
     * getCoordinateSystem, and divides the scale range of this reference system by the viewport
     * and view scale values to size the visible area.
     */
    public CoordinateSystem getReferenceCoordinateSystem();
    
    public CoordinateSystemMetric getCoordinateSystemMetric();
    /**
     * The internal prefix marks selection-box access meant for the view's own interaction code
     * rather than for clients.
     */
    public Boundary internalGetSelectionBox();
    public void internalClearSelectionBox();
    ///////////////////////////////////////////////////////////////////////////////
    ////////////////////////// scroll bar and info value //////////////////////////
    public int[]  getHorizontalScrollbarValues();
    /**
     * Each call returns an int array of scroll-bar figures, one per axis.
     */
    public int[]  getVerticalScrollbarValues();
    ///////////////////////////////////////////////////////////////////////////////
    ///////////////////// modal view access ///////////////////////////////////////

	public int  getModemask();
    /**
     * These take bits from MODE_MASK_*, so several modes can be switched in one call by OR-ing
     * them.
     */
    public boolean isModeEnabled(int mode);
    public void enableMode(int mode);
    public void disableMode(int mode);
    public boolean getClippingEnabled();
    public void enableClipping(boolean enable);
    
	/**
	 * X and y scale are set separately, so the view can stretch unevenly.
	 */
	public double getScaleX();
	public void setScaleX(double scaleX);
	public double getScaleY();
	public void setScaleY(double scaleY);
    ///////////////////////////////////////////////////////////////////////////////
    /////////////////////////// interaction configuration via view ////////////////
    
    public int getInfoValueIdentifier();
    public Object getInfoValue();
    public void setInfoValue(Object infoValue);
    /**
     * The one-argument setter stores a value alone; this overload also records the identifier
     * later read by getInfoValueIdentifier.
     */
    public void setInfoValue(int infoValueIdentifier, Object infoValue);
    
    public CompositeInteractionConfiguration getInteractionConfiguration();
    public int getInteractionHotspot();
    public void setInteractionHotspot(int hotspot);
    /**
     * Adds a handler alongside those supplied by getInteractionConfiguration.
     */
    public void registerAdditionalInteractionHandler(CompositeInteractionHandler handler);
    
    ///////////////////////////////////////////////////////////////////////////////
    //////////////////////////// hierarchy access /////////////////////////////////
    
    public CompositeHierarchy getCompleteHierarchy(int coordinateSystem);
    /**
     * The int picks the coordinate mode of the returned hierarchy; CompositeViewOperations asks
     * for the selection with 1 and the complete hierarchy with 2.
     */
    public CompositeHierarchy getSelectionHierarchy(int coordinateSystem);
    
    ///////////////////////////////////////////////////////////////////////////////
    //////////////////////////// non composite primitives /////////////////////////

    public void addPrimitive(Primitive primitive);
	/**
	 * Primitives added here belong to the view itself, not to any composite.
	 */
	public void removePrimitive(Primitive primitive);
	
	///////////////////////////////////////////////////////////////////////////////
    //////////////////////////// indicator primitives /////////////////////////////

    public void addIndicator(BaseComposite indicator);
	public void removeIndicator(BaseComposite indicator);
	/**
	 * The list forms take raw Lists of indicator composites.
	 */
	public void addIndicators(List indicators);
	public void removeIndicators(List indicators);
	public void removeAllIndicators();

	
	///////////////////////////////////////////////////////////////////////////////////
    
    public void toFront(BaseComposite composite);
    /**
     * toFront and toBack jump to an end of the paint order, while moveForward and moveBackward
     * step by one place.
     */
    public void toBack(BaseComposite composite);
    
    public void moveForward(BaseComposite composite);
    public void moveBackward(BaseComposite composite);
    
    /**
     * Boolean results report whether the cache of pressed keys changed;
     * CompositeViewOperations.getModifierMask queries isKeyPressed for the shift, ctrl and alt
     * keys.
     */
    public boolean addPressedKey(KeyStroke key);
    public boolean removePressedKey(KeyStroke key);
    public void clearPressedKeyCache();
    public boolean isKeyPressed(KeyStroke key);
    
    /**
     * Binds a Command to a KeyStroke; removeKeyCommand drops the binding by key only.
     */
    public void addKeyCommand(KeyStroke key, Command command);
    public void removeKeyCommand(KeyStroke key);
    // drop and drag
    public void addDragComposite(BaseComposite composite);
    public void removeDragComposite(BaseComposite composite);
    /**
     * Composites registered with addDragComposite are the ones dragged between dragStart and
     * dragStop, with dragAt fed each interaction step.
     */
    public void dragStart();
    public void dragStop();
    public void dragAt(InteractionInfo interactionInfo);
    public void dropStart();
    public void dropStop();
    // autoscroll
    /**
     * returns the autoscrolling start delay
     */
    public int  getAutoScrollingStartDelay();
    /**
     * sets the autoscrolling start delay
     */
    public void setAutoScrollingStartDelay(int startDelay);
    /**
     * Autoscroll speed pairs with the start delay above.
     */
    public int  getAutoScrollingSpeed();
    public void setAutoScrollingSpeed(int speed);
    
    public CursorRegistry getCursorRegistry();
    /**
     * Registries are keyed by Objects such as the DRAGREPRESENTAION_KEY_* and HIGHLIGHT_KEY_MOVE
     * constants.
     */
    public DragRepresentationRegistry getDragRepresentationRegistry();
    /**
     * The internal setters choose which registry key is currently active.
     */
    public void internalSetDragRepresentationKey(Object dragRepresentationKey);
    public boolean isFixingCompositesOnInteraction();
    public void enableFixingCompositesOnInteraction(boolean enable);
    public HighlightRegistry getHighlightRegistry();
    public void internalSetHighlightKey(Object highlightKey);

    ///////////////////////////////////////////////////////////////////////////////
    //////////////////////////// event handling ///////////////////////////////////
    
    public int getEventmask();
    /**
     * Takes EVENT_MASK_* bits; CompositeViewOperations checks a bit with areEventsEnabled before
     * disabling it, so it can restore only those it turned off.
     */
    public boolean areEventsEnabled(int eventMask);
    public void enableEvents(int eventMask);
    public void disableEvents(int eventMask);
    
    /**
     * Each listener kind has an add and remove pair, in plain and vetoable variants.
     */
    public void addCompositeViewListener(CompositeViewListener l);
    public void removeCompositeViewListener(CompositeViewListener l);
    public void addVetoableCompositeViewListener(VetoableCompositeViewListener l);
    public void removeVetoableCompositeViewListener(VetoableCompositeViewListener l);
    public void addEventMediatorListener(EventMediatorListener l);
    public void removeEventMediatorListener(EventMediatorListener l);
    public void addVetoableEventMediatorListener(VetoableEventMediatorListener l);
    public void removeVetoableEventMediatorListener(VetoableEventMediatorListener l);
    
    ///////////////////////////////////////////////////////////////////////////////
    //////////////////////// interaction regions //////////////////////////////////
    
    public void registerInteractionRegionCalculator(InteractionRegionCalculator calculator);
    
    ///////////////////////////////////////////////////////////////////////////////
    //////////////////////////// view-controlling methods /////////////////////////
    
    public void updateView();
    
    ///////////////////////////////////////////////////////////////////////////////
    //////////////////////////// special component access /////////////////////////
    
    public Transform2D getViewTransform(Transform2D viewTransform);
    
    public CompositeViewRuler getRuler();
    /**
     * Ruler and grid share the CompositeViewMeasurementObject settings for visibility, unit and
     * metric.
     */
    public CompositeViewGrid getGrid();
    
    ///////////////////////////////////////////////////////////////////////////////
    ////////////////////////////// drawing - methods //////////////////////////////
    
    public void draw(Renderer renderer, 
                     Device device, 
                     Transform2D viewTransform);
    /**
     * The three-argument draw takes no flag set; this overload paints only the layers whose
     * DRAWFLAG_* bits are set in drawFlags.
     */
    public void draw(Renderer renderer,
                     Device device,
                     Transform2D viewTransform,
                     int drawFlags);
    // print
    public void setAttendPrintingHints(boolean attend);
    public boolean getAttendPrintingHints();
    /**
     * print takes an explicit visible area and flags, and isPrinting lets drawing code tell a
     * print pass from screen painting.
     */
    public boolean isPrinting();
    public void print(Renderer renderer, Device device, Transform2D t,
            BoundingBox visibleArea, int drawFlags);
    
    /**
     * rebuilds the ModePaint.
     */
    public void revalidateModePaint();
    /**
     * Mode paints are stored per mode value; the three-argument setter adds a type code, and
     * get/setModePaints exchange them all as one AttributeList.
     */
    public void setModePaint(PaintFormat paint, int mode);
    public void setModePaint(PaintFormat paint, int mode, int type);
    public PaintFormat getModePaint(int mode);
    public AttributeList getModePaints();
    public void setModePaints(AttributeList list);
    
    ///////////////////////////////////////////////////////////////////////////////
    //////////////////////////// event firing /////////////////////////////////////
    // internal methods!
    public void internalFireCompositesAddedEvent(List addedComposites);
    /**
     * Internal firing hooks; CompositeViewOperations calls internalFireSelectionChangeEvent with
     * the selection it saved before suppressing events, just after re-enabling them.
     */
    public void internalFireCompositesRemovedEvent(List removedComposites);
    public void internalFireSelectionChangeEvent(List deselectedComposites);

}// CompositeView
