/*
 * Rebuilds a CompositeLine from an attribute list. The first stored primitive chooses between the
 * Line2D and Polyline2D factory methods. Then name, type, point interaction, label position, sign
 * anchor, sign placement and sign visibility are applied, and a second primitive, if present,
 * supplies the text and styling of the sign's label. Geometry and style names and an optional
 * nested composite sign come last. Several attributes write the same property, so the order of the
 * steps decides which value wins.
 */
package com.fensanix.composite.persistence;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeAttributes;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeLine;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.persistence.BuilderUtilities;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.primitive2D.Label2D;
import com.fensanix.graphics.primitive2D.Line2D;
import com.fensanix.graphics.primitive2D.Polyline2D;

import java.util.Iterator;

public class CompositeLineBuilder implements Builder
{
	public CompositeLineBuilder() {
	}

	/**
	 * @see com.fensanix.generic.persistence.Builder#build(com.fensanix.generic.attribute.AttributeList)
	 */
	public Object build(AttributeList attribs) throws BuildException 
	{
		Iterator iterator= CompositeConstants.getPrimitives(attribs);
		// Calling next() assumes at least one primitive; with none, the iterator throws
		// NoSuchElementException under the Iterator contract.
		Primitive primitive= (Primitive)iterator.next();
		CompositeLine line= null;
		if(primitive instanceof Line2D)
			line= CompositeFactory.newInstance().newCompositeLine((Line2D)primitive);
		else if(primitive instanceof Polyline2D)
			line= CompositeFactory.newInstance().newCompositeLine((Polyline2D)primitive);

		String name= (String)BuilderUtilities.getAttributeValueMayBeNull(attribs, "Name", String.class);
		if(name!=null)
			line.setName(name);

		String type= (String)BuilderUtilities.getAttributeValueMayBeNull(attribs, "Type", String.class);
		if(type!=null){
			line.setType(CompositeAttributes.linetypeToConstant(type));
		}
			
		Boolean pointInteractionAllowed = (Boolean) BuilderUtilities
				.getAttributeValueMayBeNull(attribs,
						"Pointinteraction", Boolean.class);

		// A missing flag is stored as false explicitly, so the result does not depend on the
		// factory's default.
		if (pointInteractionAllowed != null) {
			line.setEachPointInteractionAllowed(pointInteractionAllowed);
		} else {
			line.setEachPointInteractionAllowed(false);
		}
		
		Attribute attr= BuilderUtilities.getAttributeMayBeNull(attribs, "LabelPosition");
		if(attr!=null) line.setLabelPositioning(CompositeConstants.getLineLabelPosition((String)attr.getValue()));
		
		// The "Position" and "SignPlacement" keys both set the sign placement; "SignPlacement" is
		// applied later and overrides "Position" when both are present.
		attr= BuilderUtilities.getAttributeMayBeNull(attribs, "Position");
		if(attr!=null){
			line.setSignPlacement(
					CompositeAttributes.compositelineSignPlacement2Constant(
									(String)attr.getValue()));
		}
		
		// "LinePosition" and "SignAnchor" both set the sign anchor, and "SignAnchor", read next,
		// takes precedence when both exist.
		attr= BuilderUtilities.getAttributeMayBeNull(attribs, "LinePosition");
		if(attr!=null) line.setSignAnchor(CompositeAttributes.compositelineSignLinePosition2Constant((String)attr.getValue()));
		
		attr= BuilderUtilities.getAttributeMayBeNull(attribs, "SignAnchor");
		if(attr!=null) line.setSignAnchor(CompositeAttributes.compositelineSignAnchor2Constant((String)attr.getValue()));
		
		attr= BuilderUtilities.getAttributeMayBeNull(attribs, "SignPlacement");
		if(attr!=null) line.setSignPlacement(CompositeAttributes.compositelineSignPlacement2Constant((String)attr.getValue()));
		
		// Unlike the optional lookups above, "Visible" is read with getAttributeValue rather than
		// the MayBeNull variant, so it is treated as a required attribute.
		Boolean signVisible = (Boolean) BuilderUtilities.getAttributeValue(
				attribs, "Visible", Boolean.class);
		line.setSignVisible(signVisible);
		
		// The second primitive is not attached to the line. Its text, stroke, paint, font and
		// alignments are copied onto the first primitive of the existing sign, which must be a
		// Label2D.
		if(iterator.hasNext()) {
			Label2D primitiveLabel= (Label2D)iterator.next();
			Composite labelComposite= line.getSign();
			Label2D label= (Label2D)labelComposite.getPrimitiveIterator().next();

			label.setText(primitiveLabel.getText());
			label.setStroke(primitiveLabel.getStroke());
			label.setPaint(primitiveLabel.getPaint());
			label.setFontFormat(primitiveLabel.getFont());
			label.setVerticalAlignment(primitiveLabel.getVerticalAlignment());
			label.setHorizontalAlignment(primitiveLabel.getHorizontalAlignment());
			Boolean editable = (Boolean) BuilderUtilities.getAttributeValueMayBeNull(attribs, "Editable", Boolean.class);
			if (editable != null)
				label.setEditable(editable);

			Boundary boundary= primitiveLabel.getBoundingBox();
			// Laying out the sign to the saved label's bounding box restores its stored position
			// and size.
			labelComposite.layout(boundary.left, boundary.top, boundary.right, boundary.bottom);
		}
		
		// Only the first GeometryName attribute is used: the inner loop drains the rest, so the
		// outer loop runs at most once. A value of "none" in any letter case, such as "None",
		// leaves the geometry name unset.
		iterator= attribs.get("GeometryName");
		while (iterator.hasNext()) {
			String value= null;
			attr = (Attribute) iterator.next();
			if (attr != null) {
				value = (String)attr.getValue();
				if (!value.toLowerCase().equals("none")) {
					line.internalSetGeometryName(value);
				}
			}
			//run thru leftovers
			while (iterator.hasNext()) {
				iterator.next();
			}
		}
		
		// Same rule as for GeometryName: the first StyleName counts, any later ones are skipped,
		// and "none" in any case is ignored.
		iterator= attribs.get("StyleName");
		while (iterator.hasNext()) {
			String value= null;
			attr = (Attribute) iterator.next();
			if (attr != null) {
				value = (String)attr.getValue();
				if (!value.toLowerCase().equals("none")) {
					line.internalSetStyleName(value);
				}
			}
			//run thru leftovers
			while (iterator.hasNext()) {
				iterator.next();
			}
		}
		
		// A "Composite" sign is rebuilt from the nested "Sign" list and replaces the sign whose
		// label may have been filled in above.
		String signType= (String)BuilderUtilities.getAttributeValueMayBeNull(attribs, "SignType", String.class);
		if(signType!=null) {
			if(signType.equals("Composite")) {
				AttributeList signAttribs= (AttributeList)BuilderUtilities.getAttributeValue(attribs, "Sign", AttributeList.class);
				CompositeBuilder builder= new CompositeBuilder();
				line.setSign((Composite)builder.build(signAttribs));
			} else if(signType.equals("CompositeGroup")) {

			}
		}
		return line;
	}
}
