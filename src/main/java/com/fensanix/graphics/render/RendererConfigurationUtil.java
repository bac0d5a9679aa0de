package com.fensanix.graphics.render;

import com.fensanix.generic.attribute.Attribute;

/**
 * Reads and sets the settings of a <code>RendererConfiguration</code> by name and type.
 */
public final class RendererConfigurationUtil {

	private RendererConfigurationUtil() {
	}

	/**
	 * Tells whether the configuration holds a setting of that name.
	 */
	public static boolean contains(RendererConfiguration configuration, String name) {
		return configuration.contains(name);
	}

	/**
	 * Returns the boolean value of the setting; false if it is missing or not a Boolean.
	 */
	public static boolean getBoolean(RendererConfiguration configuration, String name) {
		Attribute attribute = configuration.getAttribute(name);
		// A value of another type reads as false rather than throwing.
		if (attribute != null && attribute.getValue() instanceof Boolean)
			return ((Boolean) attribute.getValue()).booleanValue();
		return false;
	}

	/**
	 * Returns the numeric value of the setting; 0 if it is missing or not a number.
	 */
	public static double getDouble(RendererConfiguration configuration, String name) {
		Attribute attribute = configuration.getAttribute(name);
		// A value of another type reads as 0; the renderer's view scales turn that into 1.
		if (attribute != null && attribute.getValue() instanceof Number)
			return ((Number) attribute.getValue()).doubleValue();
		return 0;
	}

	/**
	 * Sets the setting to a Boolean value.
	 */
	public static void setBoolean(RendererConfiguration configuration, String name, boolean value) {
		// put replaces the whole attribute, and its type may change with it: after setBoolean on
		// "view_scale_x", getDouble returns 0.
		configuration.put(name, value ? Boolean.TRUE : Boolean.FALSE);
	}

	/**
	 * Sets the setting to a Double value.
	 */
	public static void setDouble(RendererConfiguration configuration, String name, double value) {
		configuration.put(name, new Double(value));
	}

	/**
	 * Sets the setting to any value.
	 */
	public static void setValue(RendererConfiguration configuration, String name, Object value) {
		// The value type is not checked here; if the factory refuses it, put throws
		// IllegalArgumentException.
		configuration.put(name, value);
	}
}
