/*
 * Writes a GeometryItem as an AttributeList holding its Name, its Type, and a clone of its
 * attributes when it has any. The Type is the text GeometryService gives for the item's id. These
 * are the entries GeometryItemBuilder reads back. Failures while creating or cloning attributes
 * are rethrown as SerializeException carrying the item's name.
 */
package com.fensanix.composite.geometry.persistence;

import com.fensanix.composite.geometry.GeometryItem;
import com.fensanix.composite.geometry.GeometryService;
import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.SerializeException;
import com.fensanix.generic.persistence.Serializer;

public class GeometryItemSerializer implements Serializer
 {
  private GeometryItem item;

  public GeometryItemSerializer(GeometryItem item)
   {
    this.item=item;
   }

  /**
   * A null item is refused first, since every error message below calls item.getName().
   */
  public AttributeList serialize() throws SerializeException
   {
    if(item==null)
      throw new SerializeException("No item to serialize");
    AttributeFactory factory = AttributeFactory.newInstance();
    AttributeList aList = factory.newAttributeList();
    try
     {
      aList.add(AttributeFactory.newInstance().newAttribute("Name",item.getName()));
      // The type passes through getTypeName, so an id with no registered name stops serialization
      // before Attributes is added.
      aList.add(AttributeFactory.newInstance().newAttribute("Type",getTypeName(item.getType())));
      // Like the descriptor serializer, a clone is added, since the builder empties the set it reads.
      if(item.getAttributes()!=null && item.getAttributes().size()>0)
        aList.add(AttributeFactory.newInstance().newAttribute("Attributes",((AttributeCollection)item.getAttributes()).clone()));
     }
    catch(AttributeException e)
     {
      throw new SerializeException("Cannot create AttributeSet for "
                                   + item.getName() + ". An AttributeException was thrown. "
                                   + e.getMessage());
     }
    catch(ConstraintViolationException e)
     {
      throw new SerializeException("Cannot create AttributeSet for "
                                   + item.getName() + ". An ConstraintViolationException was thrown. "
                                   + e.getMessage());
     }
    catch(CloneNotSupportedException e)
     {
      throw new SerializeException("Cannot create AttributeSet for "
                                   + item.getName() + ". An CloneNotSupportedException was thrown. "
                                   + e.getMessage());
     }
    return aList;
   }

  /**
   * Unlike the descriptor serializer's fixed switch, names come from GeometryService at run time.
   * A null lookup becomes a SerializeException, so no entry is written without a type text.
   */
  public static final String getTypeName(int id) throws SerializeException
   {
    String name = GeometryService.getItemName(id);
    if(name==null)
      throw new SerializeException("GeometryItem type "
                                   + id + " is undefined");
    return name;
   }
 }
