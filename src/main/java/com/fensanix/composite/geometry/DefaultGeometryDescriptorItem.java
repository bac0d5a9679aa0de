/*
 * Links a named entry of a geometry descriptor to a shared geometry item and gives that entry its
 * own coordinates. The item is held only by its name, itemName, which getType and getItem look up
 * in GeometryItemPool on every call, so the pool must hold it by the time they run. Coordinates
 * are required, attributes are copied into an immutable set, and hints are stored as given.
 */
package com.fensanix.composite.geometry;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.generic.util.InvalidArgumentException;

import java.util.Iterator;

public class DefaultGeometryDescriptorItem implements GeometryDescriptorItem
{
  private String name;
  /**
   * Key into GeometryItemPool; the name field above is this entry's own identifier, which the
   * descriptor's getItem matches against.
   */
  private String itemName;
  private GeometryItemCoordinates coordinates;
  private AttributeSet attributes;
  /**
   * Kept as the caller's set without copying, unlike attributes, so later changes to that set show
   * through getHints.
   */
  private AttributeSet hints;
  
  public DefaultGeometryDescriptorItem(String name, String itemName, GeometryItemCoordinates coordinates,
    AttributeSet attributes)
  {
    this(name, itemName, coordinates, attributes, null);  
  }

  public DefaultGeometryDescriptorItem(String name, String itemName, GeometryItemCoordinates coordinates,
    AttributeSet attributes, AttributeSet hints)
  {
    // Blank names are rejected as well: "  " trims to length zero and throws, although the message
    // mentions only null.
    if (name == null || name.trim().length() == 0)
    {
      throw new InvalidArgumentException("The name parameter must not be null");
    }
    this.name = name;
    // Only null is checked here, so an empty item name is accepted.
    if (itemName == null)
    {
      throw new InvalidArgumentException("The itemname parameter must not be null");
    }
    this.itemName = itemName;
    if (coordinates == null)
    {
      throw new InvalidArgumentException("The coordinates parameter must not be null");
    }
    this.coordinates = coordinates;
    // Comes after all checks, so a rejected call leaves the caller's attribute set unemptied.
    this.attributes = immutableCopy(attributes);
    this.hints = hints;
  }
  
  // copies the attributes into an immutable set; the given set is emptied
  private final AttributeSet immutableCopy(AttributeSet attrs)
  {
    if(attrs==null)
      return attrs;
    AttributeFactory f = AttributeFactory.newInstance();
    AttributeSet s = f.newAttributeSet();
    Attribute a;
    Iterator it = attrs.iterator();
    while(it.hasNext())
    {
      a = (Attribute)(it.next());
      it.remove();
      a = f.immutableAttribute(a);
      try
      {
        s.add(a);
      } catch (IllegalAttributeException e)
      {
        //dead code: since s was newly created there cannot be attributes
        //out of scope in it
      } catch (ConstraintViolationException e)
      {
        //dead code: since s had no constraints
      }
    }    
    return f.immutableAttributeSet(s);
  }
  
  public int getType()
  {
    // Looked up on every call rather than cached, so the result follows the pool's current entry
    // for itemName; a missing entry throws DynamicException.
    GeometryItem item = GeometryItemPool.get(itemName);
    if (item == null)
    {
      throw new DynamicException(new StringBuffer().
                                     append("the GeometryItem[").append(itemName).
                                     append("] referenced by this GeometryDescriptorItem").
                                     append(" is not part of the GeometryItemPool").toString());
    }
    return item.getType();
  }

  public String getName()
  {
    return name;
  }
  
  public String getItemName()
  {
    return itemName;
  }
  
  public GeometryItem getItem()
  {
    GeometryItem item = GeometryItemPool.get(itemName);
    if (item == null)
    {
      throw new DynamicException(new StringBuffer().
                                     append("the GeometryItem[").append(itemName).
                                     append("] referenced by this GeometryDescriptorItem").
                                     append(" is not part of the GeometryItemPool").toString());
    }
    return item;
  }

  public GeometryItemCoordinates getCoordinates()
  {
    return coordinates;
  }

  public AttributeSet getAttributes()
  {
    return attributes;
  }

  public boolean hasHints()
  {
    // False for both a null set and an empty one, so callers can test this before reading
    // getHints.
    return hints != null && hints.size() > 0;
  }
  
  public AttributeSet getHints()
  {
    return hints;
  }
  
  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("GeometryDescriptorItem:\n");
      buffer.append(" name: ");
      buffer.append(getName());
      buffer.append(", type: ");
      // getType goes through the pool lookup, so printing an entry whose item is not in the pool
      // throws DynamicException.
      buffer.append(getType());
    buffer.append("\n ");
    buffer.append(getCoordinates());
    buffer.append("\n ");
    buffer.append(getAttributes());
    return buffer.toString();
  }
}
