package com.fensanix.generic.util;

/**
 * Which modifier keys trigger which interaction; the masks are those of
 * CompositeViewOperations.getModifierMask (shift 1, control 2, alt 8).
 */
public final class ModifierConfig
{
	/** Modifiers that toggle an element's selection instead of replacing the selection: control. */
	public static final int TOGGLE_SELECTION = 2;

	private ModifierConfig()
	{
	}

	/**
	 * Tells whether every modifier of config is held in keymask.
	 */
	public static boolean matches(int config, int keymask)
	{
		// Extra held modifiers do not prevent a match. Config 2 matches keymask 3 (shift and
		// control), and config 0 matches everything.
		return (keymask & config) == config;
	}
}
