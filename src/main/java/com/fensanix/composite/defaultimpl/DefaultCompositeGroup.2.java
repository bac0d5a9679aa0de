package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.event.CompositeEventVetoException;
import com.fensanix.composite.event.CompositeGroupListener;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graphics.Anchor;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Size;
import java.util.List;

class DefaultCompositeGroup
  extends DefaultComposite
  implements CompositeGroup
  {
    
  protected int foldstate;
  protected boolean adjustSizeToSingleChild;
  // foldable flag
  private boolean d;
  // folding anchor
  private Anchor e;
  // fold state button anchor
  private Anchor f;
  protected Size foldstatebuttonSize;
  // fold state button cursor
  private int g = 1;
  // folded geometry
  private String i;
  // folded style
  private String j;
  protected BoundingBox bboxFolded;
  protected int sizeadjustment;
  protected int verticalContentBorder;
  protected int horizontalContentBorder;
  private List k;
  private CompositeGroupListener l;

  public int getSizeAdjustment()
    {
    return sizeadjustment;
    }

  public void setSizeAdjustment(int sizeadjustment)
    {
    AttributeFactory      factory = null;
    AttributeSet         attrs = null;
    AttributeSet         oattrs = null;
    AttributeSet         gattrs = null;
    AttributeSet         goattrs = null;

    // The sets exist only when attributable events are raised. Otherwise all stay null and the
    // event below is fired with null sets.
    if(raiseAttributableEvents())
      {
      factory = AttributeFactory.newInstance();
      attrs = factory.newAttributeSet();
      oattrs = factory.newAttributeSet();
      gattrs = factory.newAttributeSet();
      goattrs = factory.newAttributeSet();
      }

    internalSetSizeAdjustment(factory, sizeadjustment, gattrs, goattrs);

    // The Geometry wrapper is added only if the internal setter recorded a change. An unchanged
    // value still fires the event, with empty sets.
    if(gattrs != null && gattrs.size() > 0 && goattrs != null && goattrs.size() > 0)
      {
      try
        {
        // The Geometry attribute is built from an immutable copy, so later changes to gattrs do
        // not reach listeners. Construction failures are ignored, and the event then goes out
        // without the attribute.
        attrs.add(factory.immutableAttribute(
        factory.newAttribute("Geometry", factory.immutableAttributeSet(gattrs))));
        oattrs.add(factory.immutableAttribute(
        factory.newAttribute("Geometry", factory.immutableAttributeSet(goattrs))));
        }
      catch(IllegalAttributeException e)
        {
        // ignored
        }
      catch(IllegalNameException e)
        {
        // ignored
        }
      catch(IllegalValueException e)
        {
        // ignored
        }
      catch(ConstraintViolationException e)
        {
        // ignored
        }
      }

    // This event fires on every call, whether or not anything changed.
    fireAttributableOnSet_AttributesChanged(
    attrs != null ? factory.immutableAttributeSet(attrs) : null,
    oattrs != null ? factory.immutableAttributeSet(oattrs) : null);
    }

  protected final void internalSetSizeAdjustment(AttributeFactory factory,
  int sizeadjustment, AttributeSet attrs, AttributeSet oattrs)
    {
    if(this.sizeadjustment != sizeadjustment)
      {
      this.sizeadjustment = sizeadjustment;

      // The descriptor is reapplied with the state unchanged so it picks up the new setting,
      // before the bounding box is fitted to the content.
      internalChangeInteractionDescriptor(foldstate, foldstate);

      // + adjust current bounding box
      adjustBoundingBoxToContent();

      // Old and new sets both get the value after the change. Nothing is added when the value did
      // not change, so the caller then skips the Geometry wrapper.
      if(attrs != null && oattrs != null)
        {
        try
          {
          attrs.add(factory.immutableAttribute(
          factory.newAttribute(
          "SizeAdjustment",
          new Integer(this.sizeadjustment),
          getAttributeConstraint("Geometry.SizeAdjustment"))));
          oattrs.add(factory.immutableAttribute(
          factory.newAttribute(
          "SizeAdjustment",
          new Integer(this.sizeadjustment),
          getAttributeConstraint("Geometry.SizeAdjustment"))));
          }
        catch(IllegalAttributeException e)
          {
          // ignored
          }
        catch(IllegalNameException e)
          {
          // ignored
          }
        catch(IllegalValueException e)
          {
          // ignored
          }
        catch(ConstraintViolationException e)
          {
          // ignored
          }
        }
      }
    }

  public boolean isAdjustSizeToSingleChild()
    {
    return adjustSizeToSingleChild;
    }

  public void setAdjustSizeToSingleChild(boolean adjustSizeToSingleChild)
    {
    AttributeFactory      factory = null;
    AttributeSet         attrs = null;
    AttributeSet         oattrs = null;
    AttributeSet         gattrs = null;
    AttributeSet         goattrs = null;

    if(raiseAttributableEvents())
      {
      factory = AttributeFactory.newInstance();
      attrs = factory.newAttributeSet();
      oattrs = factory.newAttributeSet();
      gattrs = factory.newAttributeSet();
      goattrs = factory.newAttributeSet();
      }

    internalSetAdjustSizeToSingleChild(factory, adjustSizeToSingleChild, gattrs, goattrs);

    if(gattrs != null && gattrs.size() > 0 && goattrs != null && goattrs.size() > 0)
      {
      try
        {
        attrs.add(factory.immutableAttribute(
        factory.newAttribute("Geometry", factory.immutableAttributeSet(gattrs))));
        oattrs.add(factory.immutableAttribute(
        factory.newAttribute("Geometry", factory.immutableAttributeSet(goattrs))));
        }
      catch(IllegalAttributeException e)
        {
        // ignored
        }
      catch(IllegalNameException e)
        {
        // ignored
        }
      catch(IllegalValueException e)
        {
        // ignored
        }
      catch(ConstraintViolationException e)
        {
        // ignored
        }
      }

    fireAttributableOnSet_AttributesChanged(
    attrs != null ? factory.immutableAttributeSet(attrs) : null,
    oattrs != null ? factory.immutableAttributeSet(oattrs) : null);
    }

  protected final void internalSetAdjustSizeToSingleChild(AttributeFactory factory,
  boolean adjustSizeToSingleChild, AttributeSet attrs, AttributeSet oattrs)
    {
    if(this.adjustSizeToSingleChild != adjustSizeToSingleChild)
      {
      this.adjustSizeToSingleChild = adjustSizeToSingleChild;

      internalChangeInteractionDescriptor(foldstate, foldstate);

      // + adjust current bounding box
      adjustBoundingBoxToContent();

      if(attrs != null && oattrs != null)
        {
        try
          {
          attrs.add(factory.immutableAttribute(
          factory.newAttribute(
          "AdjustSizeToSingleChild",
          this.adjustSizeToSingleChild ? Boolean.TRUE : Boolean.FALSE,
          getAttributeConstraint("Geometry.AdjustSizeToSingleChild"))));
          oattrs.add(factory.immutableAttribute(
          factory.newAttribute(
          "AdjustSizeToSingleChild",
          this.adjustSizeToSingleChild ? Boolean.TRUE : Boolean.FALSE,
          getAttributeConstraint("Geometry.AdjustSizeToSingleChild"))));
          }
        catch(IllegalAttributeException e)
          {
          // ignored
          }
        catch(IllegalNameException e)
          {
          // ignored
          }
        catch(IllegalValueException e)
          {
          // ignored
          }
        catch(ConstraintViolationException e)
          {
          // ignored
          }
        }
      }
    }

  public boolean isFoldable()
    {
    return d;
    }

  public void setFoldable(boolean foldable)
    {
    AttributeFactory      factory = null;
    AttributeSet         attrs = null;
    AttributeSet         oattrs = null;
    AttributeSet         gattrs = null;
    AttributeSet         goattrs = null;

    if(raiseAttributableEvents())
      {
      factory = AttributeFactory.newInstance();
      attrs = factory.newAttributeSet();
      oattrs = factory.newAttributeSet();
      gattrs = factory.newAttributeSet();
      goattrs = factory.newAttributeSet();
      }

    internalSetFoldable(factory, foldable, gattrs, goattrs);

    if(gattrs != null && gattrs.size() > 0 && goattrs != null && goattrs.size() > 0)
      {
      try
        {
        attrs.add(factory.immutableAttribute(
        factory.newAttribute("Geometry", factory.immutableAttributeSet(gattrs))));
        oattrs.add(factory.immutableAttribute(
        factory.newAttribute("Geometry", factory.immutableAttributeSet(goattrs))));
        }
      catch(IllegalAttributeException e)
        {
        // ignored
        }
      catch(IllegalNameException e)
        {
        // ignored
        }
      catch(IllegalValueException e)
        {
        // ignored
        }
      catch(ConstraintViolationException e)
        {
        // ignored
        }
      }
    
    fireAttributableOnSet_AttributesChanged(
    attrs != null ? factory.immutableAttributeSet(attrs) : null,
    oattrs != null ? factory.immutableAttributeSet(oattrs) : null);
    }

  protected final void internalSetFoldable(AttributeFactory factory,
  boolean foldable, AttributeSet attrs, AttributeSet oattrs)
    {
    boolean  update = false;

    if(d != foldable)
      {
      // A group switched to foldable is refreshed only when foldstate is not 2. k() runs before
      // z() and l() after it, so z() changes state between the two calls, the same pairing
      // setFoldState and toggleFoldState use.
      update = (foldable && foldstate != 2);
      if(update) k();
      z(foldable);
      if(update) l();

      if(attrs != null && oattrs != null)
        {
        try
          {
          // Foldable is written from d rather than the argument; z(foldable) has already run, so
          // both sets carry the state after the change.
          attrs.add(factory.immutableAttribute(
          factory.newAttribute("Foldable",
          d ? Boolean.TRUE : Boolean.FALSE,
          getAttributeConstraint("Geometry.Foldable"))));
          oattrs.add(factory.immutableAttribute(
          factory.newAttribute("Foldable",
          d ? Boolean.TRUE : Boolean.FALSE,
          getAttributeConstraint("Geometry.Foldable"))));
          }
        catch(IllegalAttributeException e)
          {
          // ignored
          }
        catch(IllegalNameException e)
          {
          // ignored
          }
        catch(IllegalValueException e)
          {
          // ignored
          }
        catch(ConstraintViolationException e)
          {
          // ignored
          }
        }
      }
    }

  /**
   * Maps the folding anchor back to a placement: (2,2) gives 1, (0,0) gives 2, any other anchor
   * gives 0. This is the inverse of setFoldPlacement.
   */
  public int getFoldPlacement()
    {
    switch(e.components[0])
      {
      case 0:
        switch(e.components[1])
          {
          case 0:
            return 2;
          }
        break;
      case 2:
        switch(e.components[1])
          {
          case 2:
            return 1;
          }
        break;
      }

    return 0;
    }

  public void setFoldPlacement(int placement)
    {
    // Only placements 1 and 2 are accepted; any other value throws, so 0 from getFoldPlacement
    // cannot be passed back in.
    switch (placement)
      {
      case 1:
        setFoldingAnchor(new Anchor(2, 2));
        break;
      case 2:
        setFoldingAnchor(new Anchor(0, 0));
        break;
      default:
        throw new InvalidArgumentException("invalid fold-placement value");
      }
    }

  public Anchor getFoldingAnchor()
    {
    // A copy is returned so callers cannot change the stored anchor.
    return new Anchor(e);
    }

  public void setFoldingAnchor(Anchor foldingAnchor)
    {
    AttributeFactory      factory = null;
    AttributeSet         attrs = null;
    AttributeSet         oattrs = null;
    AttributeSet         gattrs = null;
    AttributeSet         goattrs = null;

    if(raiseAttributableEvents())
      {
      factory = AttributeFactory.newInstance();
      attrs = factory.newAttributeSet();
      oattrs = factory.newAttributeSet();
      gattrs = factory.newAttributeSet();
      goattrs = factory.newAttributeSet();
      }

    internalSetFoldingAnchor(factory, foldingAnchor, gattrs, goattrs);

    if(gattrs != null && gattrs.size() > 0 && goattrs != null && goattrs.size() > 0)
      {
      try
        {
        attrs.add(factory.immutableAttribute(
        factory.newAttribute("Geometry", factory.immutableAttributeSet(gattrs))));
        oattrs.add(factory.immutableAttribute(
        factory.newAttribute("Geometry", factory.immutableAttributeSet(goattrs))));
        }
      catch(IllegalAttributeException e)
        {
        // ignored
        }
      catch(IllegalNameException e)
        {
        // ignored
        }
      catch(IllegalValueException e)
        {
        // ignored
        }
      catch(ConstraintViolationException e)
        {
        // ignored
        }
      }

    fireAttributableOnSet_AttributesChanged(
    attrs != null ? factory.immutableAttributeSet(attrs) : null,
    oattrs != null ? factory.immutableAttributeSet(oattrs) : null);
    }

  protected final void internalSetFoldingAnchor(AttributeFactory factory,
  Anchor foldingAnchor, AttributeSet attrs, AttributeSet oattrs)
    {
    // Equal anchors cause no change and add no attributes. A null e would throw here, so e must be
    // set before this method runs.
    if(!this.e.equals(foldingAnchor))
      {
      // A defensive copy is stored so the caller's Anchor can later change without affecting the
      // group.
      this.e = new Anchor(foldingAnchor);

      if(attrs != null && oattrs != null)
        {
        try
          {
          attrs.add(factory.immutableAttribute(
          factory.newAttribute("FoldingAnchor",
          new Anchor(foldingAnchor),
          getAttributeConstraint("Geometry.FoldingAnchor"))));
          oattrs.add(factory.immutableAttribute(
          factory.newAttribute("FoldingAnchor",
          new Anchor(foldingAnchor),
          getAttributeConstraint("Geometry.FoldingAnchor"))));
          }
        catch(IllegalAttributeException e)
          {
          // ignored
          }
        catch(IllegalNameException e)
          {
          // ignored
          }
        catch(IllegalValueException e)
          {
          // ignored
          }
        catch(ConstraintViolationException e)
          {
          // ignored
          }
        }
      }
    }

  public int getFoldState()
    {
    return foldstate;
    }

  public void setFoldState(int foldState)
    {
    // Only 1 and 2 are valid fold states; any other value is ignored without an error.
    if(foldState != 1 && foldState != 2)
      return;

    // A group that is not foldable, or a request for the state it already has, leaves everything
    // unchanged and fires no events.
    if(d && foldstate != foldState)
      {
      k();

      // A() decides whether the new state is taken. Post-resize and attribute events fire only if
      // it returns true, and the bare change event carries null sets.
      if(A(foldState))
        {
        f();

        l();

        fireCompositePostResizingEvent();

        fireAttributableOnSet_AttributesChanged(null, null);
        }
      }
    }

  public void toggleFoldState()
    {
    boolean folded = false;

    if(d)
      {
      k();

      switch(foldstate)
        {
        case 1:
          // When the group folds into state 2, any selection is cleared.
          if((folded = A(2)))
            {
            if(hasSelection()) unselectAll();
            }
          break;
        case 2:
          folded = A(1);
          break;
        default:
          break;
        }

      if(folded)
        {
        f();

        l();

        fireCompositePostResizingEvent();

        fireAttributableOnSet_AttributesChanged(null, null);
        }
      }
    }

  public Size getFoldStateSize(int foldState)
    {
    switch(foldState)
      {
      case 1:
        // State 1 reports the folded box and state 2 the main bounding box; other states throw.
        return bboxFolded.getSize();
      case 2:
        return boundingBox.getSize();
      default:
        throw new DynamicException("not yet implemented");
      }
    }

  public void setFoldStateSize(int foldState, Size folded)
    {
    if(folded == null)
      {
      throw new InvalidArgumentException("given size instance must not be null");
      }

    try
      {
      boolean  same = true;
      Size     bbsize = null;
      int[]    fdim = folded.extensions;
      int[]    min = minimumsize.extensions;
      // The requested size is raised to at least minimumsize for state 2 only; state 1 takes the
      // folded size exactly as given.
      int      width = Math.max(fdim[0], min[0]);
      int      height = Math.max(fdim[1], min[1]);

      switch(foldState)
        {
        case 1:
          same = ((bbsize = bboxFolded.getSize()).extensions[0] == fdim[0] &&
          (bbsize = bboxFolded.getSize()).extensions[1] == fdim[1]);
          // Resize events are fired only if the state being sized is the current one and the size
          // really changes. A veto thrown by the pre-resize event skips setSize and is swallowed
          // below.
          if(foldstate == foldState && !same) fireCompositePreResizingEvent();
          bboxFolded.setSize(new Size(fdim[0], fdim[1]));
          if(foldstate == foldState && !same) fireCompositePostResizingEvent();
          break;
        case 2:
          double x = 1.0d;
          double y = 1.0d;
          same = ((bbsize = boundingBox.getSize()).extensions[0] == width &&
          (bbsize = boundingBox.getSize()).extensions[1] == height);
          // When the size is unchanged or the group is not resizable, the current box size is
          // kept, so setSize below leaves the box as it is.
          width = !same && isResizable() ? width : (bbsize = boundingBox.getSize()).extensions[0];
          height = !same && isResizable() ? height : (bbsize = boundingBox.getSize()).extensions[1];
          if(foldstate == foldState && !same && isResizable())
            {
            fireCompositePreResizingEvent();
            // Scale factors are new size over old size, read before setSize replaces the box, e.g.
            // 100 to 150 wide gives x = 1.5. A zero on either side leaves the factor at 1, so
            // there is no division by zero.
            x = 0 != width && 0 != boundingBox.getWidth() ? width / (double)boundingBox.getWidth() : 1;
            y = 0 != height && 0 != boundingBox.getHeight() ? height / (double)boundingBox.getHeight() : 1;
            }
          // setSize runs even when nothing changed or the group is not resizable; in those cases
          // width and height equal the current size.
          boundingBox.setSize(new Size(width, height));
          if(foldstate == foldState && !same && isResizable())
            {
            // The coordinate system is scaled only after the new size is set, and before listeners
            // get the post-resize event.
            internalAdjustCoordinateSystem(x, y);
            fireCompositePostResizingEvent();
            }
          break;
        default:
          throw new DynamicException("not yet implemented");
        }
      }
    catch(CompositeEventVetoException e)
      {
      // ignore this one
      }
    }

  public Anchor getFoldStateButtonAnchor()
    {
    return new Anchor(f);
    }

  public void setFoldStateButtonAnchor(Anchor foldStateButtonAnchor)
    {
    AttributeFactory      factory = null;
    AttributeSet         attrs = null;
    AttributeSet         oattrs = null;
    AttributeSet         gattrs = null;
    AttributeSet         goattrs = null;

    if(raiseAttributableEvents())
      {
      factory = AttributeFactory.newInstance();
      attrs = factory.newAttributeSet();
      oattrs = factory.newAttributeSet();
      gattrs = factory.newAttributeSet();
      goattrs = factory.newAttributeSet();
      }

    internalSetFoldStateButtonAnchor(factory, foldStateButtonAnchor, gattrs, goattrs);

    if(gattrs != null && gattrs.size() > 0 && goattrs != null && goattrs.size() > 0)
      {
      try
        {
        attrs.add(factory.immutableAttribute(
        factory.newAttribute("Geometry", factory.immutableAttributeSet(gattrs))));
        oattrs.add(factory.immutableAttribute(
        factory.newAttribute("Geometry", factory.immutableAttributeSet(goattrs))));
        }
      catch(IllegalAttributeException e)
        {
        // ignored
        }
      catch(IllegalNameException e)
        {
        // ignored
        }
      catch(IllegalValueException e)
        {
        // ignored
        }
      catch(ConstraintViolationException e)
        {
        // ignored
        }
      }

    fireAttributableOnSet_AttributesChanged(
    attrs != null ? factory.immutableAttributeSet(attrs) : null,
    oattrs != null ? factory.immutableAttributeSet(oattrs) : null);
    }

  protected final void internalSetFoldStateButtonAnchor(AttributeFactory factory,
  Anchor foldStateButtonAnchor, AttributeSet attrs, AttributeSet oattrs)
    {
    if(!this.f.equals(foldStateButtonAnchor))
      {
      // The button is moved right away, but no attribute event is raised for the move itself.
      this.f = new Anchor(foldStateButtonAnchor);

      // + internal use, no changed value to fire
      internalAdjustFoldStateButtonLocation();

      if(attrs != null && oattrs != null)
        {
        try
          {
          attrs.add(factory.immutableAttribute(
          factory.newAttribute("FoldStateButtonAnchor",
          new Anchor(foldStateButtonAnchor),
          getAttributeConstraint("Geometry.FoldStateButtonAnchor"))));
          oattrs.add(factory.immutableAttribute(
          factory.newAttribute("FoldStateButtonAnchor",
          new Anchor(foldStateButtonAnchor),
          getAttributeConstraint("Geometry.FoldStateButtonAnchor"))));
          }
        catch(IllegalAttributeException e)
          {
          // ignored
          }
        catch(IllegalNameException e)
          {
          // ignored
          }
        catch(IllegalValueException e)
          {
          // ignored
          }
        catch(ConstraintViolationException e)
          {
          // ignored
          }
        }
      }
    }

  public Size getFoldStateButtonSize()
    {
    return new Size(foldstatebuttonSize);
    }

  public void setFoldStateButtonSize(Size foldstatebuttonSize)
    {
    if(foldstatebuttonSize == null)
      {
      throw new InvalidArgumentException("given size instance must not be null");
      }

    int[]  fdim = foldstatebuttonSize.extensions;
    // The values are copied into the existing foldstatebuttonSize, not assigned by reference, so
    // the caller's Size is never aliased. No attribute event is fired here.
    int[]  fbdim = this.foldstatebuttonSize.extensions;

    // + internal use, no changed value to fire
    fbdim[0] = fdim[0];
    fbdim[1] = fdim[1];
    // The button is resized for the current fold state.
    internalAdjustFoldStateButtonSize(foldstate);
    }

  public int getFoldStateButtonCursor()
    {
    return g;
    }

  public void setFoldStateButtonCursor(int foldStateButtonCursor)
    {
    this.g = foldStateButtonCursor;
    }

  public String getFoldedGeometry()
    {
    return i;
    }

  public void setFoldedGeometry(String foldedGeometry)
    {
    this.i = foldedGeometry;
    boolean  update = true;

    if (d)
      {
      switch (foldstate)
        {
        case 1:
          update = false;
          break;
        default:
          break;
        }
      }

    // update is false only when the group is foldable and foldstate is 1. Only then is the folded
    // representation built again from the new geometry string; otherwise the string is only
    // stored.
    if(!update)
      {
      internalDestroyFoldedRepresentation();
      internalCreateFoldedRepresentation();
      }
    }

  public String getFoldedStyle()
    {
    return j;
    }

  public void setFoldedStyle(String foldedStyle)
    {
    this.j = foldedStyle;
    }

  public int getHorizontalContentBorder()
    {
    return horizontalContentBorder;
    }
  
  public void setHorizontalContentBorder(int horizontalContentBorder)
    {
    AttributeFactory      factory = null;
    AttributeSet         attrs = null;
    AttributeSet         oattrs = null;
    AttributeSet         gattrs = null;
    AttributeSet         goattrs = null;

    if(raiseAttributableEvents())
      {
      factory = AttributeFactory.newInstance();
      attrs = factory.newAttributeSet();
      oattrs = factory.newAttributeSet();
      gattrs = factory.newAttributeSet();
      goattrs = factory.newAttributeSet();
      }

    internalSetHorizontalContentBorder(factory, horizontalContentBorder, gattrs, goattrs);

    if(gattrs != null && gattrs.size() > 0 && goattrs != null && goattrs.size() > 0)
      {
      try
        {
        attrs.add(factory.immutableAttribute(
        factory.newAttribute("Geometry", factory.immutableAttributeSet(gattrs))));
        oattrs.add(factory.immutableAttribute(
        factory.newAttribute("Geometry", factory.immutableAttributeSet(goattrs))));
        }
      catch(IllegalAttributeException e)
        {
        // ignored
        }
      catch(IllegalNameException e)
        {
        // ignored
        }
      catch(IllegalValueException e)
        {
        // ignored
        }
      catch(ConstraintViolationException e)
        {
        // ignored
        }
      }

    fireAttributableOnSet_AttributesChanged(
    attrs != null ? factory.immutableAttributeSet(attrs) : null,
    oattrs != null ? factory.immutableAttributeSet(oattrs) : null);
    }

  protected final void internalSetHorizontalContentBorder(AttributeFactory factory,
  int horizontalContentBorder, AttributeSet attrs, AttributeSet oattrs)
    {
    if(this.horizontalContentBorder != horizontalContentBorder)
      {
      this.horizontalContentBorder = horizontalContentBorder;

      // + guarantee padding left and padding right is set to the same value
      internalSetContentBorderLeft(horizontalContentBorder);
      internalSetContentBorderRight(horizontalContentBorder);

      if(attrs != null && oattrs != null)
        {
        try
          {
          attrs.add(factory.immutableAttribute(
          factory.newAttribute("HorizontalContentBorder",
          new Integer(this.horizontalContentBorder),
          getAttributeConstraint("Geometry.HorizontalContentBorder"))));
          oattrs.add(factory.immutableAttribute(
          factory.newAttribute("HorizontalContentBorder",
          new Integer(this.horizontalContentBorder),
          getAttributeConstraint("Geometry.HorizontalContentBorder"))));
          }
        catch(IllegalAttributeException e)
          {
          // ignored
          }
        catch(IllegalNameException e)
          {
          // ignored
          }
        catch(IllegalValueException e)
          {
          // ignored
          }
        catch(ConstraintViolationException e)
          {
          // ignored
          }
        }
      }
    }

  public int getVerticalContentBorder()
    {
    return verticalContentBorder;
    }
  
  public void setVerticalContentBorder(int verticalContentBorder)
    {
    AttributeFactory      factory = null;
    AttributeSet         attrs = null;
    AttributeSet         oattrs = null;
    AttributeSet         gattrs = null;
    AttributeSet         goattrs = null;

    if(raiseAttributableEvents())
      {
      factory = AttributeFactory.newInstance();
      attrs = factory.newAttributeSet();
      oattrs = factory.newAttributeSet();
      gattrs = factory.newAttributeSet();
      goattrs = factory.newAttributeSet();
      }

    internalSetVerticalContentBorder(factory, verticalContentBorder, gattrs, goattrs);

    if(gattrs != null && gattrs.size() > 0 && goattrs != null && goattrs.size() > 0)
      {
      try
        {
        attrs.add(factory.immutableAttribute(
        factory.newAttribute("Geometry", factory.immutableAttributeSet(gattrs))));
        oattrs.add(factory.immutableAttribute(
        factory.newAttribute("Geometry", factory.immutableAttributeSet(goattrs))));
        }
      catch(IllegalAttributeException e)
        {
        // ignored
        }
      catch(IllegalNameException e)
        {
        // ignored
        }
      catch(IllegalValueException e)
        {
        // ignored
        }
      catch(ConstraintViolationException e)
        {
        // ignored
        }
      }

    fireAttributableOnSet_AttributesChanged(
    attrs != null ? factory.immutableAttributeSet(attrs) : null,
    oattrs != null ? factory.immutableAttributeSet(oattrs) : null);
    }

  }
