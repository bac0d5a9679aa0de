/*
 * Supplies the Default* implementations behind the abstract CompositeFactory. Most methods pass
 * their arguments straight to the matching constructor of a class in this package and return the
 * new object. The overloads follow those constructors: empty objects in a coordinate system,
 * objects built from another instance, from a geometry descriptor, or from table data.
 */
package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLabel;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeNavigator;
import com.fensanix.composite.CompositeSwimLane;
import com.fensanix.composite.CompositeSwimLanePool;
import com.fensanix.composite.CompositeTable;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.defaultimpl.table.CompositeTableException;
import com.fensanix.composite.defaultimpl.table.CompositeTableModel;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.graphics.primitive2D.Line2D;
import com.fensanix.graphics.primitive2D.Polyline2D;

import java.util.List;

public class DefaultCompositeFactory extends CompositeFactory {
  
  public CompositeView newCompositeView() {
    return new DefaultCompositeView();
  }
  
  /**
   * The clip list is handed to the view constructor as given.
   */
  public CompositeView newCompositeView(List baseCompositeClipList) {
    return new DefaultCompositeView(baseCompositeClipList);
  }
  
  /**
   * Builds a view from an existing one; what is taken over from o is decided by
   * DefaultCompositeView.
   */
  public CompositeView newCompositeView(CompositeView o) {
    return new DefaultCompositeView(o);
  }
  
  /**
   * The navigator is the only product built with no arguments.
   */
  public CompositeNavigator newNavigator() {
  	return new DefaultNavigator();
  }
  
  public CompositeLine newCompositeLine() {
    return new DefaultCompositeLine();
  }
  
  public CompositeLine newCompositeLine(Line2D line2D) {
    return new DefaultCompositeLine(line2D);
  }

  public CompositeLine newCompositeLine(Polyline2D polyline2D) {
    return new DefaultCompositeLine(polyline2D);
  }
  
  public Composite newComposite(CoordinateSystem coordinateSystem) {
    return new DefaultComposite(coordinateSystem);
  }
  
  public Composite newComposite(Composite composite) {
    return new DefaultComposite(composite);
  }
  
  /**
   * Any GeometryNotSupportedException from the DefaultComposite constructor reaches the caller;
   * the group and swim-lane descriptor overloads behave the same way.
   */
  public Composite newComposite(GeometryDescriptor geometryDescriptor) 
      throws GeometryNotSupportedException {
    return new DefaultComposite(geometryDescriptor);
  }
  
  public CompositeGroup newCompositeGroup(CoordinateSystem coordinateSystem) {
  	return new DefaultCompositeGroup(coordinateSystem);
  }

  public CompositeGroup newCompositeGroup(CoordinateSystem coordinateSystem,
																					CoordinateSystem descendantsCoordinateSystem) {
  	return null;
	}

  public CompositeGroup newCompositeGroup(GeometryDescriptor geometryDescriptor)
      throws GeometryNotSupportedException {
    return new DefaultCompositeGroup(geometryDescriptor);
  }
  
  public CompositeGroup newCompositeGroup(CompositeGroup ci) {
    return new DefaultCompositeGroup(ci);
  }
  
  public CompositeSwimLane newCompositeSwimLane(CoordinateSystem coordinateSystem) {
  	return new DefaultCompositeSwimLane(coordinateSystem);
  }
  
  public CompositeSwimLane newCompositeSwimLane(GeometryDescriptor geometryDescriptor)
      throws GeometryNotSupportedException {
	  return new DefaultCompositeSwimLane(geometryDescriptor);
	}
  
  public CompositeSwimLanePool newCompositeSwimLanePool(CoordinateSystem coordinateSystem) {
  	return new DefaultCompositeSwimLanePool(coordinateSystem);
  }
  
  public CompositeTable newCompositeTable(CoordinateSystem coordinateSystem) {
    return new DefaultCompositeTable(coordinateSystem);
  }
  
  /**
   * The constructor receives numberOfColumns before numberOfRows, the reverse of this method's
   * parameter order, so a change to either signature must keep the two counts matched.
   */
  public CompositeTable newCompositeTable(CoordinateSystem coordinateSystem,
  		                                    int numberOfRows,
  		                                    int numberOfColumns) {
    return new DefaultCompositeTable(coordinateSystem,numberOfColumns,numberOfRows);
  }
  
  /**
   * The header and cell arrays are passed through unchecked; any rules on their length or content
   * belong to DefaultCompositeTable.
   */
  public CompositeTable newCompositeTable(CoordinateSystem coordinateSystem,
																					Object[] nestedCompositeHeaders,
																					Object[] nestedCompositeCells) {
    return new DefaultCompositeTable(coordinateSystem,nestedCompositeHeaders,
    		nestedCompositeCells);
	}
  
  /**
   * A CompositeTableException raised while building the table from the model reaches the caller.
   */
  public CompositeTable newCompositeTable(CoordinateSystem coordinateSystem,
	 		                                    CompositeTableModel compositeTableModel)
	 		                                    throws CompositeTableException {
	  return new DefaultCompositeTable(coordinateSystem,compositeTableModel);
	}
  
  /**
   * Labels have only this coordinate-system overload.
   */
  public CompositeLabel newCompositeLabel(CoordinateSystem coordinateSystem) {
    return new DefaultCompositeLabel(coordinateSystem);
  }
}
