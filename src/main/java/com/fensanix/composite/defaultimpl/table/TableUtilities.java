/*
 * Static helpers for composite tables. They map a point to 1-based grid coordinates through the
 * table's cell bounds. They also build a label on a fixed 0–400 linear coordinate system and shift
 * Integer map keys. Finally they translate cell resize and selection modes between numeric codes
 * and display names.
 */
package com.fensanix.composite.defaultimpl.table;

import com.fensanix.composite.CompositeLabel;
import com.fensanix.composite.CompositeTable;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemParseException;
import com.fensanix.composite.coordinate.CoordinateSystemPool;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.coordinate.ScaleUtilities;
import com.fensanix.composite.defaultimpl.DefaultCompositeFactory;
import com.fensanix.generic.util.ArrayListInt;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graphics.Boundary;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * TableUtilities is a collection of useful functions for
 * composite tables.
 */
public class TableUtilities {

  private TableUtilities() {
  }

  /**
   * returns the grid coordinates of a table point.
   * The coordinates are 1-based.
   */
  public static int[] getGridCoordinates(CompositeTable table, int x, int y) {
    // A slot left at 0 means the coordinate was not positive or fell in no column or row.
    CompositeTableModel model = table.getModel();
    int[] coords = new int[2];
    if (x > 0) {
      for (int i=1; i<=model.getColumnCount(); i++) {
        // Columns are located through their cell in row 0 and rows through column 0. Both bounds
        // are inclusive, so a point on a shared edge goes to the lower index, because the loop
        // stops at the first hit.
        Boundary col = table.getCellBounds(i, 0);
        if (x >= col.left && x <= col.right) {
          coords[0] = i;
          break;
        }
      }
    }
    if (y > 0) {
      for (int i=1; i<=model.getRowCount(); i++) {
        Boundary row = table.getCellBounds(0, i);
        if (y >= row.top && y <= row.bottom) {
          coords[1] = i;
          break;
        }
      }
    }

    return coords;
  }

  public static final int[] getGridCoordinates(CompositeTable table, 
    double[] p) {
    if (p == null || p.length != 2) {
      throw new InvalidArgumentException("illegal coordinate argument.");
    }
    // Rounds by adding 0.5 and truncating: 74.5 becomes 75. A value such as -0.7 truncates to 0,
    // which the x > 0 test then rejects.
    return getGridCoordinates(table, (int) (p[0] + 0.5), (int) (p[1] + 0.5));
  }

  public static final CompositeLabel createLabel() {
    CoordinateSystem sys = null;
    try { 
      String coordsDesc = CoordinateSystemUtilities.getCanonicalDescription(
        ScaleUtilities.getCanonicalDescription("Lin", 0.0, 400.0),
        ScaleUtilities.getCanonicalDescription("Lin", 0.0, 400.0));
      sys = CoordinateSystemPool.parse(coordsDesc);
    } catch (CoordinateSystemParseException e) {
      // A parse failure yields null rather than an exception, so callers must check the result.
      return (null);
    }
    
    DefaultCompositeFactory factory = new DefaultCompositeFactory();
    return factory.newCompositeLabel(sys);
  }

  public static final boolean increaseHashMapKeys(Map map, int start, int val) {

    boolean added = false;
    // Shifted entries are gathered in tmpMap first, because changing map while iterating its
    // keySet would fail.
    HashMap tmpMap = new HashMap();
    ArrayListInt tmpKeys = new ArrayListInt();
    Iterator keyIter = map.keySet().iterator();
    Integer key = null;
    while (keyIter.hasNext()) {
      key = (Integer) keyIter.next();
      if (key.intValue() >= start) {
        tmpMap.put(new Integer(key.intValue() + val), map.get(key));
        tmpKeys.add(key);
        added = true;
      }
    }
    if (added) {
     // All old keys are removed before putAll, so a key written by the shift is never removed
     // afterwards. E.g. keys {1, 3, 4}, start 3, val 1: 3→4 and 4→5 give {1, 4, 5} with the right
     // values.
     for (int i=0; i<tmpKeys.size(); i++) {
      key = new Integer(tmpKeys.get(i));
      map.remove(key);
     }
     map.putAll(tmpMap);
    }

    return added;
  }
  
  public static void setCellSelectionMode(CompositeTable table, String mode) {
    // 1: all cells, 2: no empty cells
    if (mode.equals("All")) {
      table.setCellSelectionMode(1);
    } else {
      table.setCellSelectionMode(2);
    }
  }

  public static String getCellResizeModeName(CompositeTable table) {
    switch(table.getCellResizeMode()) {
      case 2 :
        return "Proportionally";
      case 1 :
        return "Last Cell";
      case 0 :
        return "Next Cell";
      case 3 :
        return "Whole Table";
      // Unknown codes are shown as "Whole Table", the same name as code 3.
      default :
        return "Whole Table";
    }
  }

  public static void setCellResizeMode(CompositeTable table, String mode) {
    // An unrecognised name leaves the mode unchanged, unlike setCellSelectionMode, which falls
    // back to mode 2.
    if (mode.equals("Proportionally")) {
      table.setCellResizeMode(2);
    } else if (mode.equals("Last Cell")) {
      table.setCellResizeMode(1);
    } else if (mode.equals("Next Cell")) {
      table.setCellResizeMode(0);
    } else if (mode.equals("Whole Table")) {
      table.setCellResizeMode(3);
    }
  }
  
  public static String getCellSelectionModeName(CompositeTable table) {
    if (table.getCellSelectionMode() == 1) {
      return "All";
    } else {
      return "No empty cells";
    }
  }
}
