package com.fensanix.generic.attribute.event;

import com.fensanix.generic.attribute.AttributableOnSet;
import com.fensanix.generic.attribute.AttributeSet;

import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Map;

/**
 * Tells that attributes of an AttributableOnSet changed: the changed attributes in the flat
 * (table-like) form and in the tree form, each with a map from attribute name to old value.
 */
public class AttributableOnSetEvent extends EventObject
{
	/**
	 * Type of an event about changed attributes.
	 */
	public static final int ATTRIBUTES_CHANGED = 2;

	private final AttributeSet changed;
	private final AttributeSet changedTree;
	private final Map oldValues;
	private final Map oldValuesTree;

	/**
	 * @param type the event type, e.g. ATTRIBUTES_CHANGED
	 * @param source the object whose attributes changed
	 * @param changed the changed attributes, or null
	 * @param changedTree the changed attributes as tree, or null
	 * @param oldValues attribute name to old value, or null
	 * @param oldValuesTree attribute name to old value for the tree, or null
	 */
	public AttributableOnSetEvent(int type, AttributableOnSet source, AttributeSet changed,
		AttributeSet changedTree, Map oldValues, Map oldValuesTree)
	{
		super(source);
		// The sets and maps are kept as given, without a copy, so later changes by the creator
		// show through to listeners. Any of them may be null.
		this.changed = changed;
		this.changedTree = changedTree;
		this.oldValues = oldValues;
		this.oldValuesTree = oldValuesTree;
	}

	/**
	 * @return the object whose attributes changed
	 */
	public AttributableOnSet getAttributableOnSet()
	{
		// The constructor accepts only an AttributableOnSet as source, so this cast always holds.
		return (AttributableOnSet)getSource();
	}

	/**
	 * @return the changed attributes, or null if not told
	 */
	public AttributeSet getChangedAttributes()
	{
		return changed;
	}

	/**
	 * @return the changed attributes as tree, or null if not told
	 */
	public AttributeSet getChangedAttributesTree()
	{
		return changedTree;
	}

	/**
	 * @return true iff old values of the changed attributes are known
	 */
	public boolean hasOldValues()
	{
		// A null map and an empty map both count as having no old values.
		return oldValues != null && !oldValues.isEmpty();
	}

	/**
	 * @return true iff old values of the changed tree attributes are known
	 */
	public boolean hasOldValuesTree()
	{
		return oldValuesTree != null && !oldValuesTree.isEmpty();
	}

	/**
	 * @param name an attribute name
	 * @return its old value, or null
	 */
	public Object getOldValue(String name)
	{
		// Null means no map, no entry for the name, or a null entry. hasOldValues and
		// iteratorOldValues tell these cases apart.
		return oldValues == null ? null : oldValues.get(name);
	}

	/**
	 * @param name an attribute name of the tree
	 * @return its old value, or null
	 */
	public Object getOldValueTree(String name)
	{
		return oldValuesTree == null ? null : oldValuesTree.get(name);
	}

	/**
	 * @return an iterator over the names that have an old value
	 */
	public Iterator iteratorOldValues()
	{
		// An empty iterator replaces a null map, so callers can loop without a null check.
		return oldValues == null ? Collections.EMPTY_SET.iterator() : oldValues.keySet().iterator();
	}

	/**
	 * @return an iterator over the tree names that have an old value
	 */
	public Iterator iteratorOldValuesTree()
	{
		return oldValuesTree == null ? Collections.EMPTY_SET.iterator() : oldValuesTree.keySet().iterator();
	}
}
