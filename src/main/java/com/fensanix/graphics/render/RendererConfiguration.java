package com.fensanix.graphics.render;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The named settings of a <code>Renderer</code>, each held as an attribute: the composites read
 * them by name while drawing (e.g. "anti_aliasing", "suppress_details_globally", "view_scale_x")
 * and may change them for the duration of a drawing. <code>RendererConfigurationUtil</code>
 * reads and sets them by type.
 */
public class RendererConfiguration {

	/**
	 * Insertion order is kept; setting an existing name again keeps its place in the order.
	 */
	private final Map attributes = new LinkedHashMap();

	/**
	 * Creates a configuration holding every setting the composites ask for, each with the value
	 * that draws everything: nothing suppressed, antialiasing on, view scales of 1.
	 */
	public RendererConfiguration() {
		// These defaults draw everything; the renderer treats a missing setting much the same way.
		put("anti_aliasing", Boolean.TRUE);
		put("suppress_details_globally", Boolean.FALSE);
		put("suppress_details_selection", Boolean.FALSE);
		put("suppress_details_all_items", Boolean.FALSE);
		put("suppress_group_marker", Boolean.FALSE);
		put("suppress_dragged_objects", Boolean.FALSE);
		put("suppress_indicators", Boolean.FALSE);
		put("suppress_text_background", Boolean.FALSE);
		put("suppress_text_border", Boolean.FALSE);
		put("stroke_force_hairline", Boolean.FALSE);
		// Integer 1 keeps stroke caps; the renderer drops them only for a number whose intValue is
		// 0.
		put("supress_stroke_caps", new Integer(1));
		put("view_scale_override", Boolean.FALSE);
		put("view_scale_x", new Double(1.0));
		put("view_scale_y", new Double(1.0));
	}

	/**
	 * Returns the attribute of the given setting, or null if the configuration has no such
	 * setting.
	 */
	public Attribute getAttribute(String name) {
		return (Attribute) attributes.get(name);
	}

	/**
	 * Tells whether a setting of that name exists.
	 */
	boolean contains(String name) {
		return attributes.containsKey(name);
	}

	/**
	 * Sets a setting to the value, creating it if it does not exist yet.
	 */
	void put(String name, Object value) {
		try {
			// Every put creates a new Attribute, so one fetched earlier through getAttribute no
			// longer holds the current value.
			attributes.put(name, AttributeFactory.newInstance().newAttribute(name, value));
		}
		catch (Exception e) {
			// Any failure of the factory becomes an IllegalArgumentException carrying only the
			// message.
			throw new IllegalArgumentException("can't set renderer setting " + name + ": " + e.getMessage());
		}
	}
}
