package com.fensanix.composite.coordinate;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.BuilderUtilities;

/**
 * Creates, copies and describes coordinate systems, and converts them to and
 * from their persisted form: an attribute list "CoordinateSystem" holding the
 * scale descriptions of the axes as the attributes "ScaleX" and "ScaleY".
 */
public final class CoordinateSystemUtilities {

	/** Name of the persisted coordinate system list. */
	private static final String COORDINATESYSTEM = "CoordinateSystem";
	/** Name of the persisted x scale description. */
	private static final String SCALEX = "ScaleX";
	/** Name of the persisted y scale description. */
	private static final String SCALEY = "ScaleY";

	/**
	 * Only static methods, so no instance is ever made.
	 */
	private CoordinateSystemUtilities() {
		// empty
	}

	/**
	 * Returns the description of a system from the descriptions of its x and
	 * y scale, "x=" + scaleX + ",y=" + scaleY, as CoordinateSystemPool parses it.
	 */
	public static String getCanonicalDescription(String scaleXDesc, String scaleYDesc) {
		// The comma separates the two axes, so a scale description must hold none; the
		// "Lin[min;max]" form keeps to that.
		return "x=" + scaleXDesc + ",y=" + scaleYDesc;
	}

	/**
	 * Returns the description of the system persisted in the list, the value
	 * of the "CoordinateSystem" attribute that toAttribute writes.
	 * @throws BuildException if a scale description is missing or no String
	 */
	public static String getCanonicalDescription(AttributeList list) throws BuildException {
		// The x entry is read first, so when both are missing the BuildException names ScaleX.
		String scaleX = (String)BuilderUtilities.getAttributeValue(list, SCALEX, String.class);
		String scaleY = (String)BuilderUtilities.getAttributeValue(list, SCALEY, String.class);
		return getCanonicalDescription(scaleX, scaleY);
	}

	/**
	 * Returns the pooled system with linear scales minX..maxX and minY..maxY.
	 */
	public static CoordinateSystem createCoordinateSystem(int minX, int maxX, int minY, int maxY)
	throws CoordinateSystemParseException {
		// The ints widen to doubles, so 0..400 is written "Lin[0.0;400.0]", the same text
		// toAttribute writes for that range.
		return CoordinateSystemPool.parse(getCanonicalDescription(
			ScaleUtilities.getCanonicalDescription("Lin", minX, maxX),
			ScaleUtilities.getCanonicalDescription("Lin", minY, maxY)));
	}

	/**
	 * Returns the pooled system persisted in the list under the given name, as
	 * toAttribute writes it.
	 * @throws BuildException if the entry is missing or cannot be parsed
	 */
	public static CoordinateSystem createCoordinateSystem(AttributeList list, String name)
	throws BuildException {
		AttributeList system = (AttributeList)BuilderUtilities.getAttributeValue(list, name, AttributeList.class);
		String desc = getCanonicalDescription(system);
		try {
			// The parse error is rethrown with the entry name; only its message is carried over.
			return CoordinateSystemPool.parse(desc);
		} catch (CoordinateSystemParseException e) {
			throw new BuildException("cannot build coordinate system " + name + ". reason: " + e.getMessage());
		}
	}

	/**
	 * Returns a copy of cs with copies of its scales; a mutable system gives a
	 * mutable copy.
	 */
	public static CoordinateSystem copy(CoordinateSystem cs) {
		// Tested first: a MutableCoordinateSystem is also a CoordinateSystem and would otherwise
		// come back as a plain one.
		if (cs instanceof MutableCoordinateSystem) {
			return new MutableCoordinateSystem((MutableCoordinateSystem)cs);
		}
		return new CoordinateSystem(cs);
	}

	/**
	 * Returns a new mutable system with the ranges of cs: a mutable cs is
	 * copied with its scales, any other gets mutable linear scales.
	 */
	public static MutableCoordinateSystem convertToMutableCoordinateSystem(CoordinateSystem cs) {
		if (cs instanceof MutableCoordinateSystem) {
			return new MutableCoordinateSystem((MutableCoordinateSystem)cs);
		}
		// Only minimum and maximum carry over; the new scales are linear whatever kind cs used.
		return new MutableCoordinateSystem(
			new DefaultMutableScaleLinear(cs.getScaleMinimum(CoordinateSystem.SCALE_X), cs.getScaleMaximum(CoordinateSystem.SCALE_X)),
			new DefaultMutableScaleLinear(cs.getScaleMinimum(CoordinateSystem.SCALE_Y), cs.getScaleMaximum(CoordinateSystem.SCALE_Y)));
	}

	/**
	 * Returns the attribute "CoordinateSystem" whose list holds the linear
	 * scale descriptions "ScaleX" and "ScaleY" of cs; createCoordinateSystem
	 * reads it back.
	 */
	public static Attribute toAttribute(CoordinateSystem cs)
	throws AttributeException, ConstraintViolationException {
		AttributeFactory factory = AttributeFactory.newInstance();
		AttributeList list = factory.newAttributeList();
		// Always written as "Lin" with only the bounds, so a category scale is read back as a
		// linear scale of the same range and without its categories.
		list.add(factory.newAttribute(SCALEX, ScaleUtilities.getCanonicalDescription("Lin",
			cs.getScaleMinimum(CoordinateSystem.SCALE_X), cs.getScaleMaximum(CoordinateSystem.SCALE_X))));
		list.add(factory.newAttribute(SCALEY, ScaleUtilities.getCanonicalDescription("Lin",
			cs.getScaleMinimum(CoordinateSystem.SCALE_Y), cs.getScaleMaximum(CoordinateSystem.SCALE_Y))));
		return factory.newAttribute(COORDINATESYSTEM, list);
	}

}
