/*
 * Wraps one Label2D primitive as a composite that shows text, and can draw a representation (a
 * CompositeLabelRectangle when built from a coordinate system) behind it. Text, alignment, margin,
 * font, wrap and size-adjustment changes are passed to label2D, and the representation is then
 * revalidated so it follows the new text layout. Geometry descriptors, style descriptors and
 * attribute sets all end up as calls on label2D, with the representation's own attributes nested
 * under "Representation". The size adjustment mode also drives the mode masks of the four corner
 * handles in the interaction descriptor. Both draw variants switch the renderer's
 * "suppress_text_border" flag off for the duration of the call.
 */
package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeLabel;
import com.fensanix.composite.CompositeLabelRepresentation;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryDescriptorItem;
import com.fensanix.composite.geometry.GeometryItem;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.geometry.GeometryUtilities;
import com.fensanix.composite.label.CompositeLabelRectangle;
import com.fensanix.composite.style.StyleDescriptor;
import com.fensanix.composite.style.StyleDescriptorItem;
import com.fensanix.composite.style.StyleItem;
import com.fensanix.composite.style.StyleItemInfo;
import com.fensanix.composite.style.StyleNotApplicableException;
import com.fensanix.composite.style.StyleUtilities;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.AttributeOperations;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.PrimitiveAttributes;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.TextFormatter;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.interaction.DefaultInteractionDescriptor;
import com.fensanix.graphics.interaction.HandleInteractionItem;
import com.fensanix.graphics.interaction.InteractionConfiguration;
import com.fensanix.graphics.interaction.InteractionDescriptor;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionItem;
import com.fensanix.graphics.interaction.RectInteractionItem;
import com.fensanix.graphics.primitive2D.Label2D;
import com.fensanix.graphics.render.Renderer;
import com.fensanix.graphics.render.RendererConfiguration;
import com.fensanix.graphics.render.RendererConfigurationUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A Composite which can hold a text label using the Label2D primitive.
 * The label can get a representation like a rectangle.
 */
class DefaultCompositeLabel extends DefaultComposite 
                                    implements CompositeLabel
{

  /**
   * The label object that is held by this composite.
   */
  private Label2D label2D;

  /**
   * An optional representation of this label.
   */
  private CompositeLabelRepresentation representation;
  
  /**
   * Creates a new CompositeLabel.
   */
  DefaultCompositeLabel (CoordinateSystem coords)
  {
    
    // The superclass gets a mutable conversion of coords, while the label bounds below are read
    // from the original argument. Each scale limit is cast to int, which truncates toward zero: a
    // minimum of 10.7 becomes 10 and -0.5 becomes 0.
    super(CoordinateSystemUtilities.convertToMutableCoordinateSystem(coords));
      
    // init label object
    int minX = (int) coords.getScaleMinimum(0);
    // Axis 0 gives the x limits and axis 1 the y limits. For example, scales 0..100 on x and 0..50
    // on y build Label2D(0, 0, 100, 50).
    int minY = (int) coords.getScaleMinimum(1);
    int maxX = (int) coords.getScaleMaximum(0);
    int maxY = (int) coords.getScaleMaximum(1);
    label2D = new Label2D(minX, minY, maxX, maxY);
    
    // init label object
    label2D.enableClipping(true);
    label2D.setFontUnit(0);
   
    // no line transforming is needed
    label2D.updateTextFormatter = false;
  
    // add label as primitive
    super.addPrimitive(label2D);
   
    // init representation
    this.representation = new CompositeLabelRectangle();
    // The representation is registered only after label2D exists and has been added, so it
    // receives the same label instance that this composite holds and changes.
    representation.registerCompositeLabel(this, label2D);    
      
  }
  
  /**
   * Creates a new copy of a CompositeLabel.
   */
  DefaultCompositeLabel (CompositeLabel source)
  { 
    
    // super attributes
    DefaultCompositeLabel srccompositelabel = (DefaultCompositeLabel) source;
    // The source is cast to DefaultCompositeLabel, so passing any other CompositeLabel
    // implementation raises ClassCastException here, before any state is copied.
    internalDeepCopyBaseComposite(source);
    this.selectable = srccompositelabel.isSelectable();
    // A copy always starts unselected, whatever the source's selection state.
    this.selected = false;
    this.movable = srccompositelabel.isMovable();
    this.resizable = srccompositelabel.isResizable();
    this.minimumsize = new Size(srccompositelabel.minimumsize);
    // The internal minimum size is reset to 1x1 instead of being copied, while the public minimum
    // size above is copied into a new Size.
    this.internal_minimumsize = new Size(1, 1);
    internalDeepCopyConstraintRegistry(source);
    // A fresh list is installed before any primitive is added, so the copy never shares the
    // source's primitive list.
    this.primitives = new ArrayList<Primitive>();
      
    // label object
    label2D = (Label2D) srccompositelabel.label2D.deepCopy();
    // super.addPrimitive is needed because this class overrides addPrimitive to throw. The
    // deep-copied label is added first, ahead of any other primitive.
    super.addPrimitive(label2D);
      
    // copy the remaining primitives
    PrimitiveIterator it = srccompositelabel.getPrimitiveIterator();
    // The source's label2D is recognised by reference and skipped, because its deep copy has
    // already been added above.
    while (it.hasNext()) {
        Primitive primitive = it.next();
        if (primitive != srccompositelabel.label2D) {
            this.addPrimitive(primitive.deepCopy());
        }
    }
    // The info value identifier restarts at 0 for the copy.
    this.infovalue_identifier = 0;
    // The bounding box and transform are copied into new objects, and a null source transform
    // stays null.
    this.boundingBox = new BoundingBox(srccompositelabel.getBoundingBox());
    this.transform = (srccompositelabel.getTransform()) == null ? null : 
                        new Transform2D(srccompositelabel.getTransform());
    // The copy's coordinate system is a mutable conversion of the source's coordinate system, set
    // after the primitives have been copied.
    coordSystem = CoordinateSystemUtilities.convertToMutableCoordinateSystem
                                              (source.getCoordinateSystem());
    
    // representation
    this.representation = srccompositelabel.representation.deepCopy(this, label2D); 
    
  } 
  
  
  public String getText()
  {
    return label2D.getText();
  }

  /**
   * The setters for text, both alignments, margins, font, word wrap, first-word character wrap and
   * size adjustment call representation.revalidate() after changing label2D, because these
   * settings can change the text layout. The stroke, paint, clipping and line shortening setters
   * change only label2D.
   */
  public void setText (String text)
  {
    label2D.setText(text);
    if (representation != null) { representation.revalidate(); }      
  }
  
  public TextFormatter getTextFormatter()
  {
    return label2D.getTextFormatter();
  }
  
  public int getVerticalAlignment()
  {
    return label2D.getVerticalAlignment();
  }
 
  public void setVerticalAlignment (int alignment)
  {
    label2D.setVerticalAlignment(alignment);
    if (representation != null) { representation.revalidate(); }     
  }
  
  public int getHorizontalAlignment()
  {
    return label2D.getHorizontalAlignment();
  }

  public void setHorizontalAlignment (int alignment)
  {
    label2D.setHorizontalAlignment(alignment);
    if (representation != null) { representation.revalidate(); }     
  }
  
  public int getMarginLeft()
  {
    return label2D.getMarginLeft();
  }
  
  public void setMarginLeft (int value)
  {
    label2D.setMarginLeft(value);  
    if (representation != null) { representation.revalidate(); }     
  }
  
  public int getMarginTop()
  {
    return label2D.getMarginTop();
  }
  
  public void setMarginTop (int value)
  {
    label2D.setMarginTop(value);
    if (representation != null) { representation.revalidate(); }     
  }
  
  public int getMarginRight()
  {
    return label2D.getMarginRight();
  }
  
  public void setMarginRight (int value)
  {
    label2D.setMarginRight(value);
    if (representation != null) { representation.revalidate(); }     
  }
  
  public int getMarginBottom()
  {
    return label2D.getMarginBottom();
  }
  
  public void setMarginBottom (int value)
  {
    label2D.setMarginBottom(value);   
    if (representation != null) { representation.revalidate(); }     
  }
    
  /**
   * All four margins go to label2D in one call, followed by a single revalidate instead of four.
   */
  public void setMargins (int left, int top, int right, int bottom)
  {
    label2D.setMargins(left,top,right,bottom);   
    if (representation != null) { representation.revalidate(); }  
  }
    
  public StrokeFormat getStroke()
  {
    return label2D.getStroke();
  }

  /**
   * Only label2D changes here; the representation is not revalidated and no event is fired.
   */
  public void setStroke (StrokeFormat stroke)
  {
    label2D.setStroke(stroke);
  }

  public PaintFormat getPaint()
  {
    return label2D.getPaint();
  }

  public void setPaint (PaintFormat paint)
  {
    label2D.setPaint(paint);
  }

  public FontFormat getFont()
  {
    return label2D.getFont();
  }

  public void setFont (FontFormat font)
  {
    // The font is stored through label2D.setFontFormat, although the getter above reads
    // label2D.getFont.
    label2D.setFontFormat(font);
    if (representation != null) { representation.revalidate(); }     
  }

  public boolean isClippingEnabled()
  {
    return label2D.isClippingEnabled();
  }
  
  public void enableClipping (boolean flag)
  {
    label2D.enableClipping(flag);
  }

  /**
   * Line shortening is label2D's automatic shortening. KeepFirstCharacter has no setter in this
   * class and is changed only through applyGeometry and the attribute methods.
   */
  public boolean isLineShorteningEnabled()
  {
    return label2D.isAutomaticShorteningEnabled();
  }

  public void enableLineShortening (boolean flag)
  {
    label2D.enableAutomaticShortening(flag);
  }
  
  public boolean isWordWrapEnabled() {
      return label2D.isAutomaticWordWrapEnabled();
  }
    
  public void enableWordWrap (boolean flag) {
     label2D.enableAutomaticWordWrap(flag); 
     if (representation != null) { representation.revalidate(); }         
  }

  public boolean isFirstWordCharacterWrapEnabled() {
      return label2D.isFirstWordCharacterWrapEnabled();
  }
  
  public void enableFirstWordCharacterWrap (boolean flag) {
     
     label2D.enableFirstWordCharacterWrap(flag); 
     if (representation != null) { representation.revalidate(); }         
  }  
  
  public int getSizeAdjustmentMode() {
      return label2D.getSizeAdjustmentMode();    
  }
  
  /**
   * The mode is stored on label2D before the representation revalidates, so the revalidation sees
   * the new mode. The corner handle masks are then updated so that interaction matches the mode.
   */
  public void setSizeAdjustmentMode (int mode) {
     
     label2D.setSizeAdjustmentMode(mode); 
     if (representation != null) { representation.revalidate(); }

     updateHandleModemasks (mode);
  }
  
  /**
   * The mode is not changed here. The representation is recalculated and the handle masks are
   * reapplied from the mode label2D currently holds.
   */
  public void adjustSize() {
      if (representation != null) { representation.revalidate(); }
      
      updateHandleModemasks (label2D.getSizeAdjustmentMode());
  }
  
  /**
   * Adjust the size of this label according to the given scale values.
   * @param transform the transform
   * @param scale the scale values
   */
  public void adjustSize (Transform2D transform, ScaleValues scale) {
      // This overload revalidates the representation against the given transform and scale values
      // rather than its defaults, then reapplies the handle masks the same way as adjustSize().
      if (representation != null) { representation.revalidate(transform, scale); }
      
      updateHandleModemasks (label2D.getSizeAdjustmentMode());
  }
  
  public void setSize (Size size)
  {
    super.setSize(size);
  } 
  
  /**
   * Sets the bounding box of this label.
   */ 
  public void setBoundingBox(int originx,int originy,int width,int height) {
      super.setBoundingBox (originx, originy, width, height);
  }  
  
  /**
   * Lays out this label.
   */
  public void layout(int originx,int originy,int width,int height) {
      super.layout(originx, originy, width, height);
  }
  
 /**
  * Copying goes through the copy constructor, so the copy gets its own label, primitive list,
  * bounding box and representation.
  */
 public Composite deepCopy() {return new DefaultCompositeLabel(this);}

 /**
  * The primitive set is fixed at the label plus whatever the constructors add, so adding, removing
  * or clearing primitives from outside throws DynamicException.
  */
 public void addPrimitive(Primitive primitive) {throw new  DynamicException("operation not supported");}
 
 public void removePrimitive(Primitive primitive) {throw new  DynamicException("operation not supported");}
 
 public void removeAllPrimitives() {throw new DynamicException("operation not supported");}

 /**
  * Only the geometry-level SizeAdjustment and the label items' attributes are read. Any attribute
  * that is absent leaves the current label2D setting as it is.
  */
 public void applyGeometry(GeometryDescriptor geometry)
                                        throws GeometryNotSupportedException {
    
   // check parameter
   if (geometry==null) {
     // A null descriptor is rejected before any state changes.
     throw new GeometryNotSupportedException("the geometry is 'null'");
   }
     
   // check if the geometry descriptor is a label composite geometry.
   if (geometry.getType() != 5) {
      // Only descriptor type 5 is accepted. Any other type throws with a message built from
      // GeometryUtilities' name for that type, and the coordinate system is left unchanged.
      throw new GeometryNotSupportedException(
        "the geometry of type " + 
        GeometryUtilities.toStringGeometryDescriptorType(
                               geometry.getType()) + 
        " is not supported by a composite swimlane");    
   }
     
   // get and store the CoordinateSystem object.
   this.coordSystem = CoordinateSystemUtilities.
                       convertToMutableCoordinateSystem
                         (geometry.getCoordinateSystem()); 
     
   // apply geometry attributes (for whole geometry)
   AttributeSet geometryAttributes = geometry.getAttributes();
   // Geometry-level attributes are optional. When SizeAdjustment is present, its string is
   // converted with PrimitiveAttributes.sizeAdjustmentToConstant without any constraint check.
   if (geometryAttributes != null) {
                         
     // SizeAdjustment
     Attribute attribute = geometryAttributes.get("SizeAdjustment");
     if (attribute != null) {
        // note: no Constraint check done. Assume that client ensures that
        // the attribute has a valid value if it is set. Otherwise the 
        // renderer is responsible for rendering something meaningful.
        int sizeadjustment = PrimitiveAttributes.sizeAdjustmentToConstant(
                                  (String) attribute.getValue());
        // The mode is stored on label2D before the handle masks are updated from the same value.
        label2D.setSizeAdjustmentMode(sizeadjustment);
        updateHandleModemasks (sizeadjustment);
     }  
   }
      
   // iterate over items
   Iterator it = geometry.iteratorItems();
   // Items are read in descriptor order. Items that are not of type 4 are skipped silently. If
   // there are several type-4 items, each is applied in turn, so later items overwrite the text
   // and flags set by earlier ones.
   while (it.hasNext()) {
       
      // get item
      GeometryDescriptorItem item = 
         (GeometryDescriptorItem) it.next();

      // only label items are handled
      if (item.getType() != 4) continue;

      // get geometry item
      GeometryItem geometryitem = item.getItem();
      
      // store geometry values in SelectionInfo
      label2D.addInfoValue("geometry",geometryitem.getName());
      // Each handled item records two info values on label2D: "geometry" holds the geometry item's
      // name and "GeometryName" holds the descriptor item's name.
      label2D.addInfoValue("GeometryName",item.getName());
     
      // get item attributes
      AttributeSet itemAttributes = geometryitem.getAttributes();

      // Text
      Attribute attribute = itemAttributes.get("Text");
      // Text is cast to String and the flags below are cast to Boolean, so a value of another type
      // raises ClassCastException.
      if (attribute != null) {
          label2D.setText((String) attribute.getValue());
      } 
     
      // Clipping
      attribute = itemAttributes.get("Clipping");
      // Clipping, LineShortening, KeepFirstCharacter, WordWrap and FirstWordCharacterWrap each map
      // to one label2D switch and are set only when present.
      if (attribute != null) {
          label2D.enableClipping(((Boolean) attribute.getValue()).booleanValue());
      }  
      
      // LineShortening
      attribute = itemAttributes.get("LineShortening");
      if (attribute != null) {
          label2D.enableAutomaticShortening(((Boolean) attribute.getValue()).booleanValue());
      }
        
      // KeepFirstCharacter
      attribute = itemAttributes.get("KeepFirstCharacter");
      if (attribute != null) {
          label2D.enableKeepingFirstCharacter(((Boolean) attribute.getValue()).booleanValue());
      } 
      
      // WordWrap
      attribute = itemAttributes.get("WordWrap");
      if (attribute != null) {
          label2D.enableAutomaticWordWrap(((Boolean) attribute.getValue()).booleanValue());
      }
      
      // FirstWordCharacterWrap
      attribute = itemAttributes.get("FirstWordCharacterWrap");
      if (attribute != null) {
          label2D.enableFirstWordCharacterWrap(((Boolean) attribute.getValue()).booleanValue());
      }
   }
   
   // The representation is revalidated once, after all items have been applied. No
   // composite-changed event is fired in this method.
   if (representation != null) { representation.revalidate(); }   
 }
 
 /**
  * Style types 0 and 1 are handed to the superclass, and type 6 is read here. A composite-changed
  * event is fired for every accepted type.
  */
 public void applyStyle(StyleDescriptor style)
                                throws StyleNotApplicableException {
  
   // check parameter
   if (style == null) {
     // A null style is rejected before anything is changed.
     throw new StyleNotApplicableException(
              "the style is 'null'");
   }

   // check if style descriptor is applicable to a label.
   if ( style.getType() != 6 &&
        style.getType() != 0 && 
        style.getType() != 1) {
      // Any type other than 6, 0 or 1 throws, with a message built from StyleUtilities' name for
      // that type.
      throw new StyleNotApplicableException(
        "the style of type " + 
        StyleUtilities.toStringStyleDescriptorType(
                               style.getType()) + 
        " is not applicable to a composite label");    
   }
         
   // For type 6, only the first style item is read. Its Fill, Stroke, Font and alignments are
   // applied, and the item is then recorded as info.
   if (style.getType() == 1 ||
       style.getType() == 0) {
       // these style types are handled by the super implementation.
       super.applyStyle(style);
   } else if (style.getType() == 6) {
       
       // iterate over style items
       Iterator it = style.iteratorItems();
       
       // get style item
       StyleDescriptorItem item = (StyleDescriptorItem) it.next();
           
       // get the style item
       StyleItem styleitem = item.getItem();

       // get style attributes
       AttributeSet itemattributes = styleitem.getAttributes();

       // Fill
       Attribute attribute = itemattributes.get("Fill");
       // Fill and Stroke go through setPaint and setStroke, which do not revalidate. Font goes
       // through setFont, which does revalidate the representation.
       if (attribute != null) {
           PaintFormat paint = (PaintFormat) attribute.getValue();
           setPaint(paint);
       }
       
       // Stroke
       attribute = itemattributes.get("Stroke");
       if (attribute != null) {
           StrokeFormat stroke = (StrokeFormat) attribute.getValue();
           setStroke(stroke);
       }
       
       // Font
       attribute = itemattributes.get("Font");
       if (attribute != null) {
           FontFormat font = (FontFormat) attribute.getValue();
           setFont(font);
       }
       
       // HorizontalAlignment
       attribute = itemattributes.get("HorizontalAlignment");
       // The alignment string is converted with PrimitiveAttributes.alignmentToConstant and
       // written straight to label2D. Because this bypasses setHorizontalAlignment, no revalidate
       // happens for this attribute.
       if (attribute != null) {
         // note: no Constraint check done. Assume that client ensures that
         // the attribute has a valid value if it is set. Otherwise the 
         // renderer is responsible for rendering something meaningful.
         int align = PrimitiveAttributes.alignmentToConstant(
                          (String) attribute.getValue());
         label2D.setHorizontalAlignment(align); 
       }
       
       // VerticalAlignment
       attribute = itemattributes.get("VerticalAlignment");
       // The vertical alignment is handled the same way as the horizontal one: it is converted
       // from its string and set on label2D without revalidating the representation.
       if (attribute != null) {
         // note: no Constraint check done. Assume that client ensures that
         // the attribute has a valid value if it is set. Otherwise the 
         // renderer is responsible for rendering something meaningful.
         int align = PrimitiveAttributes.alignmentToConstant(
                          (String) attribute.getValue());
         label2D.setVerticalAlignment(align); 
       }
       
       // store style values in StyleInfo
       StyleItemInfo info = new StyleItemInfo();
       // The applied style item is wrapped in a StyleItemInfo and stored on label2D under the info
       // key "style".
       info.styleitem = styleitem;
       label2D.addInfoValue("style",info); 
   }

   // notify listeners
   fireCompositeChangedEvent();
 }
  
  /**
   * Draws this label with text border suppression switched off,
   * restoring the previous setting afterwards.
   */
  public void draw(Renderer renderer, Device device, 
                    Transform2D transform) {
      
      // The current "suppress_text_border" value is saved so that it can be restored after
      // drawing.
      RendererConfiguration configuration = renderer.getConfiguration();
      boolean origSuppressDisplayedTextBorder = 
          RendererConfigurationUtil.getBoolean (configuration,
                                                              "suppress_text_border");
     
      // The flag is forced to false for the superclass draw. The finally block puts the saved
      // value back even if drawing throws: a configuration that held true holds true again
      // afterwards.
      try{
          
          RendererConfigurationUtil.setBoolean(configuration, "suppress_text_border", false);
          super.draw (renderer, device, transform);
      }
      finally{
          RendererConfigurationUtil.setBoolean(configuration, "suppress_text_border", origSuppressDisplayedTextBorder);
      } 
  }
  
  /**
   * Draws this label into the given window with text border suppression
   * switched off, restoring the previous setting afterwards.
   */
  public void draw(Renderer renderer, Device device, 
          int windowx, int windowy, int windowwidth, int windowheight) {

        // The windowed variant follows the same save, force-false and restore sequence around the
        // superclass's windowed draw.
        RendererConfiguration configuration = renderer.getConfiguration();
        boolean origSuppressDisplayedTextBorder = 
            RendererConfigurationUtil.getBoolean (configuration,
                                                                "suppress_text_border");
        // The restore sits in finally, so an exception from super.draw cannot leave the renderer
        // configuration with the flag switched off.
        try{    
            RendererConfigurationUtil.setBoolean(configuration, "suppress_text_border", false);
            super.draw (renderer, device, windowx, windowy, windowwidth, windowheight); 
        }
        finally{
            RendererConfigurationUtil.setBoolean(configuration, "suppress_text_border", origSuppressDisplayedTextBorder);
        } 
               
  }
   /**
    * Draws the representation first, then the composite itself.
    */
   public void drawComposite (Renderer renderer, Device device, 
                                                                                   Transform2D transform) {
       
       // The representation is drawn first, so the composite's primitives, including the label
       // text, are painted over it.
       if (representation != null) {
           representation.draw(renderer, device, transform);    
       }
           
       super.drawComposite (renderer, device, transform);
          
   }
     
  
  public boolean preActing(InteractionInfo info, int type)
  {
    return super.preActing(info, type);
  }


  public void postActing(InteractionInfo info, int type)
  {
    // The representation is revalidated before super.postActing runs, so the superclass finishes
    // the interaction with an up-to-date representation.
    if (representation != null) {
      representation.revalidate();    
    }
    
    super.postActing(info, type);
  }
  
  /**
   * Each call builds a new attribute set: the composite attributes (requested with false), then
   * the nested "Label" group and, when a representation exists, the "Representation" group.
   */
  public AttributeSet getAttributes() {
      
      // create a new AttributeSet
      AttributeFactory factory = AttributeFactory.newInstance();
      AttributeSet attributeset = factory.newAttributeSet();
      
      // add class composite attributes
      super.internalGetCompositeAttributes(attributeset, false);

      // add label attributes
      addLabelAttributes(attributeset);

      // return the attributes
      return attributeset;
  }
  
  /**
   * The composite attributes are applied before the label attributes, and both changed events fire
   * only after updatingAttributes is reset to false.
   */
  public void setAttributes(AttributeSet attributes) {
    
    // update mode is active
    updatingAttributes = true;
    
    // create new value sets that will hold the original 
    // attribute values if event must be fired.
    AttributeFactory factory = null;
    // The old and new value sets are created only when raiseAttributableEvents() is true.
    // Otherwise they stay null and null is passed to the event.
    AttributeSet oldattributevalues = null;
    AttributeSet newattributevalues = null;
    if (raiseAttributableEvents()) {
        factory = AttributeFactory.newInstance();
        oldattributevalues = factory.newAttributeSet();
        newattributevalues = factory.newAttributeSet();
    }
     
    // set Composite attributes
    super.internalSetCompositeAttributes(factory, attributes, 
                  oldattributevalues, newattributevalues, false);
  
    // apply label attributes
    applyLabelAttributes(attributes);
                    
    // update mode ends
    updatingAttributes = false;
    
    // notify listeners
    fireCompositeChangedEvent();
    // Listeners receive immutable views of the collected old and new values, or null for both when
    // events are off.
    fireAttributableOnSet_AttributesChanged 
            ((oldattributevalues != null) ? factory.immutableAttributeSet(oldattributevalues) : null, 
             (newattributevalues != null) ? factory.immutableAttributeSet(newattributevalues) : null);
  }
  
  /**
   * This differs from getAttributes only in passing true to internalGetCompositeAttributes. The
   * label and representation groups are built the same way.
   */
  public AttributeSet getAttributesTree() {
      
      // create a new AttributeSet
      AttributeFactory factory = AttributeFactory.newInstance();
      AttributeSet attributeset = factory.newAttributeSet();
      
      // add class composite attributes
      super.internalGetCompositeAttributes(attributeset, true);

      // add label attributes
      addLabelAttributes(attributeset);

      // return the attributes
      return attributeset;
  }

  /**
   * This matches setAttributes except that true is passed to internalSetCompositeAttributes. Label
   * attributes are applied the same way.
   */
  public void setAttributesTree(AttributeSet attributes) {
    
    // update mode is active
    updatingAttributes = true;
    
    // create new value sets that will hold the original 
    // attribute values if event must be fired.
    AttributeFactory factory = null;
    AttributeSet oldattributevalues = null;
    AttributeSet newattributevalues = null;
    if (raiseAttributableEvents()) {
        factory = AttributeFactory.newInstance();
        oldattributevalues = factory.newAttributeSet();
        newattributevalues = factory.newAttributeSet();
    }
     
    // set Composite attributes tree
    super.internalSetCompositeAttributes(factory, attributes, 
                    oldattributevalues, newattributevalues, true);
  
    // apply label attributes
    applyLabelAttributes(attributes);
                    
    // update mode ends
    updatingAttributes = false;
    
    // notify listeners
    fireCompositeChangedEvent();
    fireAttributableOnSet_AttributesChanged 
                    ((oldattributevalues != null) ? factory.immutableAttributeSet(oldattributevalues) : null, 
                    (newattributevalues != null) ? factory.immutableAttributeSet(newattributevalues) : null);
  }

  /** Paths in the Label and Representation categories are found in getAttributes. */
  public Attribute getAttribute(String path) {
      // The superclass lookup is tried first. Only when it returns null is the path's dots
      // replaced by colons and searched in a freshly built getAttributes() set, so "Label.Text" is
      // looked up as "Label:Text".
      Attribute attribute = super.getAttribute(path);
      return attribute != null ? attribute : AttributeOperations.findByPath(getAttributes(), path.replace('.', ':'));
  }

  /** A value in the Label or Representation category is set through setAttributes. */
  public void setAttributeValue(String path, Object value) throws IllegalValueException, ConstraintViolationException {
      AttributeSet attributes = getAttributes();
      // Only paths starting with "Label." or "Representation." are looked up locally. Any other
      // path, or a local path that is not found, is passed to the superclass.
      Attribute attribute = path.startsWith("Label.") || path.startsWith("Representation.") ? AttributeOperations.findByPath(attributes, path.replace('.', ':')) : null;
      if (attribute == null) {
          super.setAttributeValue(path, value);
          return;
      }
      // The value is changed inside a freshly built set, and the whole set is then applied with
      // setAttributes. All label and representation attributes are therefore reapplied, and the
      // change events fire once.
      attribute.setValue(value);
      setAttributes(attributes);
  }
  
  
  /**
   * Adds the label attributes.
   * @param set the attribute set
   */
  private final void addLabelAttributes (AttributeSet set) {
      
      // create factory
      AttributeFactory factory = AttributeFactory.newInstance();
      
      // The label values are gathered into a nested set that becomes the single "Label" attribute.
      AttributeSet labelset = factory.newAttributeSet();
      // If any of the four attribute exceptions is thrown, the rest of the group is abandoned and
      // "Label" is not added to the set. No exception reaches the caller.
      try {
          
          // Label.Font
          Attribute attribute = factory.newAttribute (
                  "Font", label2D.getFont());
          labelset.add(attribute);
          
          // Label.Text
          attribute = factory.newAttribute ("Text", label2D.getText(), 
                  getAttributeConstraint("Label.Text"));
          // Text carries the constraint that getAttributeConstraint returns for "Label.Text". Font
          // has no constraint.
          labelset.add(attribute);
          
          // Label.HorizontalAlignment
          attribute = factory.newAttribute (
                  "HorizontalAlignment", 
                  PrimitiveAttributes.alignmentToString(
                          label2D.getHorizontalAlignment()), 
                  PrimitiveAttributes.getHAlignmentConstraint());
          // Alignments and size adjustment are stored as strings produced by PrimitiveAttributes,
          // each with its matching constraint, so applyLabelAttributes converts them back to
          // constants.
          labelset.add(attribute); 
          
          // Label.VerticalAlignment
          attribute = factory.newAttribute (
                  "VerticalAlignment",  
                  PrimitiveAttributes.alignmentToString(
                          label2D.getVerticalAlignment()), 
                  PrimitiveAttributes.getVAlignmentConstraint());
          labelset.add(attribute); 
          
          // Label.SizeAdjustment
          attribute = factory.newAttribute (
                    "SizeAdjustment",  
                    PrimitiveAttributes.sizeAdjustmentToString(
                         label2D.getSizeAdjustmentMode()), 
                    PrimitiveAttributes.getSizeAdjustmentConstraint());
          labelset.add(attribute);
          
          // Label.Clipping
          attribute = factory.newAttribute ("Clipping",  
                          (label2D.isClippingEnabled())? Boolean.TRUE : Boolean.FALSE);
          // The boolean flags are stored as Boolean.TRUE or Boolean.FALSE. applyLabelAttributes
          // casts them back with (Boolean).
          labelset.add(attribute);
          
          // Label.lineShortening
          attribute = factory.newAttribute ("LineShortening",
                  (label2D.isAutomaticShorteningEnabled())? Boolean.TRUE : Boolean.FALSE);
          labelset.add(attribute);      
          
          // Label.keepFirstCharacter
          attribute = factory.newAttribute ("KeepFirstCharacter",
                  (label2D.isKeepingFirstCharacter())? Boolean.TRUE : Boolean.FALSE);
          labelset.add(attribute);  
          
          // Label.WordWrap
          attribute = factory.newAttribute ("WordWrap",
                  (label2D.isAutomaticWordWrapEnabled())? Boolean.TRUE : Boolean.FALSE);
          labelset.add(attribute);
          
          // Label.FirstWordCharacterWrap
          attribute = factory.newAttribute ("FirstWordCharacterWrap",
                  (label2D.isFirstWordCharacterWrapEnabled())? Boolean.TRUE : Boolean.FALSE);
          labelset.add(attribute);   
          
          // add attribute
          attribute = factory.newAttribute ("Label", labelset);
          // "Label" is added only after every member of the group has been created without an
          // exception.
          set.add (attribute);
          
      } catch (IllegalAttributeException e) {
      } catch (IllegalNameException e) {
      } catch (IllegalValueException e) {
      } catch (ConstraintViolationException e) {
      }
      
      // add Representation attributes
      if (representation != null) {
          // The representation group is built in its own try block, so a failure in the label
          // group does not prevent "Representation" from being added.
          try {
              Attribute attribute = factory.newAttribute ("Representation", representation.getAttributes());
              set.add(attribute);
          } catch (IllegalAttributeException e) {
          } catch (IllegalNameException e) {
          } catch (IllegalValueException e) {
          } catch (ConstraintViolationException e) {
          }
      }
  }
  
  /**
   * Applys all label specific attributes on this label.
   */
  private final void applyLabelAttributes (AttributeSet set) {
      
      // Label
      Attribute labelattribute = set.get("Label");
      // With no "Label" attribute, the whole label group is skipped. Within the group, each member
      // is optional and leaves the current value when absent.
      if (labelattribute != null) {
          
          // get label attribute set
          AttributeSet labelset = (AttributeSet) labelattribute.getValue();
          
          // Label.Font
          Attribute attribute = labelset.get("Font");
          if (attribute != null) {
              FontFormat font = (FontFormat) attribute.getValue();
              // Values are written straight to label2D rather than through this class's setters,
              // so none of these changes triggers a revalidate.
              label2D.setFontFormat(font);
          }
          
          // Label.Text
          attribute = labelset.get("Text");
          if (attribute != null) {
              label2D.setText((String) attribute.getValue());
          }
          
          // Label.HorizontalAlignment
          attribute = labelset.get("HorizontalAlignment");
          if (attribute != null) {
              // The string is converted with the same PrimitiveAttributes.alignmentToConstant used
              // by applyStyle.
              int alignment = PrimitiveAttributes.alignmentToConstant((String) attribute.getValue());
              label2D.setHorizontalAlignment(alignment);
          }
          
          // Label.VerticalAlignment
          attribute = labelset.get("VerticalAlignment");
          if (attribute != null) {
              int alignment = PrimitiveAttributes.alignmentToConstant((String) attribute.getValue());
              label2D.setVerticalAlignment(alignment);
          }
          
          // Label.SizeAdjustment
          attribute = labelset.get("SizeAdjustment");
          if (attribute != null) {
              int sizeadjustment = PrimitiveAttributes.sizeAdjustmentToConstant((String) attribute.getValue());
              label2D.setSizeAdjustmentMode(sizeadjustment);

              // Handle masks are updated whenever SizeAdjustment is applied, as applyGeometry and
              // setSizeAdjustmentMode also do.
              updateHandleModemasks (sizeadjustment);
          }
          
          // Label.Clipping
          attribute = labelset.get("Clipping");
          if (attribute != null) {
              // A non-Boolean value raises ClassCastException, and a null value raises
              // NullPointerException on booleanValue.
              Boolean clipping = (Boolean) attribute.getValue();
              label2D.enableClipping(clipping.booleanValue());
          }
              
          // Label.lineShortening
          attribute = labelset.get("LineShortening");
          if (attribute != null) {
              Boolean lineshortening = (Boolean) attribute.getValue();
              label2D.enableAutomaticShortening(lineshortening.booleanValue());
          }   
          
          // Label.keepFirstCharacter
          attribute = labelset.get("KeepFirstCharacter");
          if (attribute != null) {
              Boolean keepfirstcharacter = (Boolean) attribute.getValue();
              label2D.enableKeepingFirstCharacter(keepfirstcharacter.booleanValue());
          }   
          
          // Label.WordWrap
          attribute = labelset.get("WordWrap");
          if (attribute != null) {
              label2D.enableAutomaticWordWrap(
                      (((Boolean) attribute.getValue()).booleanValue())); 
          }   
          
          // Label.FirstWordCharacterWrap
          attribute = labelset.get("FirstWordCharacterWrap");
          if (attribute != null) {
              label2D.enableFirstWordCharacterWrap(
                      (((Boolean) attribute.getValue()).booleanValue())); 
          }   
          
      }
      
      // add Representation attributes
      Attribute representationattribute = set.get("Representation");
      // Representation attributes are applied only when both the attribute and a representation
      // exist, and the revalidate below runs only in that case.
      if (representationattribute != null && representation != null) {
          AttributeSet representationattributes = 
                       (AttributeSet) representationattribute.getValue();
          representation.setAttributes(representationattributes);
          
          // revalidate representation
          representation.revalidate();
      }
  }
  
  // SurfaceElement-Support
  protected InteractionDescriptor internalCreateInteractionDescriptor() {
      
      // Four corner handles and one selection rectangle are built over the bounding box. They are
      // always added in the order top-left, top-right, bottom-left, bottom-right, rectangle, and
      // updateHandleModemasks depends on that order.
      ArrayList interactionitems = new ArrayList();
      
      HandleInteractionItem topleft = null;
      HandleInteractionItem topright = null;
      HandleInteractionItem bottomleft = null;
      HandleInteractionItem bottomright = null;
      // The rectangle and handles share the bounding box's coordinate arrays and the transform
      // returned by getTransform().
      RectInteractionItem selectionrectangle = new RectInteractionItem(boundingBox.coordsX, 
              boundingBox.coordsY, 0, 1, getTransform());
      
      // The marker alignment selects the fifth constructor argument of each handle. With 0 every
      // corner gets 4. With 1 the corners get 0, 1, 3, 2 in the order top-left, top-right,
      // bottom-left, bottom-right. With 2 they get 3, 2, 0, 1.
      switch (InteractionConfiguration.getSelectionMarkerAlignment()) {
         case 0:
             topleft = new HandleInteractionItem(boundingBox.coordsX, boundingBox.coordsY, 
                         0, 0, 4, 1, getTransform());
             topright = new HandleInteractionItem(boundingBox.coordsX, boundingBox.coordsY, 
                         1, 0, 4, 1, getTransform());
             bottomleft = new HandleInteractionItem(boundingBox.coordsX, boundingBox.coordsY, 
                         0, 1, 4, 1, getTransform());
             bottomright = new HandleInteractionItem(boundingBox.coordsX, boundingBox.coordsY, 
                         1, 1, 4, 1, getTransform());
             break;
         case 1: 
             topleft = new HandleInteractionItem(boundingBox.coordsX, boundingBox.coordsY, 
                         0, 0, 0, 1, getTransform());
             topright = new HandleInteractionItem(boundingBox.coordsX, boundingBox.coordsY, 
                         1, 0, 1, 1, getTransform());
             bottomleft = new HandleInteractionItem(boundingBox.coordsX, boundingBox.coordsY, 
                         0, 1, 3, 1, getTransform());
             bottomright = new HandleInteractionItem(boundingBox.coordsX, boundingBox.coordsY, 
                         1, 1, 2, 1, getTransform());
             break;
         case 2: 
             topleft = new HandleInteractionItem(boundingBox.coordsX, boundingBox.coordsY, 
                         0, 0, 3, 1, getTransform());
             topright = new HandleInteractionItem(boundingBox.coordsX, boundingBox.coordsY, 
                         1, 0, 2, 1, getTransform());
             bottomleft = new HandleInteractionItem(boundingBox.coordsX, boundingBox.coordsY, 
                         0, 1, 0, 1, getTransform());
             bottomright = new HandleInteractionItem(boundingBox.coordsX, boundingBox.coordsY, 
                         1, 1, 1, 1, getTransform());
             break;
         default :
      }
      
      // Size adjustment mode 1 sets every handle's mask to 2, mode 2 to 4 and mode 3 to 1. For any
      // other mode the handles keep the masks they were constructed with.
      if (label2D.getSizeAdjustmentMode() == 1) {
          
          topleft.setModemask(2);
          topright.setModemask(2);
          bottomleft.setModemask(2);
          bottomright.setModemask(2);
          
          interactionitems.add(topleft);
          interactionitems.add(topright);

          interactionitems.add(bottomleft);
          interactionitems.add(bottomright);
          interactionitems.add(selectionrectangle);
            
          // Each branch returns a DefaultInteractionDescriptor built from the same five-item list
          // with the second argument 4.
          return new DefaultInteractionDescriptor(interactionitems,4); 
      } else if (label2D.getSizeAdjustmentMode() == 2) {
          
          topleft.setModemask(4);
          topright.setModemask(4);
          bottomleft.setModemask(4);
          bottomright.setModemask(4);
          
          interactionitems.add(topleft);
          interactionitems.add(topright);
          interactionitems.add(bottomleft);
          interactionitems.add(bottomright);
          interactionitems.add(selectionrectangle);
          
          return new DefaultInteractionDescriptor(interactionitems,4); 
          
      } else if (label2D.getSizeAdjustmentMode() == 3) {
          
          topleft.setModemask(1);
          topright.setModemask(1);
          bottomleft.setModemask(1);
          bottomright.setModemask(1);
          
          interactionitems.add(topleft);
          interactionitems.add(topright);
          interactionitems.add(bottomleft);
          interactionitems.add(bottomright);
          interactionitems.add(selectionrectangle);
              
         return new DefaultInteractionDescriptor(interactionitems,4); 
      }
      
      // This is reached for modes other than 1, 2 and 3. The handles go in unchanged, in the same
      // order as in the branches above.
      interactionitems.add(topleft);
      interactionitems.add(topright);
      interactionitems.add(bottomleft);
      interactionitems.add(bottomright);
      interactionitems.add(selectionrectangle);
   
      return new DefaultInteractionDescriptor(interactionitems,4); 
  }
  
  /**
   * Updates the mode masks of the four corner handles according to the
   * given size adjustment mode.
   * @param mode the size adjustment mode
   */
  private final void updateHandleModemasks(int mode){
      
      // internalCreateInteractionDescriptor is called when internalHasInteractionDescriptor
      // reports none, before getInteractionDescriptor is read.
      if (!internalHasInteractionDescriptor()){
          
          internalCreateInteractionDescriptor();
      }
      
      InteractionDescriptor idesc = getInteractionDescriptor();
      
      // extract the interaction items
      HandleInteractionItem topleft = null;
      HandleInteractionItem topright = null;
      HandleInteractionItem bottomleft = null;
      HandleInteractionItem bottomright = null;
      RectInteractionItem  selectionrectangle = null;
      
      // Items are identified by position alone: indexes 0 to 3 are cast to handles and index 4 to
      // the rectangle. Anything at those positions must have those types, or the cast fails.
      int i = 0; 
      Iterator it = idesc.iteratorItems();
      while (it.hasNext()) {
          
          InteractionItem item = (InteractionItem) it.next(); 
          
          switch (i) {
              case 0:
                  topleft = (HandleInteractionItem) item;
                  break;
              case 1:
                  topright = (HandleInteractionItem) item;
                  break;
              case 2:
                  bottomleft = (HandleInteractionItem) item;
                  break;
              case 3:
                  bottomright = (HandleInteractionItem) item;                    
                  break;
              case 4:
                  selectionrectangle = (RectInteractionItem) item;
                  break;
          }          
          i++;
      }   
     
      // Mode 1 sets every mask to 2, mode 2 to 4 and mode 3 to 1. Unlike the descriptor creation,
      // any other mode sets 6 explicitly, so for example mode 0 gives all four corners a mask of
      // 6.
      if (mode == 1){
          
          topleft.setModemask(2);
          topright.setModemask(2);
          bottomleft.setModemask(2);
          bottomright.setModemask(2);      
          
      } else if (mode == 2){
          
          topleft.setModemask(4);
          topright.setModemask(4);
          bottomleft.setModemask(4);
          bottomright.setModemask(4);      
      
      } else if (mode == 3){
          
          topleft.setModemask(1);
          topright.setModemask(1);
          bottomleft.setModemask(1);
          bottomright.setModemask(1);
      
      } else {
          
          topleft.setModemask(6);
          topright.setModemask(6);
          bottomleft.setModemask(6);
          bottomright.setModemask(6);
          
      }
  }
}
