/*
 * Turns a style item into an attribute list holding a Name entry, a Type entry and, when the item
 * has attributes, an Attributes entry with a filtered copy of them. serialize drives the work and
 * calls getTypeName and copyAttributes. Failures inside the attribute library are wrapped as
 * SerializeException. Attributes that are not supported abort the whole call.
 */
package com.fensanix.composite.style.persistence;

import com.fensanix.composite.style.StyleItem;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.SerializeException;
import com.fensanix.generic.persistence.Serializer;
import com.fensanix.graphics.Format;
import com.fensanix.graphics.FormatUtilities;

import java.util.Iterator;

/**
 * Serializes a StyleItem to an AttributeList
 */
public class StyleItemSerializer implements Serializer
{
	/**
	 * The item read by serialize; it may be null here, and serialize rejects that case before
	 * reading anything from it.
	 */
	private StyleItem item;

  /**
	 * @param item the style item to serialize
	 */
	public StyleItemSerializer(StyleItem item)
	{
		this.item = item;
	}

	/**
   * Serializes the style item into a new AttributeList. 
   * @return the AttributesList
   * @throws SerializeException if an error occurres during serialization.
   */
  public AttributeList serialize() throws SerializeException
  {
    if (item == null) {
    	throw new SerializeException("No item to serialize.");
    }
    AttributeFactory af = AttributeFactory.newInstance();
    AttributeList output = af.newAttributeList();
    try {
    	// add name
			Attribute attrName = af.newAttribute("Name", item.getName());
			output.add(attrName);
			// add type
			String type = getTypeName(item.getType());
			Attribute attrType = af.newAttribute("Type", type);
			output.add(attrType);
			// add attributes
			AttributeSet styleAttrs = item.getAttributes();
			AttributeSet output2 = af.newAttributeSet();
			// The Attributes entry is added only for a non-empty set, so an item with null or no
			// attributes yields a list holding just Name and Type.
			if (
					styleAttrs != null && 
					styleAttrs.size() > 0) {
				// copyAttributes throws SerializeException for an unsupported attribute; it
				// propagates unwrapped and no partial list is returned.
				copyAttributes(styleAttrs, output2);
				Attribute attrAttrs = af.newAttribute("Attributes", output2);
				output.add(attrAttrs);
			}
    } catch (AttributeException e) {
      // The three library exceptions are rethrown as SerializeException carrying only the item
      // name and the original message.
      throw new SerializeException(
        "Cannot create AttributeSet for " + item.getName() + 
    	  ". An AttributeException was thrown. " + e.getMessage());
    } catch (CloneNotSupportedException e) {
      throw new SerializeException(
        "Cannot create AttributeSet for " + item.getName() + 
        ". An CloneNotSupportedException was thrown. " + e.getMessage());
    } catch (ConstraintViolationException e) {
      throw new SerializeException(
        "Cannot create AttributeSet for " + item.getName() + 
        ". An ConstraintViolationException was thrown. " + e.getMessage());
    }
    return output;
  }
  
  /**
	 * Copies the supported attributes of source into target.
	 * @param source the style attributes to copy
	 * @param target the set receiving the copies
	 */
	private void copyAttributes(
		AttributeSet source, AttributeSet target)
		throws 
			AttributeException, 
			SerializeException, 
			ConstraintViolationException,
      CloneNotSupportedException
  {
		AttributeFactory af = AttributeFactory.newInstance();
    for (Iterator i = 
           source.iterator();
		  i.hasNext();) {
			// Each source attribute takes one of three routes. A Format value is converted to an
			// AttributeSet under the same name. An AttributeSet value is cloned only for the six
			// named style parts. Any other value is cloned only for the four named text and
			// descriptor attributes, and anything else throws and stops the copy.
			Attribute a = (Attribute)i.next();
			Object value = a.getValue();
			if (value instanceof Format) {
			  Format f = (Format)value;
			  AttributeSet oo = FormatUtilities.getAttributeSetFromFormat(f);
        target.add(af.newAttribute(a.getName(), oo)); 
			}
			else if (value instanceof AttributeSet) {
				String name = a.getName();
				if (!name.equals("Border") &&
					  !name.equals("Fill") &&
					  !name.equals("Font") &&
					  !name.equals("Stroke") &&
            !name.equals("MarkerBegin") &&
            !name.equals("MarkerEnd")) {
					throw new SerializeException("The attribute" + a + " is not supported");
				}
        target.add((Attribute)a.clone());
			}
			else if(
			    a.getName().equals("StyleDescriptorName") || 
			    a.getName().equals("Text") || 
			    a.getName().equals("VerticalAlignment") || 
			    a.getName().equals("HorizontalAlignment")) {
			  target.add((Attribute)a.clone());
			}
			else {
				throw new SerializeException(
					"The attribute name/value: " + 
					"[" + a.getName() + ", " + value + "] is not supported."); 
			}
		}
	}

  /**
   * Rejects negative types and those greater than the format table length, then passes the
   * constant table, the format table and the type to FormatUtilities.getIdentifier.
   */
  public static final String getTypeName(int type)
  	throws SerializeException
  {
    if (type < 0 ||
    	 type > StyleConstantsPersistence.itemTypeFormats.length) {
      throw new SerializeException("Unknown type: " + type);
    }
    String name = FormatUtilities.getIdentifier(
        StyleConstantsPersistence.itemTypeConstants, StyleConstantsPersistence.itemTypeFormats, type);
    return name;
  }
}
