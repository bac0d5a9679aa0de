package com.fensanix.generic.attribute;

import java.util.Iterator;

/**
 * An ordered collection of attributes in which a name may occur several times.
 */
public interface AttributeList extends AttributeCollection
{
	/**
	 * @param name an attribute name
	 * @return an iterator over every attribute of that name, in order
	 */
	public Iterator get(String name);
}
