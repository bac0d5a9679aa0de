/*
 * Writes a StyleDescriptor as an attribute list in the order Name, Type, DescriptorItems and, when
 * non-empty, Attributes, the layout StyleDescriptorBuilder reads back. Each item becomes a nested
 * list from StyleDescriptorItemSerializer under a DescriptorItem entry. getTypeName turns the
 * numeric type into its persisted name, the reverse of the builder's type lookup.
 */
package com.fensanix.composite.style.persistence;

import com.fensanix.composite.style.StyleDescriptor;
import com.fensanix.composite.style.StyleDescriptorItem;
import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.SerializeException;
import com.fensanix.generic.persistence.Serializer;
import com.fensanix.graphics.FormatUtilities;

import java.util.Iterator;

/**
 * StyleDescriptorSerializer
 */
public class StyleDescriptorSerializer implements Serializer{
    public StyleDescriptorSerializer( StyleDescriptor item){
		this.item=item;
	}
	StyleDescriptor item;
	/**
	 * @see Serializer#serialize()
	 */
	public AttributeList serialize() throws SerializeException {
		if (item==null){throw new SerializeException("No item to serialize");}
		final AttributeFactory af=AttributeFactory.newInstance();
		final AttributeList result= AttributeFactory.newInstance().newAttributeList();
		try{
			result.add(AttributeFactory.newInstance().newAttribute(StyleConstantsPersistence.NAME,item.getName()));
			result.add(AttributeFactory.newInstance().newAttribute(StyleConstantsPersistence.TYPE,getTypeName(item.getType())));
			// Items are required because the builder rejects a descriptor without them; the loop
			// below asks for a fresh iterator rather than reusing the one checked here.
			if (item.iteratorItems()==null||(!item.iteratorItems().hasNext())){
				throw new SerializeException("Cannot serialize StyleDescriptor which has no items.");
			}
			final AttributeList itemsList = af.newAttributeList();
			for(Iterator it=item.iteratorItems();it.hasNext();){
				StyleDescriptorItem sdi=(StyleDescriptorItem)it.next();
				itemsList.add(af.newAttribute(
						StyleConstantsPersistence.DESCRIPTORITEM,
						new StyleDescriptorItemSerializer(sdi).serialize())
				);
			}
			result.add(af.newAttribute(StyleConstantsPersistence.DESCRIPTORITEMS,itemsList));
			// Attributes are written only when present and non-empty; the builder substitutes an
			// empty set when the entry is missing, so both cases read back alike. The value stored
			// is a clone, not the descriptor's own collection.
			if (item.getAttributes()!=null&&item.getAttributes().size()>0){
				result.add(af.newAttribute(StyleConstantsPersistence.ATTRIBUTES,
						((AttributeCollection)item.getAttributes()).clone()));
			}
		}catch(AttributeException ae){
			throw new SerializeException("Cannot create AttributeSet for "+item.getName()+". An AttributeException was thrown. "+ae.getMessage());
		}catch(ConstraintViolationException cve){
			throw new SerializeException("Cannot create AttributeSet for "+item.getName()+". An ConstraintViolationException was thrown. "+cve.getMessage());
		} catch (CloneNotSupportedException e) {
			throw new SerializeException("Cannot create AttributeSet for "+item.getName()+". An CloneNotSupportedException was thrown. "+e.getMessage());
		}
		return result;
	}
    
	/**
	 * Rejects negative types and types above 8, the length of the format array, then maps the code
	 * to its name by the same index pairing, so 7 yields "CompositeView" and 0 yields "General".
	 */
	public static final String getTypeName( int type)throws SerializeException{
		if( type<0 || type>StyleConstantsPersistence.compositeTypeFormats.length) {
			throw new SerializeException("Unknown type: "+type);
		}
		return FormatUtilities.getIdentifier(
            StyleConstantsPersistence.compositeTypeConstants,
            StyleConstantsPersistence.compositeTypeFormats,
            type);
	}
}
