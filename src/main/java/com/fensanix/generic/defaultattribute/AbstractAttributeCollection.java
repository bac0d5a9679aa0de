package com.fensanix.generic.defaultattribute;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.VisitException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The ordered storage and the path search shared by DefaultAttributeSet and DefaultAttributeList.
 */
abstract class AbstractAttributeCollection implements AttributeCollection
{
	/**
	 * The attributes in the order they were added.
	 */
	final ArrayList attributes = new ArrayList();

	/**
	 * @see AttributeCollection#size()
	 */
	public int size()
	{
		return attributes.size();
	}

	/**
	 * @see AttributeCollection#iterator()
	 */
	public Iterator iterator()
	{
		return attributes.iterator();
	}

	/**
	 * @param name an attribute name
	 * @return the attributes of that name, in order
	 */
	List getAll(String name)
	{
		// Returns an empty list, never null, when no attribute has the name.
		List found = new ArrayList();
		for (int i = 0; i < attributes.size(); i++) {
			Attribute a = (Attribute)attributes.get(i);
			if (a.getName().equals(name))
				found.add(a);
		}
		return found;
	}

	/**
	 * Finds the attributes at the end of a path of names joined by AttributeSet.SEPARATOR.
	 * @param path the path
	 * @return an iterator over the attributes found
	 * @throws VisitException if the path is null or has an empty name
	 */
	public Iterator find(String path) throws VisitException
	{
		return find(this, path);
	}

	/**
	 * Finds the attributes at the end of a path in any attribute collection.
	 * @param root the collection to start in
	 * @param path names joined by AttributeSet.SEPARATOR
	 * @return an iterator over the attributes found
	 * @throws VisitException if the path is null or has an empty name
	 */
	static Iterator find(AttributeCollection root, String path) throws VisitException
	{
		if (path == null)
			throw new VisitException("path must not be null");
		// The limit -1 keeps trailing empty names, so "Geometry:" is rejected rather than read as
		// "Geometry". An empty path fails the same way.
		String[] names = path.split(AttributeSet.SEPARATOR, -1);
		List level = new ArrayList();
		level.add(root);
		List found = new ArrayList();
		// Each level follows every match, not just the first, so in a list all attributes of a
		// name are searched.
		for (int n = 0; n < names.length; n++) {
			if (names[n].length() == 0)
				throw new VisitException("empty name in path \"" + path + "\"");
			// Only the matches of the last name are returned.
			found = new ArrayList();
			List next = new ArrayList();
			for (int c = 0; c < level.size(); c++) {
				for (Iterator it = ((AttributeCollection)level.get(c)).iterator(); it.hasNext();) {
					Attribute a = (Attribute)it.next();
					if (a.getName().equals(names[n])) {
						found.add(a);
						// A match whose value is not a collection ends its branch. For example,
						// "Width:X" finds nothing if Width holds a number.
						if (a.getValue() instanceof AttributeCollection)
							next.add(a.getValue());
					}
				}
			}
			level = next;
		}
		return found.iterator();
	}

	/**
	 * @see AttributeCollection#clone()
	 */
	public Object clone() throws CloneNotSupportedException
	{
		// Gives a DefaultAttributeList or DefaultAttributeSet holding clones of the attributes.
		return DefaultAttribute.copyValue(this);
	}

	/**
	 * @return the attributes as [name=value, ...]
	 */
	public String toString()
	{
		return attributes.toString();
	}
}
