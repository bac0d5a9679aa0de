package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.BaseCompositeIterator;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.composite.event.EventMediator;
import com.fensanix.composite.event.VetoableEventMediator;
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
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.Assert;
import com.fensanix.graphics.Anchor;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.GraphicConstantsTextConversions;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.device.SVGDevice;
import com.fensanix.graphics.interaction.InteractionContext;
import com.fensanix.graphics.interaction.InteractionDescriptor;
import com.fensanix.graphics.primitive2D.Rect2D;
import com.fensanix.graphics.render.Renderer;
import com.fensanix.graphics.render.RendererConfigurationUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class DefaultCompositeGroup extends DefaultComposite implements CompositeGroup {

    protected List compositesAdded;            //contains descendents
    protected int foldstate; //foldstate of a composite or of a graph means
                             //the foldable thing might either be folded or unfolded
                             //the exact definition of the parts to be folded
                             //may vary according to the situation
    protected Composite foldstatebutton; //the composites for the fold state button
                                         //which let's the user select whether object is
                                         //unfolded or folded
    protected Composite foldedrepresentation; //the composite representation within the
                                              //folded state of a composite
    protected InteractionContext interactionContext;
    
    private Transform2D b;
    private DefaultDrawingOrder o;
    private List k; //composites drawn over the group, the fold state button among them
    private String i;
    private boolean d; //whether the fold state is regarded when drawing
    
	private Anchor e;
    
	/**
	 * This is the cursor used for the group's folding button.
	 */
	private int g = 1;
    
    
	public void applyStyle(StyleDescriptor styleDescr)
		throws StyleNotApplicableException {
		
		if(styleDescr==null) {
			throw new StyleNotApplicableException("the style is 'null'");
		}
		
		// Only descriptor types 0 and 3 are accepted; any other type is rejected before any
		// attribute is applied.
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
					// The cursor for the fold state button is kept in g and defaults to 1 until a
					// style sets it.
					this.g = GraphicConstantsTextConversions.cursor2Constant((String)attr.getValue());
				}
    		}
    	}
    	
		// Type 0 is a general descriptor: only its first item is applied to every primitive, and
		// the whole descriptor is passed on to each child.
		if(styleDescr.getType()==0) {
			
			Iterator itemIter = styleDescr.iteratorItems();
			if(!itemIter.hasNext()) {
				throw new StyleNotApplicableException("the general style descriptor has no style items");
			}
			
			StyleItem styleItem = (StyleItem)itemIter.next();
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
			// A handler is looked up by the group's name; without one, both flags stay false and
			// the items are applied by order and then by name.
			StyleDescriptorHandler handler = StyleDescriptorHandlerRegistry.get(getName());
			boolean willHandlePrimitives = (handler == null) ? false : handler.willHandlePrimitives(this, styleDescr);
			boolean willHandleChildren   = (handler == null) ? false : handler.willHandleChildren(this, styleDescr);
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
    			// Order first, then by name: both name passes restart from a fresh iterator, so
    			// named items are applied whatever position they hold in the descriptor.
    			applyDescriptorItems2PrimitivesByOrder(itemIterator);
    			// Both order-based calls share one iterator, so children take the style items left
    			// over once the primitives have consumed theirs.
    			applyDescriptorItems2ChildrenByOrder(itemIterator);
    			applyDescriptorItems2PrimitivesByName(styleDescr.iteratorItems());
    			applyDescriptorItems2ChildrenByName(styleDescr.iteratorItems());
    		}
    	}
   		
		// The style name is recorded only after every item was applied, so a failing item leaves
		// the previous name in place.
		stylename = styleDescr.getName();

        // Listeners are notified once, after the whole style has been applied, not for each item.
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

	protected final void applyDescriptorItems2ChildrenByOrder(Iterator itemIterator)
	throws StyleNotApplicableException {
		
		Iterator childrenIterator = compositesAdded.iterator();
		// Stops at whichever runs out first; surplus children keep their style, and surplus items
		// are ignored.
		while(childrenIterator.hasNext() && itemIterator.hasNext()) {
			BaseComposite composite = (BaseComposite)childrenIterator.next();
			StyleDescriptorItem styleDescrItem = (StyleDescriptorItem)itemIterator.next();
			
			String geometryItemName = styleDescrItem.getGeometryItemName();
			if((geometryItemName != null) && (geometryItemName.trim().length() > 0)) {
				// The item is skipped but still consumed, so the next unnamed item goes to the
				// next child, not this one.
				continue;	//named items are applied by name
			}
			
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
			// Unlike the by-name paths, a missing pooled descriptor is not checked here and is
			// passed to applyStyle as is.
			StyleDescriptor snap = StylePool.get((String)attr.getValue());
			
			composite.applyStyle(snap);
		}
	}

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
					// The item name is trimmed before matching, but the composite name is not;
					// only the first child with that name is styled.
					if((compositeName != null) && (compositeName.equals(geometryItemName.trim()))) {
						composite = currentComposite;
						break;
					}
				}
				
				// Named items that match no child are ignored silently.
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
    
    protected final void applyHandlerMap2Children(Map item2Children)
		throws StyleNotApplicableException {
        Iterator childrenIterator = compositesAdded.iterator();
    	while(childrenIterator.hasNext()) {
			BaseComposite composite     = (BaseComposite)childrenIterator.next();
			// A mapped value may be either a descriptor item or a bare style item; children with
			// no mapping, or any other value type, keep their style.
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
	
	public void removeAllPrimitives() {
		super.removeAllPrimitives();
		// Descendants are dropped together with the primitives, so a cleared group draws no
		// children.
		compositesAdded.clear();
	}
	
	public void setInfoValue(int infovalue_identifier,Object infovalue) {
		this.infovalue_identifier = infovalue_identifier;
		this.infovalue = infovalue;
	}
	
    /**
     * The mediator is passed on to every child, so events from nested composites reach the same
     * mediator.
     */
    public void registerEventMediator(EventMediator em) {
        super.registerEventMediator(em);
        BaseCompositeIterator iterator = getCompositeIterator();
        while(iterator.hasNext()) {
            BaseComposite composite = (BaseComposite)iterator.next();
            composite.registerEventMediator(em);
        }
    }
    
    public void registerVetoableEventMediator(VetoableEventMediator em) {
        super.registerVetoableEventMediator(em);
        BaseCompositeIterator iterator = getCompositeIterator();
        while(iterator.hasNext()) {
            BaseComposite composite = (BaseComposite)iterator.next();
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
    	Transform2D internalTransform = internalCreateGroupContextTransform(parenttransform);
        drawComposite(renderer, device, internalTransform);
    }


	/**
	 * @see com.fensanix.composite.Composite#draw(com.fensanix.graphics.render.Renderer, com.fensanix.graphics.device.Device, int, int, int, int)
	 */
	public void draw(Renderer renderer, Device device, int context2DefaultTransformationType, int xOffset, int yOffset, int sizePercent) {
        Transform2D parentTransform = coordSystem.getTransform2D(context2DefaultTransformationType, yOffset, xOffset, sizePercent);
		// The group's own transform is applied after the transform taken from the coordinate
		// system.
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
		Attribute attr = renderer.getConfiguration().getAttribute("suppress_details_selection");
		// When this setting is on and the group is both selected and movable, only a rectangle
		// spanning the coordinate system's scale range is drawn, and the SVG group is never
		// opened.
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
		// enterGroup and leaveGroup must stay paired; the early return above comes before
		// enterGroup for that reason.
		if (device instanceof SVGDevice) {
			SVGDevice svg = ((SVGDevice) device);
			svg.enterGroup("CompositeGroup", null);
		}
        boolean suppress_group_markers = RendererConfigurationUtil.getBoolean(renderer.getConfiguration(),"suppress_group_marker");
		
		if (foldstatebutton != null&&!suppress_group_markers) {
            F(foldstatebutton,parenttransform);
        }
    
        // Despite its name, this flag is true when the unfolded drawing is still needed; it is
        // cleared only when the folded drawing happened.
        boolean foldedgroup = true;
        // The fold state is looked at only when d is set; otherwise the group is always drawn
        // unfolded.
        if (this.d) {
        	// Only fold state 1 draws the folded group; every other value falls through to the
        	// unfolded drawing.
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
    	int drawflags = this.getDrawflagsFromRoot();
		Attribute attrSuppressDetailsGlobally = renderer.getConfiguration().getAttribute("suppress_details_globally");
		Attribute attrSuppressDetails = renderer.getConfiguration().getAttribute("suppress_details_all_items");
		// With details suppressed, the group is reduced to its scale rectangle and returns early,
		// so no overlays are drawn either.
		if ((attrSuppressDetailsGlobally != null&&((Boolean)attrSuppressDetailsGlobally.getValue()).booleanValue())||(attrSuppressDetails != null&&((Boolean)attrSuppressDetails.getValue()).booleanValue())) {
			Boundary clipbounds = device.getClipBounds();
            Rect2D primitive = lowDetailPrimitive;
            lowDetailPrimitive.set((int)Math.round(coordSystem.getScaleMinimum(0)),(int)Math.round(coordSystem.getScaleMinimum(1)),
									(int)Math.round(coordSystem.getScaleMaximum(0)),(int)Math.round(coordSystem.getScaleMaximum(1)));
            CompositeUtilities.drawPrimitive(clipbounds, primitive, renderer, device, parenttransform); 
            return;
		} else {
	    	// With a folded representation set, the group's own primitives are not drawn in folded
	    	// state.
	    	if (foldedrepresentation == null) {
	        	if (!DefaultDrawingOrder.isSelected(this)) {
	        		// Folded primitives use flag 0x8 when unselected and 0x10 when selected.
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

    public void drawUnfoldedGroup(Renderer renderer, Device device, Transform2D parenttransform) {
    	int drawflags = this.getDrawflagsFromRoot();
		Attribute attrSuppressDetailsGlobally = renderer.getConfiguration().getAttribute("suppress_details_globally");
		Attribute attrSuppressDetails = renderer.getConfiguration().getAttribute("suppress_details_all_items");
		if ((attrSuppressDetailsGlobally != null&&((Boolean)attrSuppressDetailsGlobally.getValue()).booleanValue())||(attrSuppressDetails != null&&((Boolean)attrSuppressDetails.getValue()).booleanValue())) {
			Boundary clipbounds = device.getClipBounds();
            Rect2D primitive = lowDetailPrimitive;
            lowDetailPrimitive.set((int)Math.round(coordSystem.getScaleMinimum(0)),(int)Math.round(coordSystem.getScaleMinimum(1)),
									(int)Math.round(coordSystem.getScaleMaximum(0)),(int)Math.round(coordSystem.getScaleMaximum(1)));
            // Unlike the folded case there is no return here, so the children and overlays are
            // still drawn over the low detail rectangle.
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
		// The drawing order may move some children into preemtiveHandledComposites instead of the
		// returned list.
		List orderedList = o.getOrderedList(this, compositesAdded, drawflags, preemtiveHandledComposites, false);
		iterator = orderedList.iterator();
		while (iterator.hasNext()) {
			BaseComposite composite = (BaseComposite) iterator.next();
			CompositeUtilities.drawComposite(clipbounds, composite, renderer, device, parenttransform);
		}

		// removeAll returns true when any preemptively handled composite also appears in the
		// ordered list, meaning it would be drawn twice.
		if (preemtiveHandledComposites.removeAll(orderedList)) {
			Assert.fail("group drawn twice");
		}

		// Preemptively handled composites are drawn after the ordered children, so they end up
		// above them.
		iterator = preemtiveHandledComposites.iterator();
		while (iterator.hasNext()) {
			CompositeGroup composite = (CompositeGroup) iterator.next();
			CompositeUtilities.drawComposite(clipbounds, composite, renderer, device, parenttransform);
		}
		this.b(drawflags, clipbounds, renderer, device, parenttransform);
    	// The interaction context is painted last, over everything else, and only when flag 0x200
    	// is set.
    	if ((drawflags & 0x200) != 0) {
	    	interactionContext.paint(renderer, device, parenttransform);
    	}
    }

	/**
	 * Draws the overlay composites in k on top of the group, skipping the fold state button when
	 * group markers are suppressed.
	 */
	private final void b(int drawflags, Boundary clipbounds, Renderer renderer, Device device, Transform2D parenttransform) {
		boolean selected =  DefaultDrawingOrder.isSelected(this);
        boolean suppress_group_markers = RendererConfigurationUtil.getBoolean(renderer.getConfiguration(),"suppress_group_marker");
		// The overlays follow the same flags as the unfolded primitives: 0x80 when selected, 0x20
		// when not.
		boolean doDraw = (selected && ((drawflags & 0x80) != 0)) ||
						         (!selected && ((drawflags & 0x20) != 0));
		if (doDraw) {
			Iterator iterator;
			iterator = k.iterator();
			while (iterator.hasNext()) {
				BaseComposite overlayComposite = (BaseComposite) iterator.next();
                if (suppress_group_markers && (overlayComposite == foldstatebutton))
                {
                    continue;
                }
				try {
				    // Stroke caps are switched off only while the fold state button is drawn; the
				    // finally block restores the value even if drawing throws.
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
    	// Printing state comes from the first container in the hierarchy path, and only when the
    	// path has more than one entry and that container is a CompositeView.
    	CompositeHierarchyPath path = CompositeHierarchyUtilities.getCompositeHierarchyFor(this.E());
    	if ((path != null) && (path.length() > 1)) {
    		BaseCompositeContainer parentComposite = path.getBaseCompositeContainer(0);
    		if (parentComposite instanceof CompositeView) {
    			CompositeView view = (CompositeView) parentComposite;
    			isPrintingTarget = view.isPrinting();
    			printingHints = view.getAttendPrintingHints();
    		}
    	}

    	// Shadows are drawn for all primitives before any primitive itself, so no shadow covers a
    	// neighbouring primitive.
    	if(isShadowVisible) {
            Iterator primitiveIterator = primitives.iterator();
			while(primitiveIterator.hasNext()) {
                Primitive primitive = (Primitive)primitiveIterator.next();
               	CompositeUtilities.drawShadow(clipbounds, primitive, renderer, device, parenttransform, shadowColor, this.getShadowDirection());
			}
	        if (this.d) {
		        if (this.foldstatebutton != null) {
		            // The button's shadows use its own coordinate system combined with the parent
		            // transform, not the group's transform.
		            Transform2D foldstatebuttontransform = this.foldstatebutton.getCoordinateSytemTransform(1);
		            foldstatebuttontransform = Transform2D.combine(foldstatebuttontransform, parenttransform); 
		            PrimitiveIterator primiterator = this.foldstatebutton.getPrimitiveIterator();
		            while(primiterator.hasNext()) {
		                Primitive primitive = (Primitive)primiterator.next();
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
            		// The filling is removed only when printing to a view that attends printing
            		// hints and the primitive's PrintFilling hint is false.
            		if (isPrintingTarget && printingHints && (attribute != null) && (!((Boolean) attribute.getValue()).booleanValue())) {
                        alternativePaint = printPrimitive.getPaint();
                        // updatingAttributes stays true around setPaint so the temporary paint
                        // change is flagged while it happens, and the original paint is restored
                        // right after drawing.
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
        // The true flag asks the copy constructor for a deep copy.
        return new DefaultCompositeGroup(this, true);
    }   

    
	protected InteractionDescriptor internalCreateInteractionDescriptor() {
        return internalCreateInteractionDescriptor(foldstate);
    }
	
}
