package com.fensanix.composite.style.persistence;

import com.fensanix.composite.style.DefaultStyleDescriptorItem;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.persistence.BuilderUtilities;

/**
 * Builds a StyleDescriptorItem from the list that StyleDescriptorItemSerializer
 * writes: the name of the style item ("StyleItem") and, optionally, the name
 * of the geometry item ("GeometryDescriptorItem"). The style item is resolved
 * by name from the StyleItemPool when the descriptor item is used.
 */
public class StyleDescriptorItemBuilder implements Builder {

	/**
	 * Returns a DefaultStyleDescriptorItem for the list.
	 * @throws BuildException if the list is empty or holds no style item name
	 */
	public Object build(AttributeList attributes) throws BuildException {
		// An empty list is refused before any lookup, so this message is given instead of a
		// missing-attribute one.
		if (attributes == null || attributes.size() == 0) {
			throw new BuildException("Cannot build from null- or empty AttributeList.");
		}
		final String itemName = (String)BuilderUtilities.getAttributeValue(attributes,
			StyleConstantsPersistence.STYLEITEM, String.class);
		// The geometry item name may be absent; null is then passed on.
		final String geometryItemName = (String)BuilderUtilities.getAttributeValueMayBeNull(attributes,
			StyleConstantsPersistence.GEOMETRYDESCRIPTORITEM, String.class);
		// The constructor takes the geometry item name first and the style item name second.
		return new DefaultStyleDescriptorItem(geometryItemName, itemName);
	}

}
