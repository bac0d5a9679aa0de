/*
 * Turns a GeometryDescriptor into an AttributeList. The list holds the descriptor's name, its type
 * as text, a clone of its attributes when it has any, its coordinate system unless the type is 1,
 * and a nested list with one DescriptorItem entry per item. Each of those entries comes from
 * GeometryDescriptorItemSerializer. The static getTypeName supplies the type text. Failures while
 * creating or cloning attributes surface as SerializeException naming the descriptor.
 */
package com.fensanix.composite.geometry.persistence;

import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryDescriptorItem;
import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.SerializeException;
import com.fensanix.generic.persistence.Serializer;

import java.util.Iterator;

public class GeometryDescriptorSerializer implements Serializer
 {
  private GeometryDescriptor descriptor;

  public GeometryDescriptorSerializer(GeometryDescriptor descriptor)
   {
    this.descriptor=descriptor;
   }

  /**
   * Entries are added in the order Name, Type, optional Attributes, optional coordinate system,
   * then DescriptorItems. DescriptorItems is written even when the descriptor has no items, as an
   * empty list.
   */
  public AttributeList serialize() throws SerializeException
   {
    // A null descriptor is refused before any factory work, since every error message below calls
    // descriptor.getName().
    if(descriptor==null)
      throw new SerializeException("No item to serialize");
    AttributeFactory factory = AttributeFactory.newInstance();
    AttributeList aList = factory.newAttributeList();
    try
     {
      aList.add(factory.newAttribute(
                               "Name",
                               descriptor.getName()));
      // The type is stored as the text from getTypeName, so a code outside the known range stops
      // serialization before any item is written.
      aList.add(factory.newAttribute(
                               "Type",
                               getTypeName(descriptor.getType())));
      // Null and empty collections are both skipped, so the Attributes entry is absent rather than
      // empty. The cast to AttributeCollection is what exposes clone, whose
      // CloneNotSupportedException is handled below.
      if(descriptor.getAttributes()!=null
         && descriptor.getAttributes().size()>0)
       {
        aList.add(factory.newAttribute(
                               "Attributes",
                       ((AttributeCollection)descriptor.getAttributes()).clone()
                                )
                 );
       }
      // lines (type 1) carry no coordinate system
      if(descriptor.getType()!=1)
       {
        aList.add(CoordinateSystemUtilities
                  .toAttribute(descriptor.getCoordinateSystem()));
       }
      AttributeList listItems = factory.newAttributeList();
      // Items are serialized in iterator order, and each result is wrapped as a DescriptorItem
      // attribute inside listItems.
      Iterator iter=descriptor.iteratorItems();
      while(iter.hasNext())
       {
        GeometryDescriptorItem item
                      = (GeometryDescriptorItem)iter.next();
        listItems.add
         (factory.newAttribute(
                               "DescriptorItem",
          new GeometryDescriptorItemSerializer(item).serialize()
                              )
         );
       }
      aList.add(factory.newAttribute(
                              "DescriptorItems",
                              listItems
                               )
               );
     }
    catch(AttributeException e)
     {
      // All three handlers build the same message, differing only in the exception kind, so a
      // caller always sees one exception type whichever step failed.
      throw new SerializeException("Cannot create AttributeSet for "
               + descriptor.getName()
               + ". An AttributeException was thrown. "
               + e.getMessage());
     }
    catch(ConstraintViolationException e)
     {
      throw new SerializeException("Cannot create AttributeSet for "
               + descriptor.getName()
               + ". An ConstraintViolationException was thrown. "
               + e.getMessage());
     }
    catch(CloneNotSupportedException e)
     {
      throw new SerializeException("Cannot create AttributeSet for "
               + descriptor.getName()
               + ". An CloneNotSupportedException was thrown. "
               + e.getMessage());
     }
    return aList;
   }

  /**
   * Maps the descriptor type code 0 to 8 onto the name the builder reads; any other code throws,
   * so serialization never writes an unknown type.
   */
  public static final String getTypeName(int type) throws SerializeException
   {
    switch(type)
     {
      case 0:
        return "Composite";
      case 1:
        return "Compositeline";
      case 2:
        return "Compositegroup";
      case 3:
        return "Compositetable";
      case 4:
        return "Compositeswimlane";
      case 5:
        return "CompositeLabel";
      case 6:
        return "CompositeTableColumn";
      case 7:
        return "CompositeTableRow";
      case 8:
        return "CompositeView";
      default:
        throw new SerializeException("The GeometryDescriptor type "
                     + type + " is unknown.");
     }
   }
 }
