/*
 * Turns a CompositeGroup into an attribute list using the names CompositeGroupBuilder reads back.
 * serialize writes the inherited composite attributes, then the group attributes, then the
 * primitives, and finally the children under "Composites". Each child is written by a serializer
 * chosen for its runtime type, so the tree is serialized recursively. Attribute and constraint
 * failures are rethrown as a SerializeException with a generic message and without the original
 * exception.
 */
package com.fensanix.composite.persistence;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeIterator;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLabel;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeTable;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.SerializeException;
import com.fensanix.generic.persistence.Serializer;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graphics.Anchor;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.GraphicConstantsTextConversions;
import com.fensanix.graphics.Size;

public class CompositeGroupSerializer extends CompositeSerializer {
	/**
	 * Holds the same reference passed to super, typed as CompositeGroup so the group getters need
	 * no casts.
	 */
	protected CompositeGroup group;

	public CompositeGroupSerializer(CompositeGroup group){
		super(group);
		this.group=group;
	}
		
	/**
	 * Nested composites are written into the "Composites" list by addComposites; attribute errors
	 * while adding primitives and that list are reported as a SerializeException.
	 */
	public AttributeList serialize() throws SerializeException {
		AttributeFactory factory=AttributeFactory.newInstance();
		AttributeList root=factory.newAttributeList();
		addCompositeAttributes(root);
		addCompositeGroupAttributes(root);
		try {			
			root.add(CompositeConstants.makeAttribute("comment"," Group primitives "));
			CompositeConstants.addPrimitives(root,group);
			// The child list is filled completely before it is attached to root under
			// "Composites".
			AttributeList compositeGroup=factory.newAttributeList();
			addComposites(compositeGroup);
			root.add(CompositeConstants.makeAttribute("comment"," Groups nested composites "));
			root.add(CompositeConstants.makeAttribute("Composites",compositeGroup));
		} catch (AttributeException e) {
			throw new SerializeException("error while serializing");
		} catch (ConstraintViolationException e) {
			throw new SerializeException("error while serializing");
		}		
		return root;
	}
	
	protected void addCompositeGroupAttributes(AttributeList root) throws SerializeException {
		try {
			addContentBorder(root);
			//size adjustment
			root.add(CompositeConstants.makeAttribute("SizeAdjustment",new Integer(group.getSizeAdjustment())));
			addFlag(root,"AdjustSizeToSingleChild",group.isAdjustSizeToSingleChild());
			//folding state
			addFoldStateAttributes(root);
			//flags			
			addFlag(root,"ChildSelection",group.isChildSelectionEnabled());
			addFlag(root,"ChildMovement",group.isChildMovementEnabled());
			addFlag(root,"ChildManipulation",group.isChildManipulationEnabled());
			addFlag(root,"DragSource",group.isDragSource());
			addFlag(root,"DropTarget",group.isDropTarget());
			//bounding box of the unfolded state
			Coordinate loc=group.getLocation();
			Size s=group.getFoldStateSize(2);
			root.add(CompositeConstants.makeAttribute("BoundingBox",new StringBuffer().
					append(loc.components[0]).
					append(",").append(loc.components[0]+s.extensions[0]).
					append(",").append(loc.components[1]).
					append(",").append(loc.components[1]+s.extensions[1]).
					toString()));						
		} catch (AttributeException e) {
			throw new SerializeException("error while serializing");
		} catch (ConstraintViolationException e) {
			throw new SerializeException("error while serializing");
		}
	}
	
	/**
	 * Maps each child type to the tag the builder reads; the CompositeTable check comes before the
	 * CompositeGroup one, and that one before the later branches, which would also catch them. A group's tag
	 * comes from CompositeConstants, not a fixed string.
	 */
	protected void addComposites(AttributeList root) throws AttributeException, ConstraintViolationException, SerializeException{
		for(BaseCompositeIterator iter = group.getCompositeIterator();iter.hasNext();){
			BaseComposite p = iter.next();
			if (p instanceof CompositeTable){
				root.add(CompositeConstants.makeAttribute(CompositeConstants.COMPOSITETABLE,new CompositeTableSerializer((CompositeTable)p).serialize()));
			}else if (p instanceof CompositeGroup){
				CompositeGroup g = (CompositeGroup)p;
				Serializer s = CompositeConstants.getSerializer(g);
				root.add(CompositeConstants.makeAttribute(CompositeConstants.getCompositeGroupTag((CompositeGroup)p),s.serialize()));
			}else if (p instanceof CompositeLine){
				CompositeLine l = (CompositeLine)p;
				root.add(CompositeConstants.makeAttribute("CompositeLine",new CompositeLineSerializer(l).serialize()));
			}else if (p instanceof Composite){
				Composite c = (Composite)p;
				// Labels are tagged COMPOSITELABEL and other Composites "Composite"; a child
				// matching none of the four types is not written.
				root.add(CompositeConstants.makeAttribute(c instanceof CompositeLabel ? CompositeConstants.COMPOSITELABEL : "Composite",CompositeConstants.getSerializer(c).serialize()));
			}
		}
	}
	
	/**
	 * Uses the group's current bounding box, written in the same left,right,top,bottom order as
	 * above.
	 */
	protected void addBoundingBox(AttributeList root) throws AttributeException, ConstraintViolationException {
		Boundary b=group.getBoundingBox();
		root.add(CompositeConstants.makeAttribute("BoundingBox",new StringBuffer().
						append(b.left).append(",").append(b.right).append(",").
						append(b.top).append(",").append(b.bottom).toString()));
	}
	
	/**
	 * All six borders are written, including the four per-side values that the builder treats as
	 * optional.
	 */
	protected void addContentBorder(AttributeList root) throws AttributeException, ConstraintViolationException {
		root.add(CompositeConstants.makeAttribute("VerticalContentBorder",new Integer(group.getVerticalContentBorder())));
		root.add(CompositeConstants.makeAttribute("HorizontalContentBorder",new Integer(group.getHorizontalContentBorder())));
		root.add(CompositeConstants.makeAttribute("ContentBorderLeft",new Integer(group.getContentBorderLeft())));
		root.add(CompositeConstants.makeAttribute("ContentBorderRight",new Integer(group.getContentBorderRight())));
		root.add(CompositeConstants.makeAttribute("ContentBorderTop",new Integer(group.getContentBorderTop())));
		root.add(CompositeConstants.makeAttribute("ContentBorderBottom",new Integer(group.getContentBorderBottom())));		
	}
	
	/**
	 * Anchors and sizes pass through the helpers below, which throw InvalidArgumentException for a
	 * null or empty value, so every fold anchor and size must be set before serializing.
	 */
	protected void addFoldStateAttributes(AttributeList root) throws AttributeException, ConstraintViolationException {
		//main fold state settings are always serialized
		addFlag(root,"IsFoldable",group.isFoldable());			
		addFlag(root,"IsFolded",group.getFoldState()==1);			
		root.add(getSizeAttribute("Folded",group.getFoldStateSize(1)));
		root.add(getSizeAttribute("Unfolded",group.getFoldStateSize(2)));
		// FoldingAnchor is always written and FoldPlacement never is, so on rebuild the builder
		// takes the anchor and never reaches its placement fallback.
		root.add(getAnchorAttribute("FoldingAnchor",group.getFoldingAnchor()));
		//folding button anchor		
		root.add(getAnchorAttribute("ButtonAnchor",group.getFoldStateButtonAnchor()));
		root.add(getSizeAttribute("Button",group.getFoldStateButtonSize()));
		root.add(CompositeConstants.makeAttribute("ButtonCursor",GraphicConstantsTextConversions.cursor2String(group.getFoldStateButtonCursor())));
		String s=group.getFoldedGeometry();		
		if(s!=null)
			root.add(CompositeConstants.makeAttribute("FoldedGeometry",s));
		s=group.getFoldedStyle();		
		if(s!=null)
			root.add(CompositeConstants.makeAttribute("FoldedStyle",s));								
	}
	
	/**
	 * Joins the extensions with ", ", so extensions {500,500} become "500, 500".
	 */
	protected Attribute getSizeAttribute(String id,Size s) throws ConstraintViolationException, AttributeException {
		if(s==null || s.extensions==null || s.extensions.length==0)
			throw new InvalidArgumentException("<<null>> is not allowed as argument");
		String def="";
		for(int i=0;i<s.extensions.length;++i) {
			def=def+s.extensions[i];
			if(i<s.extensions.length-1)
				def=def+", ";
		}
		return CompositeConstants.makeAttribute(id,def);
	}
	
	/**
	 * Reverses the builder's anchor parsing: components [1,2] become "x2,yCenter". A value outside
	 * 0..2 is written as "unknown", a name the builder's parser does not accept.
	 */
	protected final Attribute getAnchorAttribute(String id,Anchor a) throws IllegalNameException, IllegalValueException, ConstraintViolationException {
		if(a==null || a.components==null || a.components.length==0)
			throw new InvalidArgumentException("<<null>> is not allowed as argument");
		StringBuffer sb=new StringBuffer(32);
		switch(a.components[0]) {
			case 0: sb.append("x1,");break;
			case 1: sb.append("x2,");break;
			case 2: sb.append("xCenter,");break;
			default: sb.append("unknown,");
		}
		switch(a.components[1]) {
			case 0: sb.append("y1");break;
			case 1: sb.append("y2");break;
			case 2: sb.append("yCenter");break;
			default: sb.append("unknown");
		}
		// The z name is appended only for anchors with a third component, and any components
		// beyond it are not written.
		if(a.components.length>=3) {
			switch(a.components[2]) {
				case 0: sb.append(",z1");break;
				case 1: sb.append(",z2");break;
				case 2: sb.append(",zCenter");break;
				default: sb.append(",unknown");
			}			
		}		
		return CompositeConstants.makeAttribute(id,sb.toString());
	}
	
	protected CompositeGroup getGroup() {
		return group;
	}	
}
