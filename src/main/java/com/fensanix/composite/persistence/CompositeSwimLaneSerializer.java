/*
 * Writes a swim lane into an attribute list that CompositeSwimLaneBuilder reads back key for key.
 * serialize starts from the superclass's group attributes and adds the index, style, weight and
 * beam arrow length at top level. It then builds three nested lists for background, title and
 * watermark, each filled by its own helper before it is attached. FormatUtilities turns formats
 * into AttributeSets, and CompositeConstants turns style and position values into text.
 */
package com.fensanix.composite.persistence;

import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeSwimLane;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.SerializeException;
import com.fensanix.graphics.FormatUtilities;

/**
 * Converts a CompositeSwimLane object into a AttributeList instance.
 * 
 **/
public class CompositeSwimLaneSerializer extends CompositeGroupSerializer {

    /**
     * The superclass keeps the group and serialize later casts it back, so callers must pass a
     * CompositeSwimLane.
     */
    public CompositeSwimLaneSerializer(final CompositeGroup group) {
        super(group);
    }

    /**
     * Extends the group attributes with lane data. The main attributes go at top level, and
     * background, title and watermark go into sublists under "Background", "Text" and "Watermark".
     * Failures are reported as a SerializeException, so no partial list is returned.
     */
    public AttributeList serialize() throws SerializeException {
        AttributeList alist = super.serialize();
        AttributeFactory factory = AttributeFactory.newInstance();
        AttributeList sublist;
        try {
	         // A group of another type makes this cast throw ClassCastException, which passes the
	         // catch blocks below unconverted.
	         CompositeSwimLane swimlane = (CompositeSwimLane) getGroup();
            // The main attributes go straight into the top-level list, after the entries that
            // super.serialize() already put there.
            addMainAttributes(alist, swimlane);
	         sublist = factory.newAttributeList();
	         addBackgroundAttributes(sublist, swimlane);
	         alist.add(
	             CompositeConstants.makeAttribute("Background", sublist)
	         );
            sublist = factory.newAttributeList();
            // The title sublist is keyed "Text", and addTitleAttributes adds a second "Text"
            // inside it for the caption; the builder relies on this nesting.
            addTitleAttributes(sublist, swimlane);
            alist.add(
                CompositeConstants.makeAttribute("Text", sublist)
            );
            sublist = factory.newAttributeList();
            addWatermarkAttributes(sublist, swimlane);
            alist.add(
                CompositeConstants.makeAttribute("Watermark", sublist)
            );
        } catch(AttributeException e) {
            throw new SerializeException("error while serializing");
        } catch(ConstraintViolationException e) {
            throw new SerializeException("error while serializing");
        }
        return alist;
    }

    /**
     * Writes the four top-level lane values, boxing the numbers as Integer because the builder
     * casts them back to Integer.
     */
    void addMainAttributes(
        final AttributeList alist, 
        final CompositeSwimLane swimlane
    ) throws IllegalAttributeException, ConstraintViolationException, 
             IllegalNameException, IllegalValueException, SerializeException {
        alist.add(
            CompositeConstants.makeAttribute(
                "Index", new Integer(swimlane.getLaneIndex())
            )
        );
        // The lane style is stored in the text form from CompositeConstants.getLaneStyle, which
        // the builder maps back when it reads "Style".
        String laneformat = CompositeConstants.getLaneStyle(swimlane.getLaneStyle());
        alist.add(
            CompositeConstants.makeAttribute("Style", laneformat)
        );
        alist.add(
            CompositeConstants.makeAttribute(
                "Weight", new Integer(swimlane.getLaneWeight())
            )
        );
        alist.add(
            CompositeConstants.makeAttribute(
                "Beamarrowlength", new Integer(swimlane.getBeamArrowLength())
            )
        );
    }

    /**
     * Writes background paint and stroke, the pair that the builder's setBackgroundAttributes
     * reads.
     */
    void addBackgroundAttributes(
        final AttributeList alist, 
        final CompositeSwimLane swimlane
    ) throws AttributeException, ConstraintViolationException, SerializeException {
        alist.add(
            CompositeConstants.makeAttribute(
                "Paint", 
                FormatUtilities.getAttributeSetFromFormat(swimlane.getBackgroundPaint())
            )
        );
        alist.add(
            CompositeConstants.makeAttribute(
                "Stroke", 
                FormatUtilities.getAttributeSetFromFormat(swimlane.getBackgroundStroke())
            )
        );
    }

    /**
     * Writes the six title entries; visibility is stored as a Boolean constant that the builder
     * unwraps with booleanValue().
     */
    void addTitleAttributes(
        final AttributeList alist, 
        final CompositeSwimLane swimlane
    ) throws AttributeException, ConstraintViolationException, SerializeException {
        alist.add(
            CompositeConstants.makeAttribute(
                "Position", 
                CompositeConstants.getTitlePosition(swimlane.getTitlePosition())
            )
        );
        alist.add(
            CompositeConstants.makeAttribute(
                "Font", 
                FormatUtilities.getAttributeSetFromFormat(swimlane.getTitleFont())
            )
        );
        alist.add(
            CompositeConstants.makeAttribute(
                "Paint", 
                FormatUtilities.getAttributeSetFromFormat(swimlane.getTitlePaint())
            )
        );
        alist.add(
            CompositeConstants.makeAttribute(
                "Stroke", 
                FormatUtilities.getAttributeSetFromFormat(swimlane.getTitleStroke())
            )
        );
        alist.add(
            CompositeConstants.makeAttribute("Text", swimlane.getTitle())
        );
        alist.add(
            CompositeConstants.makeAttribute(
                "Visible" ,
	             swimlane.isTitleVisible() ?  Boolean.TRUE : Boolean.FALSE
            )
        );
    }

    /**
     * The watermark list reuses the title list's key names, plus "Length" for the repetition
     * length, and the separate sublist keeps them apart.
     */
    void addWatermarkAttributes(
        final AttributeList alist,
        final CompositeSwimLane swimlane
    ) throws AttributeException, ConstraintViolationException, SerializeException {
        alist.add(
            CompositeConstants.makeAttribute(
                "Font",
                FormatUtilities.getAttributeSetFromFormat(swimlane.getWatermarkFont())
            )
        );
        alist.add(
            CompositeConstants.makeAttribute("Text", swimlane.getWatermark())
        );
        alist.add(
            CompositeConstants.makeAttribute(
                "Visible", 
                swimlane.isWatermarkVisible() ?  Boolean.TRUE : Boolean.FALSE
            )
        );
        // CompositeConstants writes the watermark positioning as text, and the builder reads it
        // back with getWatermarkPosition.
        alist.add(
            CompositeConstants.makeAttribute(
                "Position", 
                CompositeConstants.getWatermarkPositon(swimlane.getWatermarkPositioning())
            )
        );
        // The repetition length is boxed as Integer to match the builder's cast and intValue()
        // call.
        alist.add(
            CompositeConstants.makeAttribute(
                "Length", new Integer(swimlane.getWatermarkRepetitionLength())
            )
        );
    }
}
