/*
 * Rebuilds a CompositeGroup from a parsed attribute list. build creates the group on the
 * coordinate system named "CoordinateSystem", applies the inherited composite, primitive, geometry
 * and style settings, and then applies the group-specific ones. setGroupAttributes calls most
 * setters only when a value is present, lets flags fall back to defaults, and reads the two main
 * content borders with the required-value accessor. Children under "Composites" are handed by tag
 * name to a new builder of the matching type and added in list order, so nested groups are built
 * recursively by this same class.
 */
package com.fensanix.composite.persistence;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.persistence.BuilderUtilities;
import com.fensanix.graphics.Anchor;
import com.fensanix.graphics.GraphicConstantsTextConversions;
import com.fensanix.graphics.Size;

import java.util.Iterator;
import java.util.StringTokenizer;

public class CompositeGroupBuilder extends CompositeBuilder {
	public Object build(AttributeList root) throws BuildException {
		CoordinateSystem system=CoordinateSystemUtilities.createCoordinateSystem(root,"CoordinateSystem");
		CompositeGroup group=CompositeFactory.newInstance().newCompositeGroup(system);
		setCompositeAttributes(group,root);
		addPrimitives(group,root);
		setGeometryAttributes(group,root);
		setStyleAttributes(group,root);
		setGroupAttributes(group,root);
		return group;
	}

	protected void setGroupAttributes(CompositeGroup group, AttributeList root)
			throws BuildException {
		//size adjustment
		Integer sizeAdjustment=(Integer)BuilderUtilities.getAttributeValueMayBeNull(root,"SizeAdjustment",Integer.class);
		if(sizeAdjustment!=null)
			group.setSizeAdjustment(sizeAdjustment.intValue());
		//adjust size to single child
		group.setAdjustSizeToSingleChild(readFlagMayBeNull(root,"AdjustSizeToSingleChild",false));
		//foldable
		group.setFoldable(readFlagMayBeNull(root,"IsFoldable",false));		
		// Records whether the group was resizable and switches resizing on while the fold-state
		// sizes are set; afterwards only a group that started out not resizable is switched back
		// off.
		boolean resizable=true;
		if(!group.isResizable()) {
			resizable=false;
			group.setResizable(true);
		}		
		//fold state sizes (1 = folded, 2 = unfolded)
		group.setFoldStateSize(1,getSizeMayBeNull(root,"Folded",new Size(500,500)));
		Size s=getSizeMayBeNull(root,"Unfolded");
		if(s!=null)
			group.setFoldStateSize(2,s);
		if(!resizable)
			group.setResizable(resizable);
		//folding button anchor 		
		Anchor a=getAnchorMayBeNull(root,"ButtonAnchor");
		if(a!=null)
			group.setFoldStateButtonAnchor(a);
		s=getSizeMayBeNull(root,"Button");
		if(s!=null)
			group.setFoldStateButtonSize(s);
		String cursor=(String)BuilderUtilities.getAttributeValueMayBeNull(root,"ButtonCursor",String.class);
		if(cursor!=null)
			group.setFoldStateButtonCursor(GraphicConstantsTextConversions.cursor2Constant(cursor));
		String foldedGeometry=(String)BuilderUtilities.getAttributeValueMayBeNull(root,"FoldedGeometry",String.class);
		if(foldedGeometry!=null)
			group.setFoldedGeometry(foldedGeometry);
		String foldedStyle=(String)BuilderUtilities.getAttributeValueMayBeNull(root,"FoldedStyle",String.class);
		if(foldedStyle!=null)
			group.setFoldedStyle(foldedStyle);
		// An explicit FoldingAnchor wins, and FoldPlacement is read only when no anchor is given,
		// so a list holding both ignores the placement.
		a=getAnchorMayBeNull(root,"FoldingAnchor");
		if(a!=null)
			group.setFoldingAnchor(a);
		else {
			Integer placement=(Integer)BuilderUtilities.getAttributeValueMayBeNull(root,"FoldPlacement",Integer.class);
			if(placement!=null)
				group.setFoldPlacement(placement.intValue());
		}
		// A true IsFolded gives state 1; a false or absent flag gives 2.
		group.setFoldState(readFlagMayBeNull(root,"IsFolded",false)?1:2);
		
		//content border
		group.setVerticalContentBorder((Integer)BuilderUtilities.getAttributeValue(root,"VerticalContentBorder",Integer.class));
		group.setHorizontalContentBorder((Integer)BuilderUtilities.getAttributeValue(root,"HorizontalContentBorder",Integer.class));
		Integer contentBorderLeft=null;
		contentBorderLeft=(Integer)BuilderUtilities.getAttributeValueMayBeNull(root,"ContentBorderLeft",Integer.class);
		if(contentBorderLeft!=null)
			group.setContentBorderLeft(contentBorderLeft.intValue());
		Integer contentBorderRight=null;
		contentBorderRight=(Integer)BuilderUtilities.getAttributeValueMayBeNull(root,"ContentBorderRight",Integer.class);
		if(contentBorderRight!=null)
			group.setContentBorderRight(contentBorderRight.intValue());
		Integer contentBorderTop=null;
		contentBorderTop=(Integer)BuilderUtilities.getAttributeValueMayBeNull(root,"ContentBorderTop",Integer.class);
		if(contentBorderTop!=null)
			group.setContentBorderTop(contentBorderTop.intValue());
		Integer contentBorderBottom=null;
		contentBorderBottom=(Integer)BuilderUtilities.getAttributeValueMayBeNull(root,"ContentBorderBottom",Integer.class);
		if(contentBorderBottom!=null)
			group.setContentBorderBottom(contentBorderBottom.intValue());
		//flags
		group.enableChildSelection(readFlagMayBeNull(root,"ChildSelection",true));
		group.enableChildMovement(readFlagMayBeNull(root,"ChildMovement",true));
		group.enableChildManipulation(readFlagMayBeNull(root,"ChildManipulation",true));
		group.setDragSource(readFlagMayBeNull(root,"DragSource",true));
		group.setDropTarget(readFlagMayBeNull(root,"DropTarget",true));
		//members
		AttributeList members=(AttributeList)BuilderUtilities.getAttributeValue(root,"Composites",AttributeList.class);
		for(Iterator it=members.iterator();it.hasNext();) {
			Attribute a1=(Attribute)it.next();	
			// Each recognised tag gets a fresh builder, and a "CompositeGroup" entry recurses into
			// this class; entries with any other name, such as comments, are passed over without
			// error.
			if(a1.getName().equals("CompositeGroup"))
				addBaseComposites((AttributeList)a1.getValue(),group,new CompositeGroupBuilder());
			else if(a1.getName().equals("CompositeSwimLane"))
				addBaseComposites((AttributeList)a1.getValue(),group,new CompositeSwimLaneBuilder());
			else if(a1.getName().equals("CompositeSwimLanePool"))
				addBaseComposites((AttributeList)a1.getValue(),group,new CompositeSwimLanePoolBuilder());
			else if(a1.getName().equals("CompositeLine"))
				addBaseComposites((AttributeList)a1.getValue(),group,new CompositeLineBuilder());
			else if(a1.getName().equals("CompositeTable"))
				addBaseComposites((AttributeList)a1.getValue(),group,new CompositeTableBuilder());
			else if(a1.getName().equals("CompositeLabel"))
				addBaseComposites((AttributeList)a1.getValue(),group,new CompositeLabelBuilder());
			else if(a1.getName().equals("Composite"))
				addBaseComposites((AttributeList)a1.getValue(),group,new CompositeBuilder());
		}
	}
	
	/**
	 * The builder's result is cast to BaseComposite, so a builder returning another type fails
	 * here with a ClassCastException before anything is added.
	 */
	void addBaseComposites(AttributeList root,CompositeGroup group,Builder builder) throws BuildException {
		BaseComposite p=(BaseComposite)builder.build(root);
		group.addComposite(p);
	}
	
	protected Size getSize(AttributeList root,String sizeName) throws BuildException {
		String s=(String)BuilderUtilities.getAttributeValue(root,sizeName,String.class);
		return new Size(CompositeConstants.getComponents(s));
	}
	
	/**
	 * Returns def unchanged when the attribute is absent; a present string is split by
	 * CompositeConstants.getComponents into the size's extensions.
	 */
	protected Size getSizeMayBeNull(AttributeList root,String sizeName,Size def) throws BuildException {
		String s=(String)BuilderUtilities.getAttributeValueMayBeNull(root,sizeName,String.class);
		if(s!=null)
			return new Size(CompositeConstants.getComponents(s));
		return def;
	}
	
	/**
	 * Parses text such as "x2,yCenter" into components [1,2], mapping 1/2/Center on each axis to
	 * 0/1/2. At least two tokens are required, and tokens past the third are counted in n but not
	 * checked. StringTokenizer does not trim, so "x1, y1" yields " y1" and is rejected.
	 */
	protected Anchor getAnchorMayBeNull(AttributeList root,String attributeName) throws BuildException {
		String s=(String)BuilderUtilities.getAttributeValueMayBeNull(root,attributeName,String.class);
		if(s==null)
			return null;		
		StringTokenizer tok=new StringTokenizer(s,",");
		int n=tok.countTokens();
		if(n<2)
			throw new BuildException("invalid anchor");
		int i=0;
		Anchor a=new Anchor(n);
		// The flag lets every token be scanned before a single "invalid anchor" exception is
		// raised for any unrecognised axis name.
		boolean valid=true;
		while(tok.hasMoreTokens()) {
			String t=tok.nextToken();
			switch(i) {
				case 0:
					if(t.equals("x1"))
						a.components[0]=0;
					else if(t.equals("x2"))
						a.components[0]=1;
					else if(t.equals("xCenter"))
						a.components[0]=2;
					else valid=false;
					break;
				case 1:
					if(t.equals("y1"))
						a.components[1]=0;
					else if(t.equals("y2"))
						a.components[1]=1;
					else if(t.equals("yCenter"))
						a.components[1]=2;
					else valid=false;
					break;
				case 2:
					if(t.equals("z1"))
						a.components[2]=0;
					else if(t.equals("z2"))
						a.components[2]=1;
					else if(t.equals("zCenter"))
						a.components[2]=2;
					else valid=false;
					break;			
				default: break;
			}
			i++;
		}
		if(!valid)
			throw new BuildException("invalid anchor");
		return a;
	}
}
