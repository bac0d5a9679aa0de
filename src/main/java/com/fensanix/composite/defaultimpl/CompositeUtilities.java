/*
 * Static helpers for composites, covering drawing with bounds culling, shadows, bounding-box
 * computation and tree walks. The drawing helpers hand composites and primitives to a Renderer.
 * The shadow helpers offset a primitive by a direction-based transform and swap in shared shadow
 * paint or stroke data before rendering. The bounding-box helpers begin with a composite's own
 * boundary and then widen it by each primitive's box, stroke width, line-end markers, label text
 * and shadow offset, all mapped through the hierarchy and view transforms. The remaining helpers
 * print debug banners to standard error and walk nested containers in pre- or post-order.
 */
package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.BaseCompositeIterator;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeBBoxOperations;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.Debug;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.graphics.BBoxOperations;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.GraphicConfiguration;
import com.fensanix.graphics.MarkerFormat;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.TextFormatter;
import com.fensanix.graphics.TextOperations;
import com.fensanix.graphics.UtilitiesLine;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.primitive2D.Label2D;
import com.fensanix.graphics.primitive2D.Line2D;
import com.fensanix.graphics.primitive2D.Marker2D;
import com.fensanix.graphics.primitive2D.Polyline2D;
import com.fensanix.graphics.render.Renderer;
import com.fensanix.graphics.render.RendererConfiguration;
import com.fensanix.graphics.render.RendererConfigurationUtil;
import com.fensanix.graphics.render.RenderingData;

import java.util.Iterator;
import java.util.List;

/**
 * Non-instantiable holder of package-level static helpers, with a private constructor; the shadow
 * format arrays below are shared state across calls.
 */
final class CompositeUtilities {

  /**
   * Builds a pure translation 6 units long in the given direction in degrees, with y negated. For
   * example, 0 gives dx=6 and dy=0, and 90 gives dx≈0 and dy=-6, so the shadow moves toward
   * smaller y.
   */
  static final Transform2D getShadowTransform(double shadowDirection) {
    double angle = (shadowDirection/180)*Math.PI;
    double dx = Math.cos(angle)*6.0;
    double dy = -Math.sin(angle)*6.0;
    return new Transform2D(1, 0, dx, 0, 1, dy);
  }
  
  private CompositeUtilities() {
  }

  /**
   * Draws each element in list order with the same group transform; an element that is not a
   * BaseComposite causes a ClassCastException.
   */
  final static void drawComposites(List composites, Renderer renderer,
      Device device, Transform2D compositeGroupTrafo) {
    for (Iterator iter = composites.iterator(); iter.hasNext();) {
      BaseComposite composite = (BaseComposite) iter.next();
      composite.draw(renderer, device, compositeGroupTrafo);
    }
  }

  /**
   * Draws the composite only if its estimated bounds meet boundsMM. A null boundsMM turns culling
   * off, and then the composite is always drawn.
   */
  final static void drawComposite(Boundary boundsMM,
      BaseComposite composite, Renderer renderer, Device device,
      Transform2D compositeGroupTransform) {

    Boundary cBounds = null;
    if (boundsMM != null) {
      // The composite's own boundary is the starting box; each branch below widens it before the
      // final intersection test.
      cBounds = composite.getBoundingBox();
      if (composite instanceof CompositeLine) {
        CompositeLine line = (CompositeLine) composite;
        // A visible sign is a rectangle anchored at its location with the sign's size, and it can
        // reach outside the line's box. Top is taken as the smaller y and bottom as the larger.
        if (line.isSignVisible()) {
          Coordinate c = line.getSign().getLocation();
          Size s = line.getSign().getSize();
          Boundary b = new Boundary(c.components[0], c.components[1],
              c.components[0] + s.extensions[0], c.components[1]
                  + s.extensions[1]);
          cBounds.left = Math.min(cBounds.left, b.left);
          cBounds.top = Math.min(cBounds.top, b.top);
          cBounds.right = Math.max(cBounds.right, b.right);
          cBounds.bottom = Math.max(cBounds.bottom, b.bottom);
        }
      }
      else if (composite instanceof Composite) {
        // For full composites the box is rebuilt from getBoundingBox(1023). Child boxes are then
        // mapped through the composite's coordinate-system transform, so that they share the
        // parent's coordinates before they are merged.
        Transform2D tf = ((Composite) composite)
            .getCoordinateSytemTransform(1);
        BoundingBox cBoxMM = ((Composite) composite)
            .getBoundingBox(1023);
        cBounds = new Boundary(cBoxMM.coordsX[0],
            cBoxMM.coordsY[0], cBoxMM.coordsX[1], cBoxMM.coordsY[1]);

        if (composite instanceof CompositeGroup) {
          CompositeGroup cg = (CompositeGroup) composite;
          BaseCompositeIterator iter = cg.getCompositeIterator();
          while (iter.hasNext()) {
            Boundary b;
            BaseComposite c = iter.next();
            // Children that are Composites supply their box via the same getBoundingBox(1023)
            // call; simpler children give their plain boundary.
            if (c instanceof Composite) {
              BoundingBox bboxC = ((Composite) c)
                  .getBoundingBox(1023);
              b = new Boundary(bboxC.coordsX[0], bboxC.coordsY[0],
                  bboxC.coordsX[1], bboxC.coordsY[1]);
            }
            else {
              b = c.getBoundingBox();
            }
            BBoxOperations.transform(tf, b);
            cBounds.left = Math.min(cBounds.left, b.left);
            cBounds.top = Math.min(cBounds.top, b.top);
            cBounds.right = Math.max(cBounds.right, b.right);
            cBounds.bottom = Math.max(cBounds.bottom, b.bottom);
          }
        }
      }
      // Maps the combined box into the coordinates boundsMM uses, so that the intersection test
      // compares like with like.
      CompositeBBoxOperations.transform(compositeGroupTransform, cBounds);
    }
    // The composite is also drawn when no box could be formed, so an unknown extent is never
    // culled.
    if (boundsMM == null || cBounds == null || cBounds.intersect(boundsMM)) {
      composite.draw(renderer, device, compositeGroupTransform);
    }
  }

  /**
   * Resolves the composite's hierarchy path and delegates to the path-based overload.
   */
  final static void computeUnionBoundingBox(BaseComposite comp,
      BoundingBox bb) {
    computeUnionBoundingBox(CompositeHierarchyUtilities
        .getCompositeHierarchyFor(comp), bb);
  }

  /**
   * Computes the bounding box of the composite described by path
   * and unites it into <code>bb</code>.
   * @param path the hierarchy path of the composite
   * @param bb the BoundingBox in which to store the result
   */
  final static void computeUnionBoundingBox(CompositeHierarchyPath path,
      BoundingBox bb) {

    // Starts from the composite's own boundary and grows it by each primitive's box in local
    // coordinates. Only at the end is the box mapped through the path transform into bb's space.
    BaseComposite bc = path.getLastPathComposite();
    Boundary bbMM = bc.getBoundingBox();
    // The inverse path transform is handed to expandForStroke. If inversion throws, it becomes
    // null, and expandForStroke then maps its width without it.
    Transform2D compTrafo = path.buildTransform(3);
    Transform2D invCompTrafo = new Transform2D(compTrafo);
    try {
      invCompTrafo.invert();
    }
    catch (Exception e) {
      invCompTrafo = null;
    }
    Transform2D viewTransform = null;
    Transform2D invViewTransform = null;
    boolean checkPrims = true;
    Transform2D coordSysTransform = null;
    Transform2D shadowTransform = null;
    CompositeView cview = null;
    Composite c = null;

    // Only when the root container is a CompositeView are view transform, view scales and inverse
    // view transform available. Without them stroke widths are not added and no shadow offset is
    // computed.
    BaseCompositeContainer cc = path
        .getBaseCompositeContainer(0);
    if (cc instanceof CompositeView) {
      cview = (CompositeView) cc;
      viewTransform = cview.getViewTransform(null);
      invViewTransform = new Transform2D(viewTransform);
      try {
        // A singular view matrix is left un-inverted instead of raising; an exception during the
        // check or inversion nulls the inverse instead.
        if (viewTransform.getMatrix33D().isInvertible()) {
          invViewTransform.invert();
        }
      }
      catch (Exception e) {
        invViewTransform = null;
      }
    }

    if (bc instanceof CompositeLine) {
      CompositeLine line = (CompositeLine) bc;
      if (line.isSignVisible()) {
        Coordinate c1 = line.getSign().getLocation();
        Size s = line.getSign().getSize();
        Boundary b = new Boundary(c1.components[0], c1.components[1],
            c1.components[0] + s.extensions[0], c1.components[1]
                + s.extensions[1]);
        bbMM.union(b);
      }
    }
    else if (bc instanceof Composite) {
      c = (Composite) bc;
      coordSysTransform = c
          .getCoordinateSytemTransform(1);
      if (c instanceof CompositeGroup) {
        CompositeGroup cg = (CompositeGroup) c;
        // collapsed groups do not contribute their primitives
        if (cg.getFoldState() == 1) {
          checkPrims = false;
        }
      }
      if (c != null && c.isShadowVisible() && viewTransform != null) {
        double shadowDirection = c.getShadowDirection();
        shadowTransform = getShadowTransform(shadowDirection);
        // Divides the shadow offsets by the ratio of the view matrix scale entry to the view's own
        // scale. For example, a view entry of 2 with scaleX 1 halves dx from 6 to 3.
        shadowTransform.getMatrix33D().matrix[2] /= (viewTransform
            .getMatrix33D().matrix[0])
            / cview.getScaleX();
        shadowTransform.getMatrix33D().matrix[5] /= (viewTransform
            .getMatrix33D().matrix[4])
            / cview.getScaleY();
      }
    }
    if (checkPrims) {
      for (PrimitiveIterator iter = bc.getPrimitiveIterator(); iter
          .hasNext();) {
        Primitive p = iter.next();
        Boundary bb2 = p.getBoundingBox();
        // Primitive boxes are in the composite's local system; the coordinate-system transform
        // brings them into the same space as bbMM.
        if (coordSysTransform != null) {
          CompositeBBoxOperations.transform(coordSysTransform, bb2);
        }
        // Widens by half the stroke width before the union, so thick outlines reach the box edges.
        expandForStroke(bb2, p.getStroke(), cview, invCompTrafo,
            invViewTransform);
        bbMM.union(bb2);

        // The shadow copy is the stroke-widened box moved by the shadow offset. Both the original
        // box and the moved copy are united into bbMM.
        if (c != null && shadowTransform != null && c.isShadowVisible()) {
          CompositeBBoxOperations.transform(shadowTransform, bb2);
          bbMM.union(bb2);
        }
        // marker
        MarkerFormat beginMarker = null;
        MarkerFormat endMarker = null;
        Coordinate[] coords = null;
        // Only Line2D and Polyline2D carry end markers. For any other primitive coords stays null,
        // and both marker blocks are skipped.
        if (p instanceof Line2D) {
          Line2D line2d = (Line2D) p;
          beginMarker = line2d.getMarkerBegin();
          endMarker = line2d.getMarkerEnd();
          coords = line2d.getCoordinates();
        }
        else if (p instanceof Polyline2D) {
          Polyline2D polyline2d = (Polyline2D) p;
          beginMarker = polyline2d.getMarkerBegin();
          endMarker = polyline2d.getMarkerEnd();
          coords = polyline2d.getCoordinates();
        }
        // begin marker
        if (beginMarker != null && coords != null && coords.length > 1) {
          double angle = UtilitiesLine.getLineDirection(coords[0].getX(),
              coords[0].getY(), coords[1].getX(), coords[1].getY());
          Boundary markerBoundsDisplay = Marker2D.getBoundingBox(null,
              beginMarker.getFormatData(), angle, coords[0].getX(),
              coords[0].getY());
          if (markerBoundsDisplay != null) {
            expandForStroke(markerBoundsDisplay, beginMarker.getStroke(),
                cview, invCompTrafo, invViewTransform);
            bbMM.union(markerBoundsDisplay);
          }
        }
        // end marker
        if (endMarker != null && coords != null && coords.length > 1) {
          // The end marker's direction runs from the last point back to the second-last, so it
          // faces the opposite way to the begin marker.
          double angle = UtilitiesLine.getLineDirection(
              coords[coords.length - 1].getX(),
              coords[coords.length - 1].getY(),
              coords[coords.length - 2].getX(),
              coords[coords.length - 2].getY());
          Boundary markerBoundsDisplay = Marker2D.getBoundingBox(null,
              endMarker.getFormatData(), angle, coords[coords.length - 1]
                  .getX(), coords[coords.length - 1].getY());
          if (markerBoundsDisplay != null) {
            expandForStroke(markerBoundsDisplay, endMarker.getStroke(),
                cview, invCompTrafo, invViewTransform);
            bbMM.union(markerBoundsDisplay);
          }
        }
      }
    }
    // Maps the local box into the path's coordinates before merging it into the caller's bb.
    if (compTrafo != null) {
      CompositeBBoxOperations.transform(compTrafo, bbMM);
    }
    bb.union(bbMM);
  }

  /**
   * Works like computeUnionBoundingBox without view-dependent parts: stroke width, shadow and the
   * final path transform are all left out. Primitive and marker boxes are merged in the
   * composite's coordinate-system space.
   */
  final static void computeUnionBoundingBoxForGroup(
      CompositeHierarchyPath path, BoundingBox bb) {

    BaseComposite comp = path.getLastPathComposite();
    Boundary bbMM = comp.getBoundingBox();
    boolean checkPrims = true;
    Transform2D trafoL2P = null;

    if (comp instanceof CompositeLine) {
      CompositeLine line = (CompositeLine) comp;
      if (line.isSignVisible()) {
        Coordinate c1 = line.getSign().getLocation();
        Size s = line.getSign().getSize();
        Boundary b = new Boundary(c1.components[0], c1.components[1],
            c1.components[0] + s.extensions[0], c1.components[1]
                + s.extensions[1]);
        bbMM.union(b);
      }
    }
    else if (comp instanceof Composite) {
      Composite c = (Composite) comp;
      trafoL2P = c
          .getCoordinateSytemTransform(1);
      if (c instanceof CompositeGroup) {
        CompositeGroup cg = (CompositeGroup) c;
        // A group in fold state 1 contributes only its own boundary and, for lines, its sign.
        if (cg.getFoldState() == 1) {
          checkPrims = false;
        }
      }
    }
    if (checkPrims) {
      for (PrimitiveIterator iter = comp.getPrimitiveIterator(); iter
          .hasNext();) {
        Primitive p = iter.next();
        Boundary bb2 = p.getBoundingBox();
        if (trafoL2P != null) {
          CompositeBBoxOperations.transform(trafoL2P, bb2);
        }
        bbMM.union(bb2);
        // marker
        MarkerFormat beginMarker = null;
        MarkerFormat endMarker = null;
        Coordinate[] coords = null;
        if (p instanceof Line2D) {
          Line2D line2d = (Line2D) p;
          beginMarker = line2d.getMarkerBegin();
          endMarker = line2d.getMarkerEnd();
          coords = line2d.getCoordinates();
        }
        else if (p instanceof Polyline2D) {
          Polyline2D polyline2d = (Polyline2D) p;
          beginMarker = polyline2d.getMarkerBegin();
          endMarker = polyline2d.getMarkerEnd();
          coords = polyline2d.getCoordinates();
        }
        // begin marker
        if (beginMarker != null && coords != null && coords.length > 1) {
          double angle = UtilitiesLine.getLineDirection(coords[0].getX(),
              coords[0].getY(), coords[1].getX(), coords[1].getY());
          Boundary markerBoundsDisplay = Marker2D.getBoundingBox(null,
              beginMarker.getFormatData(), angle, coords[0].getX(),
              coords[0].getY());
          if (markerBoundsDisplay != null) {
            bbMM.union(markerBoundsDisplay);
          }
        }
        // end marker
        if (endMarker != null && coords != null && coords.length > 1) {
          double angle = UtilitiesLine.getLineDirection(
              coords[coords.length - 1].getX(),
              coords[coords.length - 1].getY(),
              coords[coords.length - 2].getX(),
              coords[coords.length - 2].getY());
          Boundary markerBoundsDisplay = Marker2D.getBoundingBox(null,
              endMarker.getFormatData(), angle, coords[coords.length - 1]
                  .getX(), coords[coords.length - 1].getY());
          if (markerBoundsDisplay != null) {
            bbMM.union(markerBoundsDisplay);
          }
        }
      }
    }
    bb.union(bbMM);
  }

  /**
   * Computes the bounding box of the given composite, enlarged by the
   * bounds of its primitives as selected by the flags.
   * 
   * @param comp
   *          The composite to calculate a bounding box for.
   * @param flags
   *          One or more union flags.
   * @return BoundingBox the bounding box of the composite
   */
  final static BoundingBox computeCompositeBoundingBox(Composite comp,
      int flags) {

    // get text bounds, pattern width, marker width, viewdescriptor
    CompositeHierarchyPath path = CompositeHierarchyUtilities
        .getCompositeHierarchyFor(comp);
    Transform2D compTrafo = path.buildTransform(3);
    Transform2D invCompTrafo = new Transform2D(compTrafo);
    try {
      invCompTrafo.invert();
    }
    catch (Exception e) {
      invCompTrafo = null;
    }
    Transform2D viewTransform = null;
    Transform2D invViewTransform = null;
    // Primitives are walked only if some bit in 0x3f is set; folded groups switch this off below.
    boolean checkPrims = (flags & 0x3f) != 0;
    Transform2D trafoL2P = comp
        .getCoordinateSytemTransform(1);
    Transform2D shadowTransform = null;
    CompositeView cview = null;

    // A path of length 1 has no parent container, so view, inverse view and shadow all stay null.
    if (path.length() > 1) {
      BaseCompositeContainer cc = path
          .getBaseCompositeContainer(0);
      if (cc instanceof CompositeView) {
        cview = (CompositeView) cc;
        viewTransform = cview.getViewTransform(null);
        invViewTransform = new Transform2D(viewTransform);
        try {
          if (viewTransform.getMatrix33D().isInvertible()) {
            invViewTransform.invert();
          }
        }
        catch (Exception e) {
          invViewTransform = null;
        }
      }
    }
    if (comp instanceof CompositeGroup) {
      CompositeGroup cg = (CompositeGroup) comp;
      if (cg.getFoldState() == 1) {
        checkPrims = false;
      }
    }

    // The shadow offset is rescaled as in computeUnionBoundingBox. It is used only when flag 0x100
    // is set.
    if (comp != null && comp.isShadowVisible() && viewTransform != null) {
      double shadowDirection = comp.getShadowDirection();
      shadowTransform = getShadowTransform(shadowDirection);
      shadowTransform.getMatrix33D().matrix[2] /= (viewTransform
          .getMatrix33D().matrix[0])
          / cview.getScaleX();
      shadowTransform.getMatrix33D().matrix[5] /= (viewTransform
          .getMatrix33D().matrix[4])
          / cview.getScaleY();
    }

    Boundary bbMM = comp.getBoundingBox();
    if (checkPrims) {
      for (PrimitiveIterator iter = comp.getPrimitiveIterator(); iter
          .hasNext();) {
        Primitive p = iter.next();
        Boundary bb2 = p.getBoundingBox();
        if (trafoL2P != null) {
          CompositeBBoxOperations.transform(trafoL2P, bb2);
        }

        if ((flags & 0x200) > 0
            && p instanceof Label2D) {
          Label2D label = (Label2D) p;
          // Labels need the inverse view transform and a view for their scales. Clipped labels and
          // those in size-adjustment mode 3 keep just their primitive box.
          if (label.getSizeAdjustmentMode() != 3
              && label.isClippingEnabled() == false
              && invViewTransform != null) {
            BoundingBox bbLabel = new BoundingBox(bb2);
            FontFormat font = label.getFont();

            // LV holds the vertical alignment at index 0 and the horizontal alignment at index 1.
            int[] LV = new int[] {
                label.getVerticalAlignment(),
                label.getHorizontalAlignment() };

            TextOperations txto = GraphicConfiguration
                .getTextOperationsInstance();
            ScaleValues sv = new ScaleValues(cview.getScaleX(), cview
                .getScaleY());

            TextFormatter tf = label.getTextFormatter();
            Transform2D ti1 = new Transform2D();
            Transform2D ti2 = new Transform2D();

            // With font unit 0, ti1 is the view transform and ti2 adds the local-to-parent
            // transform for line breaking. Otherwise ti1 inverts local-to-parent combined with the
            // label's own transform, then scales by the view scales, and ti2 refers to that same
            // object.
            if (label.getFontUnit() == 0) {
              // pixel
              ti1.combine(viewTransform);
              ti2.combine(viewTransform);
              if (trafoL2P != null) {
                ti2.combine(trafoL2P);
              }
            }
            else {
              // mm
              if (trafoL2P != null) {
                ti1.combine(trafoL2P);
              }
              ti1.combine(label.internalGetLocalTransform());
              try {
                // If inversion fails, ti1 keeps the combined forward transform and is still scaled
                // below.
                ti1.invert();
              }
              catch (Exception e) {
                // ignored, the transform stays as it is
              }
              // transform to "pixel" coords
              ti1.combine(Transform2D.createScale(sv.scales[0],
                  sv.scales[1]));
              ti2 = ti1;
            }
            String[] lines = tf.getLines(ti2, sv);
            if (lines != null && lines.length > 0) {
              // Multi-line layout is used for several lines, or for a single line when single-line
              // calculation is disabled. Each line is then laid out with vertical alignment 3, and
              // the block position is set here instead.
              boolean multiLine = lines.length > 1
                  || !GraphicConfiguration.isUseSingleLineCalc();

              int lineV = multiLine ? 3
                  : LV[0];
              int[] heights = tf.getLineHeights(lines);
              int textHeight = tf.getTextHeight(heights);

              // Entry 4 of ti1 serves as the y scale when converting text heights into box units.
              double scaleY = ti1.getMatrix33D().matrix[4];
              if (multiLine) {
                // Alignment 3 leaves the top unchanged. Any value other than 3 or 4 centres the
                // block. For example, centre 100 with textHeight 20, scale 1 and scaleY 1 gives
                // top 90.
                switch (LV[0]) {
                // alignment
                case 3:
                  break; // nothing to do
                default:
                  bbLabel.coordsY[0] = (int) Math.round(bbLabel
                      .getCenterY()
                      - (textHeight * sv.scales[1] * (1 / scaleY))
                      / 2.0d);
                  break;
                case 4:
                  // Alignment 4 places the block above the bottom edge: top = bottom - height.
                  bbLabel.coordsY[0] = bbLabel.coordsY[1]
                      - (int) (textHeight * sv.scales[1] * (1 / scaleY));
                  break;
                }
              }
              // Each line's box is shifted down by the heights of the lines above it. For example,
              // heights 10 and 12 with scaleY 2 and scale 1 give offsets 0 and then 5.
              int bottomY = 0;
              for (int i = 0; i < lines.length; i++) {
                BoundingBox bb = txto.computeBoundingBox(font
                    .getFormatData(), bbLabel, ti1, lines[i],
                    new int[] { lineV, LV[1] },
                    cview.getScaleX(), cview.getScaleY(), multiLine);

                bb.movePosition(0, bottomY);
                bb2.left = Math.min(bb2.left, bb.coordsX[0]);
                bb2.top = Math.min(bb2.top, bb.coordsY[0]);
                bb2.right = Math.max(bb2.right, bb.coordsX[1]);
                bb2.bottom = Math.max(bb2.bottom, bb.coordsY[1]);
                bottomY += (int) Math.ceil(heights[i] / scaleY
                    * sv.scales[1]);
              }
            }
            // The adjusted label rectangle is merged too, so the box covers the label frame even
            // where the text is smaller.
            bb2.left = Math.min(bb2.left, bbLabel.coordsX[0]);
            bb2.top = Math.min(bb2.top, bbLabel.coordsY[0]);
            bb2.right = Math.max(bb2.right, bbLabel.coordsX[1]);
            bb2.bottom = Math.max(bb2.bottom, bbLabel.coordsY[1]);
          }
        }
        if ((flags & 0x40) > 0) {
          expandForStroke(bb2, p.getStroke(), cview, invCompTrafo,
              invViewTransform);
        }
        // The union happens after label and stroke widening, so bbMM already includes them when
        // bb2 is shifted for the shadow.
        bbMM.union(bb2);

        if ((flags & 0x100) > 0) {
          if (comp != null && shadowTransform != null
              && comp.isShadowVisible()) {
            CompositeBBoxOperations.transform(shadowTransform, bb2);
            bbMM.union(bb2);
          }
        }

        if ((flags & 0x80) > 0) {
          // marker
          MarkerFormat beginMarker = null;
          MarkerFormat endMarker = null;
          Coordinate[] coords = null;
          if (p instanceof Line2D) {
            Line2D line2d = (Line2D) p;
            beginMarker = line2d.getMarkerBegin();
            endMarker = line2d.getMarkerEnd();
            coords = line2d.getCoordinates();
          }
          else if (p instanceof Polyline2D) {
            Polyline2D polyline2d = (Polyline2D) p;
            beginMarker = polyline2d.getMarkerBegin();
            endMarker = polyline2d.getMarkerEnd();
            coords = polyline2d.getCoordinates();
          }
          // begin marker
          if (beginMarker != null && coords != null && coords.length > 1) {
            double angle = UtilitiesLine.getLineDirection(coords[0]
                .getX(), coords[0].getY(), coords[1].getX(), coords[1]
                .getY());
            Boundary markerBoundsDisplay = Marker2D.getBoundingBox(
                null, beginMarker.getFormatData(), angle, coords[0]
                    .getX(), coords[0].getY());
            if (markerBoundsDisplay != null) {
              expandForStroke(markerBoundsDisplay,
                  beginMarker.getStroke(), cview, invCompTrafo,
                  invViewTransform);
              bbMM.union(markerBoundsDisplay);
            }
          }
          // end marker
          if (endMarker != null && coords != null && coords.length > 1) {
            double angle = UtilitiesLine.getLineDirection(coords[coords.length - 1]
                .getX(), coords[coords.length - 1].getY(),
                coords[coords.length - 2].getX(), coords[coords.length - 2]
                    .getY());
            Boundary markerBoundsDisplay = Marker2D.getBoundingBox(
                null, endMarker.getFormatData(), angle,
                coords[coords.length - 1].getX(),
                coords[coords.length - 1].getY());
            if (markerBoundsDisplay != null) {
              expandForStroke(markerBoundsDisplay, endMarker
                  .getStroke(), cview, invCompTrafo, invViewTransform);
              bbMM.union(markerBoundsDisplay);
            }
          }
        }
      }
    }
    // Starts again from the composite's own boundary and copies in only the flagged edges of bbMM.
    // With none of bits 1, 2, 4 and 8 set, the plain boundary is returned.
    BoundingBox cmmbox = new BoundingBox(comp.getBoundingBox());
    if ((flags & 1) != 0) {
      cmmbox.coordsX[0] = Math.min(bbMM.left, cmmbox.coordsX[0]);
    }
    if ((flags & 2) != 0) {
      cmmbox.coordsY[0] = Math.min(bbMM.top, cmmbox.coordsY[0]);
    }
    if ((flags & 4) != 0) {
      cmmbox.coordsX[1] = Math.max(bbMM.right, cmmbox.coordsX[1]);
    }
    if ((flags & 8) != 0) {
      cmmbox.coordsY[1] = Math.max(bbMM.bottom, cmmbox.coordsY[1]);
    }
    return cmmbox;
  }

  /**
   * Grows b on every side by half the stroke width. Style -1 adds nothing, and a null invTrafo
   * leaves b unchanged.
   */
  private final static void expandForStroke(Boundary b, StrokeFormat sf,
      CompositeView cview, Transform2D trafo, Transform2D invTrafo) {
    if (sf.getStyle() == -1) {
      return;
    }
    if (invTrafo != null) {
      int u1 = sf.getWeight();
      // The weight is rounded down to an even number, so 5 and 4 both give 4.
      int u = u1 - (u1 % 2);
      double w = u * (invTrafo.getMatrix33D().matrix[0] * cview.getScaleX());
      // Maps (w,0) and the origin through trafo and takes their x difference, which drops any
      // translation. For example, weight 5, inverse entry 0.5, scaleX 2 and an identity trafo give
      // u=4 and w=4, so each side grows by 2.
      double[] points = new double[] { w, 0, 0, 0 };
      if (trafo != null) {
        trafo.apply(points);
      }
      w = (points[0] - points[2]) / 2;
      b.left -= w;
      b.top -= w;
      b.right += w;
      b.bottom += w;
    }
  }

  /**
   * Renders the primitive's rendering data for the given transform with no bounds test.
   */
  final static void drawPrimitive(Boundary boundsMM, Primitive primitive,
      Renderer renderer, Device device, Transform2D compositeTransform) {
    RenderingData renderingData = primitive
        .getRenderingData(compositeTransform);
    renderer.render(renderingData, device);
  }

  /**
   * The shadow direction of composites and primitives is painted in
   * mm-space.
   */
  final static void drawShadow(Boundary boundsMM, Primitive primitive,
      Renderer renderer, Device device, Transform2D compositeTransform,
      int shadowColorId, double shadowDirection) {

    // no shadows for lines
    if (primitive instanceof Line2D) {
      return;
    }
    else if (primitive instanceof Polyline2D) {
      return;
    }
    RendererConfiguration conf = renderer.getConfiguration();
    if (primitive instanceof Label2D) {
      if (RendererConfigurationUtil.getBoolean(conf,
          "suppress_text_background"))
        return;
    }
    // A view scale that is missing from the configuration stays -1, and that axis's offset is left
    // unscaled. For example, scaleX 2 and direction 0 give dx=12.
    double scaleX = -1;
    double scaleY = -1;
    Attribute attribute = conf
        .getAttribute("view_scale_x");
    if (attribute != null) {
      scaleX = ((Double) attribute.getValue()).doubleValue();
    }
    attribute = conf.getAttribute("view_scale_y");
    if (attribute != null) {
      scaleY = ((Double) attribute.getValue()).doubleValue();
    }
    Transform2D shadowTransform = getShadowTransform(shadowDirection);
    if (scaleX > 0) {
      shadowTransform.getMatrix33D().matrix[2] *= scaleX;
    }
    if (scaleY > 0) {
      shadowTransform.getMatrix33D().matrix[5] *= scaleY;
    }
    Transform2D effectiveTransform = Transform2D.combine(
        compositeTransform, shadowTransform);
    RenderingData renderingData = primitive
        .getRenderingData(effectiveTransform);
    Object[] paintFormatData = (Object[]) renderingData
        .get(RenderingData.KEY_PAINT);
    Object[] strokeFormatData = (Object[]) renderingData
        .get(RenderingData.KEY_STROKE);
    // Text is removed, so only the fill or outline of the shadow is painted.
    renderingData.put(RenderingData.KEY_TEXT, null);
    // If paint entry 0 is true, the shadow is a fill in the shadow colour with no stroke.
    // Otherwise, if stroke entry 0 is true, the original stroke width and style (entries 1 and 2)
    // are kept in the shadow colour and paint is dropped. If neither is true, the primitive's own
    // formats are rendered at the offset.
    if (paintFormatData != null && (Boolean) paintFormatData[0]) {
      // paint shadow with paint format
      renderingData.put(RenderingData.KEY_STROKE, null);
      paintFormatData = getShadowPaintFormatData(shadowColorId);
      renderingData.put(RenderingData.KEY_PAINT, paintFormatData);
    }
    else if (strokeFormatData != null
        && ((Boolean) strokeFormatData[0]).booleanValue() == true) {
      // paint shadow with stroke format
      strokeFormatData = getShadowStrokeFormatData(shadowColorId,
          (Integer) strokeFormatData[1], (Integer) strokeFormatData[2]);
      renderingData.put(RenderingData.KEY_STROKE, strokeFormatData);
      renderingData.put(RenderingData.KEY_PAINT, null);
    }

    renderer.render(renderingData, device);
  }

  /**
   * Shared arrays reused by every shadow call. Each getter returns the same array, so a later call
   * changes the colour seen through any reference kept earlier.
   */
  static Object[] shadowPaintFormatData = null;
  static Object[] shadowStrokeFormatData = null;

  /**
   * The array is built once with fixed values; after that, only the colour at entry 2 is replaced.
   */
  final static Object[] getShadowPaintFormatData(int shadowColorId) {
    if (shadowPaintFormatData == null) {
      shadowPaintFormatData = new Object[9];
      shadowPaintFormatData[0] = Boolean.TRUE;
      shadowPaintFormatData[1] = new Integer(0);
      shadowPaintFormatData[2] = new Integer(shadowColorId);
      shadowPaintFormatData[3] = new Integer(0);
      shadowPaintFormatData[4] = new Integer(0);
      shadowPaintFormatData[5] = new Integer(0);
      shadowPaintFormatData[6] = null;
      shadowPaintFormatData[7] = new Integer(50);
      shadowPaintFormatData[8] = Boolean.FALSE;
    }
    else {
      shadowPaintFormatData[2] = new Integer(shadowColorId);
    }
    return shadowPaintFormatData;
  }

  /**
   * Entry 0 is set once. Width, style, colour and default pattern are rewritten on every call.
   */
  final static Object[] getShadowStrokeFormatData(int shadowColorId,
      Integer shadowWidth, Integer shadowStyle) {
    if (shadowStrokeFormatData == null) {
      shadowStrokeFormatData = new Object[6];
      shadowStrokeFormatData[0] = Boolean.TRUE;
    }
    shadowStrokeFormatData[1] = shadowWidth;
    shadowStrokeFormatData[2] = shadowStyle;
    shadowStrokeFormatData[3] = new Integer(shadowColorId);
    shadowStrokeFormatData[5] = StrokeFormat.getDefaultPattern();
    return shadowStrokeFormatData;
  }

  /**
   * Target width of debug banners; shorter banners are padded with '=' up to it.
   */
  final static int linelength = 100;

  /**
   * Prints a start or end banner for a composite's method to standard error, tagged with its short
   * class name, hash code and name.
   */
  final static void printMethodCall(BaseComposite base, String methodName,
      boolean isEndPrint) {
    String className = base.getClass().getName();
    String shortName = className.substring(
        className.lastIndexOf('.') + 1, className.length());
    String print;
    if (isEndPrint) {
      print = "=== " + shortName + "." + methodName + " ["
          + Debug.hashcode(base) + " " + base.getName() + "]"
          + " end ";
    }
    else {
      print = "===== " + shortName + "." + methodName + " ["
          + Debug.hashcode(base) + " " + base.getName() + "] ";
    }
    // Padding is clamped at zero, so a banner of 30 characters gets 70 '=' and one over 100
    // characters gets none.
    char[] cs = new char[Math.max(0, linelength - print.length())];
    for (int i = 0; i < cs.length; i++) {
      cs[i] = '=';
    }
    System.err.println(print + new String(cs));
  }

  /**
   * Same banner as above, but the caller supplies the class name and no composite details are
   * printed.
   */
  final static void printMethodCall(String shortName, String methodName,
      boolean isEndPrint) {
    String print;
    if (isEndPrint) {
      print = "=== " + shortName + "." + methodName + " end ";
    }
    else {
      print = "===== " + shortName + "." + methodName + " ";
    }
    char[] cs = new char[Math.max(0, linelength - print.length())];
    for (int i = 0; i < cs.length; i++) {
      cs[i] = '=';
    }
    System.err.println(print + new String(cs));
  }

  /**
   * Callback for visit. getOrder chooses whether a container is passed to visit before or after
   * its nested containers.
   */
  static interface BaseCompositeContainerVisitor {

    int PRE_ORDER = 0;
    int POST_ORDER = 1;

    int getOrder();

    void visit(BaseCompositeContainer container);

  }

  /**
   * Walks container trees depth-first, recursing only into children that are themselves
   * containers; leaf composites never reach the visitor. An order other than PRE_ORDER or
   * POST_ORDER throws before any callback runs.
   */
  static final void visit(BaseCompositeContainer container,
      BaseCompositeContainerVisitor v) {

    switch (v.getOrder()) {
    case BaseCompositeContainerVisitor.PRE_ORDER:
      v.visit(container);
      break;
    case BaseCompositeContainerVisitor.POST_ORDER:
      break;
    default:
      throw new DynamicException(
          "can't visit BaseCompositeContainer."
              + " reason: unknown visitor order");
    }
    for (BaseCompositeIterator iter = container.getCompositeIterator(); iter
        .hasNext();) {
      BaseComposite c = iter.next();
      if (c instanceof BaseCompositeContainer) {
        visit((BaseCompositeContainer) c, v);
      }
    }
    // getOrder is asked again after the children are walked, so its value must stay fixed for the
    // whole walk.
    switch (v.getOrder()) {
    case BaseCompositeContainerVisitor.PRE_ORDER:
      break;
    case BaseCompositeContainerVisitor.POST_ORDER:
      v.visit(container);
      break;
    default:
      throw new DynamicException(
          "can't visit BaseCompositeContainer."
              + " reason: unknown visitor order");

    }
  }
}
