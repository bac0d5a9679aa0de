/*
 * Draws a CompositeLabel as an ellipse fitted around its Label2D. The ellipse's bounds are
 * recomputed from the Label2D's bounding box when the label is registered or copied, and after
 * layout; draw renders the ellipse alone. label and label2D are null until registerCompositeLabel
 * or the copy constructor sets them, so attribute access, revalidation and layout must come after
 * one of those. Revalidation refreshes the line length from the coordinate system. For size
 * adjustment modes other than 0 it also resizes the label from the accumulated view transform and
 * then refits the ellipse.
 */
package com.fensanix.composite.label;

import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeLabel;
import com.fensanix.composite.CompositeLabelRepresentation;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.math.Vector2;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.primitive2D.Ellipse2D;
import com.fensanix.graphics.primitive2D.Label2D;
import com.fensanix.graphics.render.Renderer;

public class CompositeLabelEllipse implements CompositeLabelRepresentation
 {
  private CompositeLabel label;
  private Label2D label2D;

  private com.fensanix.graphics.primitive2D.Ellipse2D ellipse;

  public CompositeLabelEllipse()
   {
    ellipse = new com.fensanix.graphics.primitive2D.Ellipse2D();
   }

  /**
   * Used by deepCopy. The new instance binds to the given label and Label2D and takes the
   * original's stroke and paint objects for its own ellipse. Unlike registerCompositeLabel, it
   * leaves the Label2D's formats as they are.
   */
  CompositeLabelEllipse(CompositeLabelEllipse original, CompositeLabel label, Label2D label2D)
   {
    this.label = label;
    this.label2D = label2D;
    ellipse = new com.fensanix.graphics.primitive2D.Ellipse2D();
    ellipse.setStroke(original.ellipse.getStroke());
    ellipse.setPaint(original.ellipse.getPaint());
    updateEllipse();
   }
  
  /**
   * LBorder and LFill report the Label2D's stroke and paint, while Border and Fill report the
   * ellipse's; setAttributes reads the same four keys.
   */
  public AttributeSet getAttributes() 
   {
    AttributeSet aSet = AttributeFactory.newInstance().newAttributeSet();
    try
	   {
      aSet.add(AttributeFactory.newInstance().newAttribute("LBorder", label2D.getStroke()));
      aSet.add(AttributeFactory.newInstance().newAttribute("LFill", label2D.getPaint()));
      aSet.add(AttributeFactory.newInstance().newAttribute("Border", ellipse.getStroke()));
      aSet.add(AttributeFactory.newInstance().newAttribute("Fill", ellipse.getPaint()));
	   }
    catch (IllegalAttributeException e)
	   {
	    } catch (IllegalNameException e) {
	    } catch (IllegalValueException e) {
	    } catch (ConstraintViolationException e) {
	    }
	  return aSet;
   }

  /**
   * Each key is optional, and a missing one keeps the current value. A value of the wrong class
   * fails with ClassCastException at its cast.
   */
  public void setAttributes(AttributeSet attributeSet) 
   {
    Attribute attr = attributeSet.get("LBorder");
    if(attr != null)
	   {
      label2D.setStroke((StrokeFormat)attr.getValue());
	    }
    attr = attributeSet.get("LFill");
    if(attr != null)
	   {
      label2D.setPaint((PaintFormat)attr.getValue());
	    }
    attr = attributeSet.get("Border");
    if(attr != null)
	   {
      ellipse.setStroke((StrokeFormat)attr.getValue());
  	  }
    attr = attributeSet.get("Fill");
    if(attr != null)
	   {
      ellipse.setPaint((PaintFormat)attr.getValue());
	    }
   }

  public void registerCompositeLabel(CompositeLabel compositeLabel, Label2D label2D)
   {
    this.label = compositeLabel;
    this.label2D = label2D;
    // Every registration overwrites the Label2D's stroke and paint with the NULL formats; LBorder
    // and LFill can change them afterwards.
    this.label2D.setStroke(StrokeFormat.NULL_STROKE_FORMAT);
    this.label2D.setPaint(PaintFormat.DEFAULT_PAINT_FORMAT_NULL);
    updateEllipse();
   }

  /**
   * In mode 0 only the line length changes here. The ellipse keeps its previous bounds, because
   * layoutLabel and its updateEllipse call are not reached.
   */
  public void revalidate()
   {
    updateLineLength();
    if (label2D.getSizeAdjustmentMode() != 0)
    	revalidateFromViewTransform();
   }

  public void revalidate(Transform2D viewTransform, ScaleValues scaleValues)
   {
    updateLineLength();
    layoutLabel(viewTransform, scaleValues);
   }

  public CompositeLabelRepresentation deepCopy(CompositeLabel label, Label2D label2D) 
   {
	  return new CompositeLabelEllipse(this, label, label2D);
   }

  public void draw(Renderer renderer, Device device, Transform2D transform)
   {
    renderer.render(ellipse.getRenderingData(transform), device);
   }

  private final void updateLineLength()
   {
    CoordinateSystem coordinateSystem = label.getCoordinateSystem();
    // The scale range is truncated to int, so 120.9 yields a line length of 120.
    label2D.setLineLength((int)coordinateSystem.getScaleRange(0));
   }

  private final void revalidateFromViewTransform()
   {
    CompositeHierarchyPath path = CompositeHierarchyUtilities.
                                  getCompositeHierarchyFor(label);
    BaseCompositeContainer[] baseCompArr
                               = path.getBaseCompositeContainerArray();
    // When no CompositeView sits at the root of the hierarchy path, layout falls back to a fresh
    // Transform2D and the default scale values.
    if((baseCompArr == null) || (baseCompArr.length == 0)
       || !(baseCompArr[0] instanceof CompositeView))
     {
      layoutLabel(new Transform2D(),ScaleValues.DEFAULT_SCALEVALUES);
      return;
     }
    CompositeView topLevelView = (CompositeView)baseCompArr[0];
    Transform2D viewTransform = new Transform2D(topLevelView.
                                                getViewTransform(null));
    ScaleValues scaleValues = new ScaleValues(topLevelView.getScaleX(),
                                              topLevelView.getScaleY());
    // Starting below the view, each container's coordinate-system transform is combined ahead of
    // the accumulated transform. Scale values come from the top view alone.
    for(int i = 1; i < baseCompArr.length; i++)
     {
      Composite composite = (Composite)baseCompArr[i];
      Transform2D coordinateSystemTransform = composite.
                            getCoordinateSytemTransform(1);
      viewTransform = Transform2D.combine(coordinateSystemTransform,
                                          viewTransform);
     }
    layoutLabel(viewTransform, scaleValues);
   }

  private final void layoutLabel(Transform2D viewTransform, ScaleValues scaleValues)
   {
	if (label2D.getSizeAdjustmentMode() == 0)
		return;
    //size may be adjusted by parent-CoordinateSystem
    CoordinateSystem coordinateSystem = label.getCoordinateSystem();
    Boundary cRange = label.getBoundingBox();
    Transform2D box2CsTransform = coordinateSystem.getTransform2D(cRange.left,cRange.right,cRange.top,cRange.bottom);
    Transform2D transform = Transform2D.combine(label.getTransform(),box2CsTransform);
    Transform2D labelTransform = Transform2D.combine(transform,viewTransform);
    // Indices 0 and 4 are the diagonal x and y entries of the 3x3 matrix. Dividing the label's
    // scale by the view's removes the view scaling. For example, prefHeight 20 with labelScaleY 2
    // and transScaleY 4 sets the bottom to cRange.top + 10.
    double labelScaleX = labelTransform.getMatrix33D().matrix[0];
    double transScaleX = viewTransform.getMatrix33D().matrix[0];
    double labelScaleY = labelTransform.getMatrix33D().matrix[4];
    double transScaleY = viewTransform.getMatrix33D().matrix[4];
    // Mode 1 fits only the height, mode 2 only the width and mode 3 both. Left and top stay fixed,
    // and the (int) casts truncate.
    if (label2D.getSizeAdjustmentMode() == 1)
     {
      int prefHeight = label2D.getPreferredHeight(labelTransform,scaleValues);
      label.layout(cRange.left,cRange.top,cRange.right,cRange.top+(int)(prefHeight*labelScaleY/transScaleY));
     }
    else if (label2D.getSizeAdjustmentMode() == 2)
     {
      Size labelSize = label2D.getPreferredSize(labelTransform,scaleValues);
      label.layout(cRange.left,cRange.top,cRange.left+(int)(labelSize.extensions[0]*labelScaleX/transScaleX),cRange.bottom);
     }
    else if (label2D.getSizeAdjustmentMode() == 3)
     {
      Size labelSize = label2D.getPreferredSize(labelTransform,scaleValues);
      label.layout(cRange.left,cRange.top,cRange.left+(int)(labelSize.extensions[0]*labelScaleX/transScaleX),cRange.top+(int)(labelSize.extensions[1]*labelScaleY/transScaleY));
     }
    updateEllipse();
   }

  private void updateEllipse()
   {
    Boundary bounds = label2D.getBoundingBox();
    double centerX = ((double)bounds.left + bounds.right) / 2.0;
    double centerY = ((double)bounds.top + bounds.bottom) / 2.0;
    // foci lie on the horizontal center line, 60% of the way from each
    // side towards the center; the ellipse passes through the top right corner
    double focus1X = bounds.left + (centerX - bounds.left) / 100.0 * 60.0;
    double focus1Y = centerY;
    double focus2X = bounds.right - (bounds.right - centerX) / 100.0 * 60.0;
    double focus2Y = centerY;
    Vector2 g0 = new Vector2(bounds.right - focus1X, focus1Y - bounds.top);
    Vector2 g1 = new Vector2(bounds.right - focus2X, focus2Y - bounds.top);
    Vector2 g2 = new Vector2(centerX - focus1X, centerY - focus1Y);
    // For bounds 0,0 to 100,40 the center is (50,20) and the foci lie at x 30 and 70. distanceSum
    // is about 72.80 + 36.06 = 108.86, so h is 54.43, and w is sqrt(54.43² − 20²), about 50.62.
    // The result is left −4, right 104, top −31 and bottom 71, reaching past the label box.
    double distanceSum = g0.length() + g1.length();
    double h = distanceSum / 2.0;
    double focusDistance = g2.length();
    double w = Math.sqrt(h * h - focusDistance * focusDistance);
    // Moving each focus outward by half of distanceSum minus the focus spacing puts left and right
    // at centerX ∓ h.
    int left = (int)Math.round(focus1X - (distanceSum - (focus2X - focus1X)) / 2.0);
    int right = (int)Math.round(focus2X + (distanceSum - (focus2X - focus1X)) / 2.0);
    int top = (int)Math.round(centerY - w);
    int bottom = (int)Math.round(centerY + w);
    ellipse.setLeft(left);
    ellipse.setTop(top);
    ellipse.setRight(right);
    ellipse.setBottom(bottom);
   }
 }
