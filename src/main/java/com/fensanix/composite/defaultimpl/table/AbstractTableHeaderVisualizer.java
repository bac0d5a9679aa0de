package com.fensanix.composite.defaultimpl.table;

import com.fensanix.composite.Composite;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemParseException;
import com.fensanix.composite.coordinate.CoordinateSystemPool;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.StrokeFormat;

/**
 * Common base class for header visualizers of a composite table. This class
 * basically provides for a convenient way to manage the paint-, stroke- and
 * fontformats used for drawing the backgrounds and labels of the header cells.
 */
public abstract class AbstractTableHeaderVisualizer {

   /** The style-designator of the table-header cells */
   protected static final String HEADERCELL_STYLEDESC = "TenseTableHeaderCell";

   /** The paintformat that is used for drawing selected cells */
   protected PaintFormat selectedPaintFormat = 
      PaintFormat.DEFAULT_PAINT_FORMAT_NULL;
   /** The paintformat that is used for drawing unselected cells */
   protected PaintFormat unselectedPaintFormat = 
      PaintFormat.DEFAULT_PAINT_FORMAT_BLACK;
   /** The strokeformat that is used */
   protected StrokeFormat strokeFormat = StrokeFormat.NULL_STROKE_FORMAT;
   /** The fontformat which is used for the label*/
   protected FontFormat fontFormat;
   
   
   /** The maximum x-value of the drawing-space */
   protected static final int X_MAX = 400; 
   /** The maximum y-value of the drawing-space */
   protected static final int Y_MAX = 400;
   
   /**
    * Creates an empty default header-visualizer
    */
   public AbstractTableHeaderVisualizer() {
   }

   /**
    * Creates a copy of the supplied header-visualizer
    * @param visualizer an <code>AbstractTableHeaderVisualizer</code>.
    */
   public AbstractTableHeaderVisualizer(AbstractTableHeaderVisualizer visualizer) {
      // Shares the format objects with the source instead of cloning them, so both visualizers
      // refer to the same paint, stroke and font formats.
      this.selectedPaintFormat = visualizer.selectedPaintFormat;
      this.unselectedPaintFormat = visualizer.unselectedPaintFormat;
      this.strokeFormat = visualizer.strokeFormat;
      this.fontFormat = visualizer.fontFormat;
   }
   
   
   /**
    * Returns a deepcopy of this instance
    * @return an {@link AbstractTableHeaderVisualizer}.
    */
   public abstract AbstractTableHeaderVisualizer deepCopy();
   
   /**
    * Returns the actual composite that is to be used for drawing the 
    * header with index <code>index</code>. Certain parameters may be set,
    * like the label etc. 
    * @param value
    * @param selected
    * @param index
    * @return an instance of {@link Composite}.
    */
   public abstract Composite getHeaderVisualizer(Object value, 
                                                 boolean selected, 
                                                 int index);
   
   /**
    * Sets the paintformat for unselected cells
    * @param format a {@link PaintFormat}.
    */
   public void setUnselectedPaintFormat(PaintFormat format) {
      // Null is rejected so the drawing code can always use the paint format without a null check.
      if (format == null)
         throw new InvalidArgumentException("CompositeTableHeaderVisualizer"+
               ".setUnselectedPaintFormat -> paintformat may not be null.");
      this.unselectedPaintFormat = format;
   }
   
   /**
    * @return a {@link PaintFormat}.
    */
   public PaintFormat getUnselectedPaintFormat() {
      return unselectedPaintFormat;
   }
   
   /**
    * Sets the paintformat for selected cells
    * @param format a {@link PaintFormat}.
    */
   public void setSelectedPaintFormat(PaintFormat format) {
      // Null is rejected here as well; this field still starts out as DEFAULT_PAINT_FORMAT_NULL,
      // which is a format object and not a null reference.
      if (format == null)
         throw new InvalidArgumentException("CompositeTableHeaderVisualizer"+
               ".setSelectedPaintFormat -> paintformat may not be null.");
      this.selectedPaintFormat = format;
   }
   
   /**
    * @return a {@link PaintFormat}.
    */
   public PaintFormat getSelectedPaintFormat() {
      return selectedPaintFormat;
   }   
   
   /**
    * Sets the fontformat for the label of the visualizer
    * @param format a {@link FontFormat}.
    */
   public void setFontFormat(FontFormat format) {
      // Only this setter ever assigns fontFormat, so the getter returns null until it has been
      // called once.
      if (format == null)
         throw new InvalidArgumentException("CompositeTableHeaderVisualizer"+
               ".setFontFormat -> fontformat may not be null.");
      this.fontFormat = format;
   }
   
   /**
    * @return a {@link FontFormat}.
    */
   public FontFormat getFontFormat() {
      return fontFormat;
   }   

   /**
    * Sets the strokeformat that is to be used
    * @param format a {@link StrokeFormat}.
    */
   public void setStrokeFormat(StrokeFormat format) {
      // Null is rejected; to draw without a stroke, pass NULL_STROKE_FORMAT rather than null.
      if (format == null)
         throw new InvalidArgumentException("CompositeTableHeaderVisualizer"+
               ".setStrokeFormat -> strokeformat may not be null.");
      this.strokeFormat = format;
   }
   
   /**
    * @return a {@link StrokeFormat}.
    */
   public StrokeFormat getStrokeFormat() {
      return strokeFormat;
   }
   
   
   // Helpers ---------------------------------------------------------------
   
   /**
    * Returns the coordinate-system that is to be used for drawing this table
    * @return a CoordinateSystem, or <code>null</code> if it can't be parsed
    */
   protected static final CoordinateSystem getCoordinateSystem() {
      // With X_MAX and Y_MAX at 400 this builds "x=Lin[min=0;max=400],y=Lin[min=0;max=400]", so
      // both axes run linearly from 0 to 400.
      String cstring = "x=Lin[min=0;max=" +
            Integer.toString(X_MAX) + "]," + 
            "y=Lin[min=0;max=" + Integer.toString(Y_MAX) + "]";
      try {
         return CoordinateSystemPool.parse(cstring);
      }
      catch (CoordinateSystemParseException e) {
         // A parse failure is swallowed and reported as null, so callers have to check the result
         // before using it.
         return null;
      }
   }      

}
