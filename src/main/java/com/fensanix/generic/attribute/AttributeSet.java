package com.fensanix.generic.attribute;

import java.util.Iterator;

/**
 * A collection holding at most one attribute of a name.
 */
public interface AttributeSet extends AttributeCollection
{
	/**
	 * Separates the names of a path through nested collections, as in "Geometry:Width".
	 */
	public static final String SEPARATOR = ":";

	/**
	 * @param name an attribute name
	 * @return the attribute of that name, or null
	 */
	public Attribute get(String name);

	/**
	 * Finds the attributes at the end of a path of names joined by SEPARATOR, descending
	 * into the values that are attribute collections.
	 * @param path the path, e.g. "Geometry:Width"
	 * @return an iterator over the attributes found
	 * @throws VisitException if the path is malformed
	 */
	public Iterator find(String path) throws VisitException;
}
