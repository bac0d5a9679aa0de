package com.fensanix.graphics;

import com.fensanix.generic.constraint.Constraint;

/**
 * A constraint satisfied by the anchors of a given list.
 */
public class AnchorConstraint implements Constraint {

	private final Anchor[] anchors;

	/**
	 * Creates a constraint allowing the given anchors.
	 */
	public AnchorConstraint(Anchor[] anchors) {
		// Only the array is copied, so later changes to the caller's array do not alter the
		// allowed list, but the Anchor objects are shared.
		this.anchors = (Anchor[]) anchors.clone();
	}

	/** Tells whether value is an anchor equal to one of the allowed ones. */
	public boolean isSatisfiedBy(Object value) {
		for (int i = 0; i < anchors.length; i++) {
			// Anchor.equals returns false for null and for non-Anchor values, so those never
			// satisfy the constraint.
			if (anchors[i].equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** Lists the allowed anchors. */
	public String toString() {
		StringBuffer sb = new StringBuffer("anchor in (");
		for (int i = 0; i < anchors.length; i++) {
			if (i > 0) sb.append(" | ");
			int[] c = anchors[i].components;
			for (int j = 0; j < c.length; j++) {
				if (j > 0) sb.append(',');
				sb.append(c[j]);
			}
		}
		return sb.append(')').toString();
	}
}
