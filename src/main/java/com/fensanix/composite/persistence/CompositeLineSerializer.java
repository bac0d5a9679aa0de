/*
 * Turns a CompositeLine into the attribute list that CompositeLineBuilder reads back. It writes
 * the name, type, point-interaction flag, sign anchor and placement, sign visibility, geometry and
 * style names, and the line's primitives. The sign is then serialized into a nested list tagged
 * with SignType. Attribute and constraint errors become a SerializeException, so no partial list
 * is returned.
 */
package com.fensanix.composite.persistence;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeAttributes;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLine;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.SerializeException;
import com.fensanix.generic.persistence.Serializer;

public class CompositeLineSerializer implements Serializer
{
    private CompositeLine fLine;

    public CompositeLineSerializer(CompositeLine line)
    {
        fLine= line;
    }

    public AttributeList serialize() throws SerializeException {
        AttributeFactory attribFactory= AttributeFactory.newInstance();
        AttributeList attribs= attribFactory.newAttributeList();

        //  attributes for line
        try
		{
			attribs.add(CompositeConstants.makeAttribute("Name",           fLine.getName()));
			attribs.add(CompositeConstants.makeAttribute("Type",           CompositeAttributes.linetypeToString(fLine.getType())));
			// Written under "Pointinteraction", the key the builder looks up. A false value is
			// stored too, which matches the builder's default of false.
			attribs.add(CompositeConstants.makeAttribute("Pointinteraction", fLine.isEachPointInteractionAllowed() ? Boolean.TRUE : Boolean.FALSE));
			attribs.add(CompositeConstants.makeAttribute("SignAnchor", 
					CompositeAttributes.compositelineSignAnchor2String(fLine.getSignAnchor())));
			attribs.add(CompositeConstants.makeAttribute("SignPlacement",
					CompositeAttributes.compositelineSignPlacement2String(fLine.getSignPlacement())));			
			// The builder reads "Visible" as required, so it is always written, even when false.
			attribs.add(CompositeConstants.makeAttribute("Visible",
					fLine.isSignVisible() ? Boolean.TRUE : Boolean.FALSE));
			
			attribs.add(attribFactory.newAttribute(
					"GeometryName", fLine.getGeometryName()));
			attribs.add(attribFactory.newAttribute(
					"StyleName", fLine.getStyleName()));

			// The builder treats the first primitive as the line's geometry and an optional second
			// one as the sign label.
			CompositeConstants.addPrimitives(attribs, fLine);

			
			Composite sign = fLine.getSign();
			AttributeList signAttributes = null;
			
			// Groups go through CompositeGroupSerializer and any other sign goes through
			// CompositeSerializer; the SignType tag records which was used so the reader can
			// choose how to rebuild it.
			if(sign instanceof CompositeGroup) {
				CompositeGroupSerializer signer= new CompositeGroupSerializer((CompositeGroup)sign);
				signAttributes= signer.serialize();
				attribs.add(CompositeConstants.makeAttribute("SignType", "CompositeGroup"));
			} else {
				CompositeSerializer signer= new CompositeSerializer(sign);
				signAttributes= signer.serialize();
				attribs.add(CompositeConstants.makeAttribute("SignType", "Composite"));
			}
			// The sign's whole attribute list is stored as the value of one attribute, which nests
			// it inside the line's list.
			attribs.add(CompositeConstants.makeAttribute("Sign", signAttributes));
			
		}
		catch (AttributeException e)
		{
			// On an attribute or constraint error no list is returned; the failure is passed on.
			throw new SerializeException("error while serializing");
		}
		catch (ConstraintViolationException e)
		{
			throw new SerializeException("error while serializing");
		}



        return attribs;
    }
}
