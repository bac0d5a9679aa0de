/*
 * Writes a swim lane pool into an attribute list that CompositeSwimLanePoolBuilder can read back.
 * serialize takes the group attributes from the superclass and appends the pool's minimum lane
 * length and title visibility at top level. It then adds two nested lists, filled by
 * addBackgroundAttributes and addLabelAttributes. Every value goes through
 * CompositeConstants.makeAttribute; FormatUtilities turns formats into AttributeSets, and
 * CompositeConstants turns position and adjustment into text.
 */
package com.fensanix.composite.persistence;

import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeSwimLanePool;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.SerializeException;
import com.fensanix.graphics.FormatUtilities;

/**
 * Converts a CompositeSwimLanePool object into a AttributeList instance.
 * 
 **/
public class CompositeSwimLanePoolSerializer extends CompositeGroupSerializer {

    /**
     * The superclass holds the group and serialize reads it back through getGroup(), so the group
     * must be a CompositeSwimLanePool.
     */
    public CompositeSwimLanePoolSerializer(final CompositeGroup group) {
        super(group);
    }

    /**
     * Adds pool attributes on top of the group attributes from super.serialize(). Attribute and
     * constraint exceptions are reported as a SerializeException, so a partially filled list is
     * never returned.
     */
    public AttributeList serialize() throws SerializeException {
        AttributeList alist = super.serialize();
        AttributeFactory factory = AttributeFactory.newInstance();
        try {
            // Any other group type makes this cast throw ClassCastException, which is not among
            // the exceptions converted below.
            CompositeSwimLanePool pool = (CompositeSwimLanePool) getGroup();
            alist.add(
                CompositeConstants.makeAttribute(
	                 "Length", 
	                 new Integer(pool.getMinimumSwimLaneLength())
                )
            );
            // The flag is stored as Boolean.TRUE or Boolean.FALSE, which the builder unwraps with
            // booleanValue().
            alist.add(
                CompositeConstants.makeAttribute(
	                 "Visible", 
	                 pool.isTitleVisible() ? Boolean.TRUE : Boolean.FALSE
                )
            );
            // Each sublist is filled in full before it is wrapped and added, so the "Background"
            // entry carries both Paint and Stroke.
            AttributeList sublist = factory.newAttributeList();
            addBackgroundAttributes(sublist, pool);
            alist.add(
                CompositeConstants.makeAttribute(
                    "Background", 
                    sublist
                )
            );
            sublist = factory.newAttributeList();
            addLabelAttributes(sublist, pool);
            alist.add(
                CompositeConstants.makeAttribute("Label", sublist)
            );
        } catch(AttributeException e) {
            throw new SerializeException("error while serializing");
        } catch(ConstraintViolationException e) {
            throw new SerializeException("error while serializing");
        }
        return alist;
    }

    /**
     * Writes the six label entries under the keys that setLabelAttributes reads, including the
     * spelling "Adjustement"; CompositeConstants turns position and adjustment into text.
     */
    void addLabelAttributes(
        final AttributeList alist, 
        final CompositeSwimLanePool pool
    ) throws ConstraintViolationException, AttributeException, SerializeException {
        String v = CompositeConstants.getLabelPosition(pool.getLabelPosition());
        alist.add(
            CompositeConstants.makeAttribute("Position", v)
        );
        v = CompositeConstants.getLabelAdjustment(pool.getLabelAdjustment());
        alist.add(
            CompositeConstants.makeAttribute("Adjustement", v)
        );
        alist.add(
            CompositeConstants.makeAttribute(
                "Stroke", 
                FormatUtilities.getAttributeSetFromFormat(pool.getLabelStroke())
            )
        );
        alist.add(
            CompositeConstants.makeAttribute(
                "Paint", 
                FormatUtilities.getAttributeSetFromFormat(pool.getLabelPaint())
            )
        );
        alist.add(
            CompositeConstants.makeAttribute(
                "Font", 
                FormatUtilities.getAttributeSetFromFormat(pool.getLabelFont())
            )
        );
        alist.add(
            CompositeConstants.makeAttribute(
                "Text", 
                pool.getLabelText()
            )
        );
    }

    /**
     * Writes background paint and stroke as AttributeSets so that the builder can recreate the
     * formats with FormatUtilities.
     */
    void addBackgroundAttributes(
        final AttributeList alist, 
        final CompositeSwimLanePool pool
    ) throws ConstraintViolationException, AttributeException, SerializeException {
        alist.add(
            CompositeConstants.makeAttribute(
                "Paint", 
                FormatUtilities.getAttributeSetFromFormat(pool.getBackgroundPaint())
            )
        );
        alist.add(
            CompositeConstants.makeAttribute(
                "Stroke", 
                FormatUtilities.getAttributeSetFromFormat(pool.getBackgroundStroke())
            )
        );
    }
}
