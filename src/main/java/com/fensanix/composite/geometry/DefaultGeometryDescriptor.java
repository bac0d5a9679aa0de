/*
 * Holds one geometry description: a type code, a name, an optional coordinate system, an optional
 * immutable attribute set and a list of GeometryDescriptorItem entries. The constructor runs all
 * argument checks before setting any field. Items are found by name through getItem or walked
 * through iteratorItems. Equality and hash code depend only on the name.
 */
package com.fensanix.composite.geometry;

import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.util.InvalidArgumentException;

import java.util.Iterator;
import java.util.List;

public class DefaultGeometryDescriptor implements GeometryDescriptor
{
  /**
   * May be null only when the type is COMPOSITELINE_DESCRIPTOR; toString then leaves out the scale
   * part.
   */
  private CoordinateSystem coordinateSystem;
  private AttributeSet attributes;
  /**
   * Kept as the caller's list, not copied, so later changes to that list show through getItem and
   * iteratorItems.
   */
  private List items;
  private String name;
  private int type;
  
  public DefaultGeometryDescriptor(int type, String name, CoordinateSystem coordinateSystem, List items)
  {
    // Passes null attributes, which immutableCopy returns unchanged, so getAttributes then returns
    // null.
    this(type, name, coordinateSystem, items, null);
  }
  
  public DefaultGeometryDescriptor(int type, String name, CoordinateSystem coordinateSystem, List items, AttributeSet attributes)
  {
    
    // A null list is rejected, but an empty list passes the element loop below and is accepted.
    if (items == null)
      throw new InvalidArgumentException("It makes no sense to create an "+
        "empty geometry descriptor");
    if (type < 0 || type > DESCRIPTOR_TYPE_MAX)
      throw new InvalidArgumentException("given descriptor type not supported");
    // Each element must be a GeometryDescriptorItem; anything else, including null, fails the
    // instanceof test and throws InvalidArgumentException.
    for (Iterator it = items.iterator(); it.hasNext();)
    {
      Object obj = it.next();
      if (obj instanceof GeometryDescriptorItem)
      {
        if (obj == null)
        {
          throw new InvalidArgumentException("invalid geometryItem in list");
        }
      } else
        throw new InvalidArgumentException("invalid geometryItem in list");
    }
    // Only the line type may lack a coordinate system: type 0 with a null system throws, while
    // type 1 with a null system is accepted.
    if (type != GeometryDescriptor.COMPOSITELINE_DESCRIPTOR && coordinateSystem == null)
      throw new InvalidArgumentException("given coordinates are null.");
    this.type = type;
    this.name = name;
    this.coordinateSystem = coordinateSystem;
    // Runs only after every check, because immutableCopy empties the caller's set; a rejected call
    // leaves that set untouched.
    this.attributes = immutableCopy(attributes);    
    this.items = items;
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
    return type;
  }

  public String getName()
  {
    return name;
  }

  public CoordinateSystem getCoordinateSystem()
  {
    return coordinateSystem;
  }
  
  public AttributeSet getAttributes()
  {
    return attributes;
  }

  /**
   * Linear scan that returns the first item whose name equals itemName, or null when none matches;
   * a null itemName never matches, since equals(null) is false.
   */
  public GeometryDescriptorItem getItem(String itemName)
  {
    GeometryDescriptorItem item;
    for (Iterator it = items.iterator(); it.hasNext();)
    {
      item = (GeometryDescriptorItem)it.next();
      if (item.getName().equals(itemName))
      {
        return item;
      }
    }
    return null;
  }

  public Iterator iteratorItems()
  {
    return items.iterator();
  }

  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append(getName());
    buffer.append(", ");
    // Only types 0, 1 and 2 get a label, so the other accepted codes 3 to 8 print as UNDEFINED.
    switch (type)
    {
      case COMPOSITE_DESCRIPTOR:
        buffer.append("Composite");
      break;
      case COMPOSITELINE_DESCRIPTOR:
        buffer.append("CompositeLine");
      break;
      case COMPOSITEGROUP_DESCRIPTOR:
        buffer.append("CompositeGroup");
      break;
      default:
        buffer.append("UNDEFINED");
    }
    CoordinateSystem coords = getCoordinateSystem();
    if (coords != null)
    {
      buffer.append(", ");
      buffer.append(new StringBuffer().append("ScaleX: min: ").append(
        coords.getScaleMinimum(0)).append(", max: ").
        append(coords.getScaleMaximum(0)).toString());
      buffer.append(new StringBuffer().append("ScaleY: min: ").append(
        coords.getScaleMinimum(1)).append(", max: ").
        append(coords.getScaleMaximum(1)).toString());
    }
    return buffer.toString();
  }
  
  public boolean equals(Object o)
  {
    if (o instanceof GeometryDescriptor)
    {
      GeometryDescriptor desc = (GeometryDescriptor)o;
      // Names alone decide equality, so descriptors of different types with the same name are
      // equal; a null name on the other descriptor throws NullPointerException.
      return desc.getName().equals(getName());
    }
    return false;
  }

  public int hashCode()
  {
    // Hashes the name alone, with 0 for a null name, so equal descriptors get equal hash codes.
    return name == null ? 0 : name.hashCode();
  }
}
