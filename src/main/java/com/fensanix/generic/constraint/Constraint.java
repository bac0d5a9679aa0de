package com.fensanix.generic.constraint;

/**
 * A condition on attribute values. Its toString() gives an expression that
 * ConstraintParser parses back into an equivalent constraint.
 */
public interface Constraint
{
	/**
	 * @param value the value to check
	 * @return true iff the value satisfies this constraint
	 */
	public boolean isSatisfiedBy(Object value);
}
