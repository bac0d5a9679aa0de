/*
 * Converts a Composite into a flat attribute list. addCompositeAttributes writes the flags, shadow
 * settings, cursor, geometry and style names, coordinate system, location and sizes, and serialize
 * then appends the primitives and the transform. The protected helpers are available to
 * subclasses, and CompositeLabelSerializer hands its composite to the public constructor.
 * Attribute and constraint errors are rethrown as SerializeException with a fixed message.
 */
package com.fensanix.composite.persistence;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.Color;
import com.fensanix.generic.persistence.EntityRegistry;
import com.fensanix.generic.persistence.SerializeException;
import com.fensanix.generic.persistence.Serializer;
import com.fensanix.graphics.GraphicConstantsTextConversions;
import com.fensanix.graphics.Size;

public class CompositeSerializer implements Serializer
{
    private Composite composite;

    /**
     * Leaves composite null.
     */
    CompositeSerializer() {
    }

    public CompositeSerializer(Composite composite) {
        this.composite = composite;
    }

    public AttributeList serialize() throws SerializeException
    {
        // use the factory directly as we do not want to
        // register the attributes with the entity registry
        AttributeFactory attribFactory= AttributeFactory.newInstance();
        AttributeList attribs= attribFactory.newAttributeList();

        // composite attributes
        addCompositeAttributes(attribs);

        // primitive attributes
        try
        {
            // Errors while adding primitives or the transform are turned into
            // SerializeException, as in addCompositeAttributes.
            CompositeConstants.addPrimitives(attribs, composite);
            // The transform is appended after the primitives, so it follows them in the list.
            CompositeConstants.addTransform(composite.getTransform(), attribs);
        }
        catch (AttributeException e)
        {
            throw new SerializeException("error while serializing");
        }
        catch (ConstraintViolationException e)
        {
            throw new SerializeException("error while serializing");
        }

        return attribs;
    }

	/**
	 * Errors from any helper stop the method at that point, and the attributes added so far stay
	 * in the caller's list.
	 */
	protected void addCompositeAttributes(AttributeList attribs) throws SerializeException {
		try {
			// use the factory directly as we do not want to
			// register the attributes with the entity registry
			AttributeFactory attribFactory = AttributeFactory.newInstance();

			// flags
			addFlag(attribs, "Resizable", composite
					.isResizable());
			addFlag(attribs, "Moveable", composite
					.isMovable());
			addFlag(attribs, "Selectable", composite
					.isSelectable());
			// HasSideHandles and KeepAspectRatioAtCornerHandles are written only when true, so a
			// false value produces no attribute.
			if (composite.internalGetHasSideHandles()) {
				addFlag(attribs, "HasSideHandles", composite
						.internalGetHasSideHandles());
			}
			if (composite.internalGetKeepAspectRatioAtCornerHandles()) {
				addFlag(attribs, "KeepAspectRatioAtCornerHandles",
						composite.internalGetKeepAspectRatioAtCornerHandles());
			}
			// shadow
			addFlag(attribs, "ShadowVisible", composite
					.isShadowVisible());
			// The shadow color is wrapped in the persistence Color type and the direction boxed as
			// a Double.
			attribs.add(CompositeConstants.makeAttribute(
					"ShadowColor", new Color(composite
							.getShadowColor())));
			attribs.add(CompositeConstants.makeAttribute(
					"ShadowDirection", new Double(composite
							.getShadowDirection())));

			// misc attributes
			attribs.add(
				CompositeConstants.makeAttribute("BackgroundCursor",
					GraphicConstantsTextConversions.cursor2String(composite
											.getBackgroundCursorID())));

			attribs.add(attribFactory.newAttribute(
					"GeometryName", composite.getGeometryName()));
			attribs.add(attribFactory.newAttribute(
					"StyleName", composite.getStyleName()));

			// The coordinate system is turned into a single attribute by
			// CoordinateSystemUtilities.
			attribs.add(CoordinateSystemUtilities.toAttribute(composite.getCoordinateSystem()));

			// location
			addLocation(attribs, composite);
			// sizes
			if (composite instanceof CompositeGroup) {
				// For groups, "Size" is taken from getFoldStateSize(2) instead of getSize().
				addSize(attribs, "Size",
						((CompositeGroup) composite).getFoldStateSize(2));
			} else {
				addSize(attribs, "Size", composite
						.getSize());
			}

			// MinimumSize goes through the same addSize rule, so it is omitted when it has no
			// extensions.
			addSize(attribs, "MinimumSize",
					composite.getMinimumSize());
		} catch (AttributeException e) {
			throw new SerializeException("error while serializing");
		} catch (ConstraintViolationException e) {
			throw new SerializeException("error while serializing");
		}
	}

    protected void addFlag
    (
        AttributeList attribs,
        String        tag,
        boolean       flag
    ) throws AttributeException, ConstraintViolationException
    {
        // Flags are the only attributes here registered with the EntityRegistry. The key is the
        // first three characters of the tag, so "Resizable" gives "Res" and "ShadowVisible" gives
        // "Sha". A tag shorter than three characters would make substring throw
        // StringIndexOutOfBoundsException.
        Attribute attr= CompositeConstants.makeAttribute(tag, flag ? Boolean.TRUE : Boolean.FALSE);
        // register the attribute with the entity registry
        EntityRegistry.getInstance().addCandidate(attr, tag.substring(0, 3));
        attribs.add(attr);
    }

    protected void addLocation
    (
            AttributeList attribs,
            Composite composite
    ) throws AttributeException, ConstraintViolationException
    {
        // The location is stored as a single coordinate string, not as separate numeric
        // attributes.
        attribs.add(CompositeConstants.makeAttribute("Location", CompositeConstants.getCoordinateString(composite.getLocation())));
    }

    protected void addSize(AttributeList attribs, String tag, Size size) throws AttributeException, ConstraintViolationException
    {
		// Null or empty extensions add nothing, so the tag is left out entirely. Otherwise the
		// elements are joined with ", " and no trailing separator: extensions a, b, c give "a, b,
		// c".
		if ((size.extensions != null) && (size.extensions.length != 0)) {
			String str = "";
			for (int i = 0; i < size.extensions.length; i++) {
				str = str + size.extensions[i];
				if (i < size.extensions.length - 1) {
					str = str + ", ";
				}
			}
			attribs.add(CompositeConstants.makeAttribute(tag, str));
		}
    }
}
