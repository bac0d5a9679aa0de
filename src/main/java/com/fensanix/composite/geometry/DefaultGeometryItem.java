package com.fensanix.composite.geometry;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.constraint.ConstraintViolationException;

import java.util.Iterator;

/**
 * Named geometry item with a type and an optional immutable copy of its attributes.
 */
public class DefaultGeometryItem implements GeometryItem
{

  private AttributeSet attributes;
  
  private String name;
  private int type;
  
  /**
   * Type and name are not checked, and the given attribute set is emptied by the copy.
   */
  public DefaultGeometryItem(int type, String name, AttributeSet attributes)
  {
    this.type = type;
    this.name = name;
    this.attributes = immutableCopy(attributes);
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

  public AttributeSet getAttributes()
  {
    return attributes;
  }
  
  /**
   * Equality compares names only, and a null name on the other item throws; hashCode is
   * derived from the name to match.
   */
  public boolean equals(Object o)
  {
    if (o instanceof GeometryItem)
    {
      GeometryItem item = (GeometryItem)o;
      return item.getName().equals(getName());
    }
    return false;
  }

  public int hashCode()
  {
    return getName() == null ? 0 : getName().hashCode();
  }
}
