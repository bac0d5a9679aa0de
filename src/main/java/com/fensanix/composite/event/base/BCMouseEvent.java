package com.fensanix.composite.event.base;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.math.MathException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.interaction.MouseInfo;

public class BCMouseEvent extends AbstractBaseCompositeEvent
{
  private MouseInfo mouseInfo;
  private Coordinate location;
    
  public BCMouseEvent(BaseComposite composite, MouseInfo mouseInfo,
      Coordinate location)
  {
    super(composite);
    this.mouseInfo = mouseInfo;
    this.location = location;
  }
  
  public MouseInfo getMouseInfo()
  {
    return mouseInfo;
  }
  
  /**
   * Returns a copy of the location of the event.
   * The location is not related to the location
   * of the affected <code>BaseComposite</code>.
   */
  public Coordinate getLocation()
  {
    // A copy is returned so callers cannot change the stored location.
    return new Coordinate(location);
  }
  
  /**
   * Returns the coordinate translated into the coordinate
   * space of the <code>View</code>.
   */
  public Coordinate getLocationInViewSpace()
  {
    // Container 0 of the hierarchy is expected to be a CompositeView; otherwise the cast throws
    // ClassCastException.
    CompositeHierarchyPath hierarchy = CompositeHierarchyUtilities
        .getCompositeHierarchyFor(getBaseComposite());
    CompositeView view = (CompositeView)hierarchy.getBaseCompositeContainer(0);
    Transform2D viewTransform = view.getViewTransform(null);
    double[] loc = new double[] {location.components[0], location.components[1]};
    try
    {
      // Inverted in place; if inversion fails the uninverted transform is applied and the result
      // is silently wrong.
      viewTransform.invert();
    }
    catch (MathException e)
    {
      // ignored, the transform is applied as it is
    }
    viewTransform.apply(loc);
    // Rounding to the nearest int; for example 3.5 becomes 4 and 2.4 becomes 2.
    return new Coordinate( (int) Math.round(loc[0]), (int) Math.round(loc[1]));
  }
  
  /**
   * Returns the coordinate translated into the coordinate
   * space of the top level <code>BaseComposite</code>.
   */
  public Coordinate getLocationInCompositeSpace()
  {
    CompositeHierarchyPath hierarchy = CompositeHierarchyUtilities
        .getCompositeHierarchyFor(getBaseComposite());
    CompositeView view = (CompositeView)hierarchy.getBaseCompositeContainer(0);
    Transform2D viewTransform = view.getViewTransform(null);
    // Built before the view transform is inverted and applied second, mapping view-space
    // coordinates up to the top-level composite.
    Transform2D compositeToRootTransform = hierarchy.buildTransform(0);
    double[] loc = new double[] {location.components[0], location.components[1]};
    try
    {
      viewTransform.invert();
    }
    catch (MathException e)
    {
      // ignored, the transform is applied as it is
    }
    viewTransform.apply(loc);
    compositeToRootTransform.apply(loc);
    return new Coordinate( (int) Math.round(loc[0]), (int) Math.round(loc[1]));
  }
  
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("BCMouseEvent [");
    sb.append("button=" + mouseInfo.getButtonType());
    sb.append(", ");
    sb.append("clicks=" + mouseInfo.getClicks());
    sb.append(", ");
    sb.append("timestamp=" + mouseInfo.getTimestamp());
    sb.append(",\n");
    sb.append("BaseComposite=" + getBaseComposite());
    sb.append("]");
    return sb.toString();
  }
}
