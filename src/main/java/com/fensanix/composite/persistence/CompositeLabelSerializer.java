/*
 * Writes the label-specific part of a composite label's attributes into a caller-supplied list:
 * both alignments, the size-adjustment mode, the font, each preferred text line and four
 * text-handling flags. The constructor casts its composite to CompositeLabel and keeps it in
 * fLabel, so only a label may be passed in.
 */
package com.fensanix.composite.persistence;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeLabel;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.constraint.ConstraintViolationException;

public class CompositeLabelSerializer extends CompositeSerializer
{
    private CompositeLabel fLabel;

    public CompositeLabelSerializer(Composite composite)
    {
        super(composite);

        // The cast throws ClassCastException for any composite that is not a CompositeLabel; the
        // superclass receives the same object.
        fLabel= (CompositeLabel)composite;
    }

    /**
     * Attributes are appended in a fixed order; an attribute or constraint error propagates to the
     * caller and leaves the attributes added before it in the list.
     */
    public void addCustomAttributes
    (
            AttributeList attribs
    ) throws AttributeException, ConstraintViolationException
    {

        // base attributes in super classes

        // attributes of the composite
        attribs.add(CompositeConstants.makeAttribute("hAlign",CompositeConstants.getLabelAlignment(fLabel.getHorizontalAlignment())));
        attribs.add(CompositeConstants.makeAttribute("vAlign",CompositeConstants.getLabelAlignment(fLabel.getVerticalAlignment())));
        attribs.add(CompositeConstants.makeAttribute("SizeAdjustment", new Integer(fLabel.getSizeAdjustmentMode())));

        // attributes of the label
        CompositeConstants.addFormat(attribs, "Font", fLabel.getFont());

        // Each preferred line becomes its own attribute keyed by its index, so three lines give
        // Line0, Line1 and Line2, and an empty array adds no Line attribute at all.
        String[] lines= fLabel.getTextFormatter().getPreferredLines();
        for(int i= 0; i < lines.length; i++)
        {
            String attrName= "Line" + Integer.toString(i);
            attribs.add(CompositeConstants.makeAttribute(attrName, lines[i]));
        }

        // clipping flag
        attribs.add(CompositeConstants.makeAttribute("Clipping", fLabel.isClippingEnabled() ? Boolean.TRUE : Boolean.FALSE));

        // line shortening flag
        attribs.add(CompositeConstants.makeAttribute("LineShortening", fLabel.isLineShorteningEnabled() ? Boolean.TRUE : Boolean.FALSE));

        // word wrap flag
        attribs.add(CompositeConstants.makeAttribute("WordWrap", fLabel.isWordWrapEnabled() ? Boolean.TRUE : Boolean.FALSE));

        // first word char wrap flag
        attribs.add(CompositeConstants.makeAttribute("FirstWordCharacterWrap", fLabel.isFirstWordCharacterWrapEnabled() ? Boolean.TRUE : Boolean.FALSE));
    }
}
