package com.fensanix.generic.util;

import java.util.Collection;
import java.util.Iterator;

/**
 * Helpers for debug output.
 */
public final class Debug
{
	private Debug()
	{
	}

	/**
	 * Returns the identity hash code of obj in hex, or "null"; it tells instances apart in
	 * traces even when their classes override hashCode.
	 */
	public static String hashcode(Object obj)
	{
		if (obj == null) {
			return "null";
		}
		// The identity hash ignores overridden hashCode, so equal but distinct objects print
		// differently.
		return Integer.toHexString(System.identityHashCode(obj));
	}

	/**
	 * Returns an indent of two spaces per level.
	 */
	public static String makeIndent(int level)
	{
		StringBuffer sb = new StringBuffer();
		// A level of 0 or less gives an empty indent.
		for (int i = 0; i < level; i++) {
			sb.append("  ");
		}
		return sb.toString();
	}

	/**
	 * Returns the names of the flags set in mask, joined by '|'; "none" if no flag is set.
	 * flags[i] is the bit value named names[i].
	 */
	public static String getMaskInfo(int mask, int[] flags, String[] names)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < flags.length; i++) {
			// Zero flags are skipped because they would match any mask. A multi-bit flag counts
			// only when all its bits are set: flag 3 is not named for mask 1.
			if (flags[i] != 0 && (mask & flags[i]) == flags[i]) {
				if (sb.length() > 0) {
					sb.append('|');
				}
				// A flag without a matching name is shown by its number.
				sb.append(i < names.length ? names[i] : String.valueOf(flags[i]));
			}
		}
		return sb.length() == 0 ? "none" : sb.toString();
	}

	/**
	 * Returns the elements as "[class@hash, ...]", short class names with identity hashes.
	 */
	public static String list2String(Collection c)
	{
		if (c == null) {
			return "null";
		}
		StringBuffer sb = new StringBuffer("[");
		for (Iterator i = c.iterator(); i.hasNext();) {
			Object o = i.next();
			if (o == null) {
				sb.append("null");
			} else {
				String name = o.getClass().getName();
				// Only the part after the last dot is kept, so a nested class still prints as
				// Outer$Inner.
				sb.append(name.substring(name.lastIndexOf('.') + 1)).append('@').append(hashcode(o));
			}
			if (i.hasNext()) {
				sb.append(", ");
			}
		}
		return sb.append(']').toString();
	}
}
