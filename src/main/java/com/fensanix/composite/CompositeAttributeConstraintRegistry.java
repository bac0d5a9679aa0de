/*
 * Keeps one process-wide map from attribute name to Constraint, reached through static methods
 * only. register rejects a null name or constraint and replaces any constraint already under that
 * name, unregister of an unknown name does nothing, and get returns null for a name without a
 * constraint.
 */
package com.fensanix.composite;

import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.util.InvalidArgumentException;

import java.util.HashMap;

public final class CompositeAttributeConstraintRegistry
{
	private static final HashMap constraints = new HashMap();
	
	private CompositeAttributeConstraintRegistry()
	{
	}
	
	public static final void register(String attributename, Constraint constraint)
	{
		if (attributename == null || constraint == null)
		{
			throw new InvalidArgumentException("Argument may not be null.");
		}
		constraints.put(attributename, constraint);
	}
	
	public static final void unregister(String attributename)
	{
		constraints.remove(attributename);
	}
	
	public static final Constraint get(String attributename)
	{
		return (Constraint)constraints.get(attributename);
	}
	
	public static final void clear()
	{
		constraints.clear();
	}
}
