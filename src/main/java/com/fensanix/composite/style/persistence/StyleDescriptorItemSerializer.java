/*
 * Writes one StyleDescriptorItem as an attribute list: a StyleItem entry with the name of the
 * item's style item, plus a GeometryDescriptorItem entry when the item has a geometry item name.
 * StyleDescriptorSerializer nests each such list under a DescriptorItem entry.
 */
package com.fensanix.composite.style.persistence;

import com.fensanix.composite.style.StyleDescriptorItem;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.SerializeException;
import com.fensanix.generic.persistence.Serializer;

/**
 * StyleDescriptorItemSerializer
 */
public class StyleDescriptorItemSerializer implements Serializer{
	public StyleDescriptorItemSerializer( StyleDescriptorItem item){
		this.item=item;
	}
	private StyleDescriptorItem item;
	/**
	 * @see Serializer#serialize()
	 */
	public AttributeList serialize() throws SerializeException {
		// The constructor accepts a null item; it is only rejected here, when serialize is called.
		if (item==null){throw new SerializeException("No item to serialize");}
		final AttributeFactory af=AttributeFactory.newInstance();
		final AttributeList result= AttributeFactory.newInstance().newAttributeList();
		try{
			result.add(af.newAttribute(StyleConstantsPersistence.STYLEITEM,item.getItem().getName()));
			String nameGeom= item.getGeometryItemName();
			// Without a geometry item name the entry is left out rather than written empty.
			if (nameGeom!=null)result.add(af.newAttribute(StyleConstantsPersistence.GEOMETRYDESCRIPTORITEM,nameGeom));
		}catch(AttributeException ae){
			// Attribute creation failures are rewrapped as SerializeException, keeping the item's
			// name and the original message.
			throw new SerializeException("Cannot create AttributeSet for "+item.getName()+". An AttributeException was thrown. "+ae.getMessage());
		}catch(ConstraintViolationException cve){
			throw new SerializeException("Cannot create AttributeSet for "+item.getName()+". An ConstraintViolationException was thrown. "+cve.getMessage());
		}
		return result;
	}
}
