package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeIterator;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeInteractionHandler;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.composite.event.CompositeEventMultiplexer;
import com.fensanix.composite.event.CompositeEventVetoException;
import com.fensanix.composite.event.CompositeGroupListener;
import com.fensanix.composite.event.CompositeListener;
import com.fensanix.composite.event.VetoableCompositeGroupListener;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryDescriptorItem;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graphics.BBoxOperations;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.Size;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class DefaultCompositeGroup extends DefaultComposite implements CompositeGroup 
{
	private Boundary a;

	private boolean d;
	protected int foldstate;
	
	private int g = 1;
	
	private CompositeListener h;

	private String j;
	
	protected Composite foldedrepresentation;

	protected BoundingBox bboxFolded;

	protected int sizeadjustment;

	protected int verticalContentBorder;

	protected int contentBorderLeft;
	
	protected int contentBorderRight;

	protected int contentBorderTop;
	
	protected int contentBorderBottom;
	
	protected List compositesAdded;
	
	private CompositeGroupListener l;

	private VetoableCompositeGroupListener m;

	private CompositeInteractionHandler n;

	private DefaultDrawingOrder o;

	private final ChildListener p = new ChildListener();

	private final ChildGroupListener q = new ChildGroupListener();

	private double t;

	protected final void internalSetVerticalContentBorder(
			AttributeFactory attributeFactory, int verticalborder,
			AttributeSet newAttributes,AttributeSet oldAttributes)
	{
		// Setting the current value again returns early, so no attribute entries are produced for
		// it.
		if(verticalContentBorder==verticalborder){
			return;
		}
		this.verticalContentBorder = verticalborder;
		// The vertical border always overwrites both the top and the bottom border; the left and
		// right borders are untouched.
		internalSetContentBorderTop(this.verticalContentBorder);
		internalSetContentBorderBottom(this.verticalContentBorder);
		// Attribute entries are recorded only when the caller passes both sets. Failures while
		// building them are ignored, and the border is already applied.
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
	
	public int getCompositeCount() 
	{
		return compositesAdded.size();
	}

	public void addComposite(BaseComposite composite)
	{
		// Adding a composite that is already contained does nothing, so listeners and bounds are
		// not touched twice.
		if(!compositesAdded.contains(composite)){
			p(composite);
			compositesAdded.add(composite);
			internalChangeInteractionDescriptor(foldstate,foldstate);
			q(composite);
			g(composite);
			adjustBoundingBoxToContent();
		}
	}

	public void removeComposite(BaseComposite composite) 
	{
		// Removing a composite that is not contained does nothing.
		if(compositesAdded.contains(composite)){
			n(composite);
			compositesAdded.remove(composite);
			internalChangeInteractionDescriptor(foldstate,foldstate);
			o(composite);
			h(composite);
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
	
	public void setComposites(List toset) 
	{
		List selectionBefore = null;
		// Selection-change events (mask 16777216, bit 24) stay off while membership changes, so
		// listeners get one event at the end. It compares against the selection taken here rather
		// than one event per removed or added child.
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
				// A composite counts as reordered only if its index moved and its predecessor
				// changed. Example: current [A,B,C], new [B,C] gives A removed. B is at index 1
				// versus new 0 but keeps predecessor A, so it is not listed; C is at 2 versus 1
				// and also keeps B before it.
				if(integer.intValue()!=zverify){
					if(last!=(BaseComposite)arr[1]){
						list.add(composite);
						pcomposites.put(composite,last);
						ncomposites.put(composite,arr[1]);
						reordering = true;
					}
				}
			}
			// last and zverify track every current composite, including removed ones. Positions
			// and predecessors are compared against the old list.
			last = composite;
			zverify++;
		}
		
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
				// An addition alone forces the list to be rebuilt even when no existing child
				// moved.
				reordering = true;
			}
		}

		if(reordering||composites2remove.size()>0||composites2add.size()>0){ 
			// The stored order always becomes exactly the order of toset once anything changed.
			compositesAdded.clear();
			compositesAdded.addAll(toset);
			internalChangeInteractionDescriptor(foldstate,foldstate);
		}
		
		boolean compositesUpdated = composites2add.size()>0||composites2remove.size()>0;
		if(compositesUpdated){
			// Mode 2 refits only for Composite children, so adding or removing only CompositeLines
			// leaves the bounds as they are. Mode 3 refits on any membership change, and other
			// modes never refit here.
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

		if(compositesUpdated){
			// Removal is reported before addition, and both are reported before the reorder
			// notification.
			if(composites2remove.size()>0){
				internalFireCompositesRemovedEvent(composites2remove);
			}
			if(composites2add.size()>0){
				internalFireCompositesAddedEvent(composites2add);
			}
		}
		if(list.size()>0){
			j(list,pcomposites,ncomposites);
		}
		// Events are re-enabled before firing, so the single selection change actually reaches
		// listeners.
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

	public void registerAdditionalInteractionHandler(
			CompositeInteractionHandler interactionhandler) 
	{
		n=interactionhandler;
	}
	
	public void addCompositeGroupListener(CompositeGroupListener listener) 
	{
		l = CompositeEventMultiplexer.multiplex(
				l,listener);
	}

	public void removeCompositeGroupListener(CompositeGroupListener listener) 
	{
		l = CompositeEventMultiplexer.unmultiplex(
				l,listener);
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

	public CompositeGroup deepCopy(boolean ignoreattributes) 
	{
		return new DefaultCompositeGroup(this,ignoreattributes);
	}

	public void setLocation(Coordinate location) 
	{
		if(location==null){
			throw new InvalidArgumentException("given coordinate instance must not be null");
		}
		
		// Only components 0 and 1 (x, y) are read.
		int[] newcoordinate = location.components;
		
		boolean update =  
			!(boundingBox.coordsX[0]==newcoordinate[0]&&
					boundingBox.coordsY[0]==newcoordinate[1]);
		
		try{
			// When not movable or unchanged, the current origin is kept, and neither events nor
			// attribute changes are produced.
			int xnew = isMovable()&&update?newcoordinate[0]:boundingBox.coordsX[0];
			int ynew = isMovable()&&update?newcoordinate[1]:boundingBox.coordsY[0];
			
			if(isMovable()&&update){
				// A CompositeEventVetoException from any firing below ends the whole call
				// silently, skipping the remaining steps.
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
				// The folded box is moved to the same origin so both boxes keep a shared top-left
				// corner.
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
	
	public Size getSize() 
	{
		// The folded size is used only when d is set and foldstate is 1; otherwise it is the
		// regular box.
		if(d)
		switch(foldstate){
			case 1:
				return bboxFolded.getSize();
		}
		return boundingBox.getSize();
	}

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
			// When folded, the folded box is resized and its minimum is 1×1 instead of
			// minimumsize. Example: a requested width of 0 becomes 1 folded, or minimumsize width
			// unfolded.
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
				// The geometry is recomputed only after the size has actually been applied.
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
	
	public BoundingBox getBoundingBox(int maskpattern) 
	{
		// The base box is widened by every primitive of the folded representation, mapped into the
		// group's coordinate context, on the edges selected by maskpattern. This happens only
		// while folded.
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
	
	public void setBoundingBox(int left, int top, int right, int bottom) 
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
			
			// Corners may be given in any order. Example: left 50, right 10 becomes left 10 with
			// width 40.
			int leftnew = Math.min(left,right);
			int topnew = Math.min(top,bottom);
			int rightnew = Math.max(left,right);
			int bottomnew = Math.max(top,bottom);
			
			int[] minimums = minimumsize.extensions;
			
			// Widths below the minimum are raised to it: minimumsize when unfolded, 1 when folded.
			int width = Math.max(rightnew-leftnew,atomic?minimums[0]:1);
			int height = Math.max(bottomnew-topnew,atomic?minimums[1]:1);
			
			boolean move = !(leftnew==target.coordsX[0]&&
					topnew==target.coordsY[0]);
			
			boolean resize = !(width==target.getWidth()&&
					height==target.getHeight());
			
			leftnew = isMovable()&&move?leftnew:target.coordsX[0];
			topnew = isMovable()&&move?topnew:target.coordsY[0];
						
			// Right and bottom are derived from the possibly unchanged left/top. A move without a
			// resize keeps the old width and height.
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

			// The scale factors need the old width and height, so they are computed before the
			// bounding box is replaced. Example: width 100 to 150 gives 1.5. A zero old or new
			// extent keeps the factor 1.
			if(atomic){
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
				// The other box only takes the new origin, never the new extent, so folded and
				// unfolded bounds keep a common top-left corner.
				target2Keep.setLeft(leftnew);
				target2Keep.setTop(topnew);
			}

			if(isResizable()&&resize){
				t();
				internalAdjustGeometryXX(true,false);
			}

			// The fold-state button is repositioned on every call, even when nothing moved or
			// resized.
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
}
