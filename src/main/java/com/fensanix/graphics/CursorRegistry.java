package com.fensanix.graphics;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps cursor keys (such as cursor ids) to the cursors an application registers for them
 * (e.g. java.awt.Cursor objects); a key without a registered cursor maps to null.
 */
public class CursorRegistry {

	/**
	 * HashMap allows null keys and values, and get cannot tell a null cursor from a missing one.
	 */
	private final Map cursors = new HashMap();

	/**
	 * Creates an empty registry.
	 */
	public CursorRegistry() {
	}

	/** Registers a cursor for a key, replacing an earlier one. */
	public void put(Object key, Object cursor) {
		cursors.put(key, cursor);
	}

	/** Returns the cursor registered for a key, or null. */
	public Object get(Object key) {
		return cursors.get(key);
	}

	/** Returns a new registry with the same entries. */
	public CursorRegistry deepCopy() {
		CursorRegistry copy = new CursorRegistry();
		// The copy has its own map, so later puts do not affect the original, but the cursor
		// objects are shared.
		copy.cursors.putAll(cursors);
		return copy;
	}
}
