package com.fensanix.generic.persistence;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;

import java.util.Iterator;

/**
 * Typed look-ups in the AttributeLists that builders read. A value must be of the class asked
 * for; only a Color is taken as its Integer and a text (of an XML attribute without type) as
 * the Integer, Double or Boolean it spells. Else BuildException is raised.
 */
public final class BuilderUtilities
{
	private BuilderUtilities()
	{
	}

	/**
	 * @param list the list
	 * @param name an attribute name
	 * @return the first attribute of that name, or null
	 */
	public static Attribute getAttributeMayBeNull(AttributeList list, String name)
	{
		Iterator it = list.get(name);
		// Only the first attribute of a name is looked at; later ones are ignored by all the
		// getters below.
		return it.hasNext() ? (Attribute)it.next() : null;
	}

	/**
	 * The value of the first attribute of a name, which must exist.
	 * @param list the list
	 * @param name an attribute name
	 * @param type the class the value must have or be converted to
	 * @return the value
	 * @throws BuildException if the attribute is missing or its value is of the wrong type
	 */
	public static Object getAttributeValue(AttributeList list, String name, Class type) throws BuildException
	{
		return getAttributeValue(list, name, type, true);
	}

	/**
	 * The value of the first attribute of a name, or null if there is none.
	 * @param list the list
	 * @param name an attribute name
	 * @param type the class the value must have or be converted to
	 * @return the value, or null
	 * @throws BuildException if the value is of the wrong type
	 */
	public static Object getAttributeValueMayBeNull(AttributeList list, String name, Class type) throws BuildException
	{
		return getAttributeValue(list, name, type, false);
	}

	/**
	 * The value of the first attribute of a name.
	 * @param list the list
	 * @param name an attribute name
	 * @param type the class the value must have or be converted to
	 * @param mandatory whether a missing attribute is an error
	 * @return the value, or null if it is missing and not mandatory
	 * @throws BuildException if a mandatory attribute is missing or the value is of the wrong type
	 */
	public static Object getAttributeValue(AttributeList list, String name, Class type, boolean mandatory)
		throws BuildException
	{
		// A missing list is reported as BuildException rather than as a NullPointerException.
		if (list == null)
			throw new BuildException("no attribute list to read \"" + name + "\" from");
		Attribute attribute = getAttributeMayBeNull(list, name);
		if (attribute == null) {
			if (mandatory)
				throw new BuildException("attribute \"" + name + "\" is missing");
			return null;
		}
		// An attribute that is present but holds null fails in convert, even when it is not
		// mandatory.
		return convert(name, attribute.getValue(), type);
	}

	/**
	 * Raises BuildException if one of the names occurs more than max times in the set.
	 * @param set the set
	 * @param names the names to count
	 * @param max the most occurrences allowed for each name
	 * @throws BuildException if a name occurs more often
	 */
	public static void assertContains(AttributeSet set, String[] names, int max) throws BuildException
	{
		assertMax(set, names, max);
	}

	/**
	 * Raises BuildException if one of the names occurs more than max times in the list.
	 * @param list the list
	 * @param names the names to count
	 * @param max the most occurrences allowed for each name
	 * @throws BuildException if a name occurs more often
	 */
	public static void assertContainsMax(AttributeList list, String[] names, int max) throws BuildException
	{
		assertMax(list, names, max);
	}

	/**
	 * Scans the whole collection once per name. A name that does not occur passes, and a max of 0
	 * forbids a name.
	 */
	private static void assertMax(AttributeCollection c, String[] names, int max) throws BuildException
	{
		for (int n = 0; n < names.length; n++) {
			int count = 0;
			for (Iterator it = c.iterator(); it.hasNext();) {
				if (((Attribute)it.next()).getName().equals(names[n]))
					count++;
			}
			if (count > max)
				throw new BuildException("attribute \"" + names[n] + "\" occurs " + count
					+ " times, at most " + max + " allowed");
		}
	}

	private static Object convert(String name, Object value, Class type) throws BuildException
	{
		// Tested first, so a String asked for as String comes back untrimmed.
		if (type.isInstance(value))
			return value;
		if (type == Integer.class && value instanceof Color)
			return new Integer(((Color)value).getRGB());
		if (value instanceof String) {
			// Surrounding blanks are ignored: " 42 " reads as 42, but "42.0" is not an Integer.
			String text = ((String)value).trim();
			try {
				if (type == Integer.class)
					return Integer.valueOf(text);
				// Double.valueOf also accepts forms such as "1e3", "NaN" and "Infinity".
				if (type == Double.class)
					return Double.valueOf(text);
			}
			catch (NumberFormatException e) {
				// reported below
			}
			// Only true or false, in any case; "yes" or "1" is refused.
			if (type == Boolean.class && (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")))
				return Boolean.valueOf(text);
		}
		// Also reached for text asked for as any type other than Integer, Double or Boolean.
		throw new BuildException("value \"" + value + "\" of attribute \"" + name
			+ "\" is not of expected type " + type.getName());
	}
}
