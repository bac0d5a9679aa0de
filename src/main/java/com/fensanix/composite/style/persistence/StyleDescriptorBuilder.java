/*
 * Turns a persisted attribute list back into a DefaultStyleDescriptor. build reads Name, Type,
 * DescriptorItems and an optional Attributes entry, and converts the type string to its numeric
 * code through the composite type tables. getItems passes each DescriptorItem entry to a
 * StyleDescriptorItemBuilder and fails unless at least one item results. The layout read here is
 * the one StyleDescriptorSerializer writes.
 */
package com.fensanix.composite.style.persistence;

import com.fensanix.composite.style.DefaultStyleDescriptor;
import com.fensanix.composite.style.StyleDescriptorItem;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.persistence.BuilderUtilities;
import com.fensanix.graphics.FormatUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * StyleDescriptorBuilder
 */
public class StyleDescriptorBuilder implements Builder {
	/**
	 * @see Builder#build(AttributeList)
	 */
	public Object build(AttributeList attributes) throws BuildException {
		if (attributes == null || attributes.size() == 0) {
			throw new BuildException("Cannot build from null- or empty AttributeList.");
		}
		// first step: retrieve and check the values
		final String name= (String)BuilderUtilities.getAttributeValue(attributes,
				StyleConstantsPersistence.NAME, String.class);
		// The type is stored as a name such as "Compositeline" and must become its numeric code
		// before the descriptor can be built.
		final int type= getType((String)BuilderUtilities.getAttributeValue(attributes,
				StyleConstantsPersistence.TYPE, String.class));
		final AttributeList _items =(AttributeList)BuilderUtilities.getAttributeValue(attributes,
				StyleConstantsPersistence.DESCRIPTORITEMS, AttributeList.class);
		final List /*<StyleDescriptorItem>*/ items =getItems(_items);
		// Attributes is optional; when absent an empty set is created, so the descriptor is always
		// given a non-null set.
		AttributeSet _as=(AttributeSet)BuilderUtilities.getAttributeValueMayBeNull(attributes,
				StyleConstantsPersistence.ATTRIBUTES, AttributeSet.class);
		if (_as==null){
			_as=AttributeFactory.newInstance().newAttributeSet();
		}
		// second step: create descriptor
		DefaultStyleDescriptor result=new DefaultStyleDescriptor(type,name,items,_as);
		return result;
	}

	/**
	 * Calculates the composite descriptor <code>type</code> from its
	 * <code>String</code> representation as read from the persisted 
	 * format.
	 * @param type  persisted descriptor type
	 * @return int  the converted descriptor type
	 * @throws BuildException if type value cannot be converted
	 */
    protected int getType(String type) throws BuildException {
        // A null or empty type is rejected with the offending value in the message, before any
        // table lookup.
        if (type==null || type.length() == 0) {
            throw new BuildException("The type \"" 
                + type + "\" cannot be found."); 
        }        
        // The two arrays pair by index: "Compositeline" sits at index 3 of compositeTypeConstants,
        // so it is paired with 2 at index 3 of compositeTypeFormats.
        return FormatUtilities.getIdentifier(
            StyleConstantsPersistence.compositeTypeConstants, 
            StyleConstantsPersistence.compositeTypeFormats, 
            type);
    }
		
	protected List /*<StyleDescriptorItem>*/ getItems(AttributeList leaf)
			throws BuildException, StyleItemNotFoundException{
		// StyleItemNotFoundException is a BuildException, so it fits the declared throws while
		// still marking a descriptor without items.
		if (leaf==null||leaf.size()==0){
			throw new StyleItemNotFoundException("Style Item list must not be null.");
			}
		final StyleDescriptorItemBuilder builder= new StyleDescriptorItemBuilder();
		List /*<StyleDescriptorItem>*/ result=new ArrayList /*<StyleDescriptorItem>*/();
		// Only entries named DescriptorItem are visited; other entries in the list are skipped.
		for (final Iterator entries= leaf.get(StyleConstantsPersistence.DESCRIPTORITEM); entries.hasNext();){
			Attribute entry= (Attribute) entries.next();
			Object o=entry.getValue();
			// Entries may arrive as an AttributeSet, but the item builder takes an AttributeList,
			// so sets are copied into a list first; any other value is cast straight to
			// AttributeList.
			if (o instanceof AttributeSet){
				try{
					o=toAttributeList((AttributeSet)o);
				}catch(IllegalAttributeException iae){
					throw new BuildException("Cannot convert the Set to a List. "+iae.getMessage() );
				}catch(ConstraintViolationException cve){
					throw new BuildException("Cannot convert the Set to a List. "+cve.getMessage() );
				}
			}
			result.add((StyleDescriptorItem)builder.build((AttributeList)o));
		}
		// Covers a list that held entries but none named DescriptorItem.
		if (result.size()==0){
			throw new StyleItemNotFoundException("There were no items found.");
		}
		return result;
	}

	/**
	 * Copies each attribute of the set into a new list in the set's iteration order; the set
	 * itself is left unchanged.
	 */
	private AttributeList toAttributeList(AttributeSet as)throws IllegalAttributeException, ConstraintViolationException {
		AttributeList al=AttributeFactory.newInstance().newAttributeList();
		for (Iterator iterator = as.iterator(); iterator.hasNext();) {
			Attribute attribute = (Attribute) iterator.next();
			al.add(attribute);
		}
		return al;
	}
}
