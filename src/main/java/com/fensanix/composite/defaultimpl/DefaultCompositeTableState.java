/*
 * Captures a DefaultCompositeTable's state once, at construction. The snapshot holds the location,
 * size, minimum size, event mask, a map from each primitive to its state, the coordinate ranges
 * and the fold settings. It also holds the states of the fold-state button and folded
 * representation when present, and a map from each cell composite to its state. The getters then
 * return the stored values without reading the table again.
 */
package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeIterator;
import com.fensanix.composite.CompositeState;
import com.fensanix.composite.CompositeTable;
import com.fensanix.composite.CompositeTableState;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.Size;

import java.util.HashMap;
import java.util.Map;

class DefaultCompositeTableState extends DefaultCompositeState
                                 implements CompositeTableState {

   private double minX, maxX, minY, maxY;

   private boolean foldable;
   private int      foldState;
   private Size     foldStateSize;
   private CompositeState foldStateButtonState;
   private CompositeState foldedRepresentationState;

   private Map childStateMap;

   /**
    * The argument is cast, so any CompositeTable other than a DefaultCompositeTable throws
    * ClassCastException. size comes from getFoldStateSize(2) and foldStateSize from
    * getFoldStateSize(1). When the fold-state button or folded representation is missing, its
    * state stays null.
    */
   DefaultCompositeTableState(CompositeTable tbl) {
      DefaultCompositeTable table = (DefaultCompositeTable) tbl;
      location      = table.getLocation();
      size          = table.getFoldStateSize(2);
      minimumsize   = table.getMinimumSize();
      eventmask     = table.getEventMask();

      primitive_states   = new HashMap();
      PrimitiveIterator i = table.getPrimitiveIterator();
      while(i.hasNext()) {
         Primitive p = i.next();
         primitive_states.put(p, p.getState());
      }

      CoordinateSystem sys = table.getCoordinateSystem();
      minX = sys.getScaleMinimum(0);
      maxX = sys.getScaleMaximum(0);
      minY = sys.getScaleMinimum(1);
      maxY = sys.getScaleMaximum(1);

      foldable = table.isFoldable();
      foldState = table.getFoldState();
      foldStateSize = table.getFoldStateSize(1);

      if(table.foldstatebutton != null) {
         foldStateButtonState = table.foldstatebutton.getState();
      }
      if(table.foldedrepresentation != null) {
         foldedRepresentationState = table.foldedrepresentation.getState();
      }

      childStateMap = new HashMap();
      CompositeIterator cells = table.getCellComposites();
      while(cells.hasNext()) {
         Composite c = cells.next();
         childStateMap.put(c, c.getState());
      }
   }

   /**
    * The order is minX, maxX, minY, maxY: axis 0 first, then axis 1.
    */
   public double[] getCoordinateSystemValues() {
      return new double[] { minX, maxX, minY, maxY };
   }

   public boolean isFoldable() {
      return foldable;
   }

   public int getFoldState() {
      return foldState;
   }

   /**
    * Each call returns a new Size built from the stored one, whereas getChildStateMap returns the
    * stored map itself.
    */
   public Size getFoldStateSize() {
      return new Size(foldStateSize);
   }

   public CompositeState getFoldStateButtonState() {
      return foldStateButtonState;
   }

   public CompositeState getFoldedRepresentationState() {
      return foldedRepresentationState;
   }

   public Map getChildStateMap() {
      return childStateMap;
   }
}
