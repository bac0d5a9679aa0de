package com.fensanix.composite.geometry;

import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graphics.Boundary;

import java.util.StringTokenizer;

public class GeometryUtilities {
  
  private GeometryUtilities() { }
  
  /**
   * computes the bounding box of a given coordinte system
   * @param system the coordinate system
   * @return the boundary associated with the given system cs
   */
  public static final Boundary computeBoundingBoxFromCoordinateSystem(CoordinateSystem system ) {
    // The box always starts at 0,0; the scale ranges of dimension 0 and 1 are rounded to the
    // nearest int for width and height.
    return new Boundary(0, 0, (int)Math.round(system.getScaleRange(0)), (int)Math.round(system.getScaleRange(1)));
  }
  
  /**
   * getting the name of the given geometry descriptor type
   * @param type the id of the geometry descriptor type
   * @return the name of the type
   */
  public static final String toStringGeometryDescriptorType(int type){
    
    // These ids match the descriptor type cases in GeometryService.createElementFromItem: 0
    // composite, 2 group, 5 label.
    switch(type){
      case 0:
        return "COMPOSITE_DESCRIPTOR";
      case 1:
        return "COMPOSITELINE_DESCRIPTOR";
      case 2:
        return "COMPOSITEGROUP_DESCRIPTOR";
      case 3:
        return "COMPOSITETABLE_DESCRIPTOR";
      case 4:
        return "COMPOSITESWIMLANE_DESCRIPTOR";
      case 5:
        return "COMPOSITELABEL_DESCRIPTOR";
      case 6:
        return "COMPOSITETABLE_COLUMN_DESCRIPTOR";
      case 7:
        return "COMPOSITETABLE_ROW_DESCRIPTOR";
      case 8:
        return "COMPOSITEVIEW_DESCRIPTOR";
      default:
        throw new InvalidArgumentException("unkown type id (" + type + ")");
    }
  }
  
  /**
   * Splits the list on any of the separator characters and trims each token; empty tokens are
   * skipped, so "a,,b" gives two entries.
   */
  public static final String[] getStrings(String list, String separator) {
    String[] result = null;
    if ((list != null) && (separator != null)) {
      StringTokenizer tok = new StringTokenizer(list, separator);
      result = new String[tok.countTokens()];
      int count = 0;
      while (tok.hasMoreTokens()) {
        result[count++] = tok.nextToken().trim();  
      }
    } else {
      // Either argument being null throws instead of returning null.
      throw new InvalidArgumentException("Argument may not be null.");
    }
    return result;
  }
  
}
