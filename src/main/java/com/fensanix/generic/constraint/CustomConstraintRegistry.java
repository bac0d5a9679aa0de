package com.fensanix.generic.constraint;

import java.util.HashMap;

/**
 * Process-wide map from a name to a constraint, used by the expression
 * <code>value apply 'Name'</code>.
 */
public final class CustomConstraintRegistry
{
	/**
	 * Guarded by the class lock that both synchronized methods take.
	 */
	private static final HashMap constraints = new HashMap();

	private CustomConstraintRegistry()
	{
	}

	/**
	 * Registers a constraint under a name, replacing an earlier one of that name.
	 * @param name the name used in <code>apply</code> expressions
	 * @param constraint the constraint
	 */
	public static synchronized void register(String name, Constraint constraint)
	{
		// A null name or constraint is stored too. A null constraint then reads as unregistered
		// when parsing.
		constraints.put(name, constraint);
	}

	/**
	 * @param name a registered name
	 * @return the constraint registered under the name, or null
	 */
	public static synchronized Constraint get(String name)
	{
		return (Constraint)constraints.get(name);
	}
}
