package com.fensanix.generic.util;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.VisitException;

import java.util.Iterator;

/**
 * Look-ups in attribute trees.
 */
public final class AttributeOperations
{
	private AttributeOperations()
	{
	}

	/**
	 * @param set the set to start in
	 * @param path names joined by AttributeSet.SEPARATOR, e.g. "Appearance:Shadow"
	 * @return the first attribute at the end of the path, or null if there is none or the path is malformed
	 */
	public static Attribute findByPath(AttributeSet set, String path)
	{
		try {
			// A malformed path makes find throw VisitException, which turns into null. Callers
			// therefore cannot tell a bad path from a missing attribute.
			Iterator it = set.find(path);
			return it.hasNext() ? (Attribute)it.next() : null;
		}
		catch (VisitException e) {
			return null;
		}
	}

	/**
	 * @param collection the collection to search
	 * @param name an attribute name
	 * @param deep whether to search nested collections too, depth first
	 * @return the first attribute of that name, or null
	 */
	public static Attribute getFirstAttributeInList(AttributeCollection collection, String name, boolean deep)
	{
		for (Iterator it = collection.iterator(); it.hasNext();) {
			Attribute a = (Attribute)it.next();
			// A name match is checked before descending, so it wins over anything nested below it.
			if (a.getName().equals(name))
				return a;
			if (deep && a.getValue() instanceof AttributeCollection) {
				// The search is depth first: a nested match under an earlier attribute wins over a
				// later attribute at this level.
				Attribute found = getFirstAttributeInList((AttributeCollection)a.getValue(), name, true);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * @param list the list to search
	 * @param name an attribute name
	 * @return the value of the first attribute of that name, or null
	 */
	public static Object getFirstValueInList(AttributeList list, String name)
	{
		// Only the list's direct attributes are searched; nested collections are not.
		Iterator it = list.get(name);
		return it.hasNext() ? ((Attribute)it.next()).getValue() : null;
	}
}
