/*
 * Rebuilds a DefaultGeometryItem from an AttributeList that uses the Name, Type and Attributes
 * entries GeometryItemSerializer writes. build checks the list, reads the name and turns the type
 * text into an id through getType. It then fetches the attribute set and passes all three values
 * to the item's constructor.
 */
package com.fensanix.composite.geometry.persistence;

import com.fensanix.composite.geometry.DefaultGeometryItem;
import com.fensanix.composite.geometry.GeometryService;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.persistence.BuilderUtilities;
import com.fensanix.generic.util.InvalidArgumentException;

public class GeometryItemBuilder implements Builder
 {

  public Object build(AttributeList attributeList) throws BuildException
   {
    if(attributeList==null || attributeList.size()==0)
      throw new BuildException("Cannot build from null- or empty AttributeList.");
    String[] attNames = new String[]
     {
      "Name",
      "Type",
      "Attributes"
     };
    BuilderUtilities.assertContainsMax(attributeList, attNames, 1  );
    String name = (String)BuilderUtilities
    .getAttributeValue(attributeList, "Name", String.class);
    // -1 only satisfies definite assignment; any path that skips the assignment inside the try
    // throws.
    int iType = -1;
    try
     {
      String type = (String)BuilderUtilities
      .getAttributeValue(attributeList, "Type", String.class);
      iType = getType(type);
     }
    catch(InvalidArgumentException e)
     {
      throw new BuildException("Cannot retrieve type value from given "
                             + "attributeList. InvalidArgumentException occurred : "
                             + e.getMessage());
     }
    // Unlike the Name and Type lookups, this one passes an extra false flag. Whatever set results
    // is handed unchanged to DefaultGeometryItem.
    AttributeSet attr = (AttributeSet)BuilderUtilities
               .getAttributeValue(
                                  attributeList,
                                  "Attributes",
                                  AttributeSet.class,
                                  false
                                  );
    DefaultGeometryItem geometryItem
                            = new DefaultGeometryItem(iType, name, attr);
    return geometryItem;
   }

  int getType(String type)
   {
    if(type==null || type.length()==0)
      throw new InvalidArgumentException("Argument may not be null.");
    // Lowercasing first makes the lookup ignore case, so "Compositeline" and "compositeline" give
    // the same id.
    return GeometryService.getItemID(type.toLowerCase());
   }

 }
