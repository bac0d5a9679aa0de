/*
 * Draws and manages one header strip of a DefaultCompositeTable. It is the column header when
 * direction is HORIZONTAL and the row header when it is VERTICAL. draw takes each header cell's
 * bounds from the table and its value from the model, has a visualizer build a composite for it,
 * and outlines the cell. Pointer input goes through findHit, which tests resize lines before
 * header cells; select adopts a boundary-line hit, selectAt adopts a header-cell hit and pushes it
 * to the table, and stopAction passes a dragged line's position back to the table. The selection
 * fields and the two-entry lineCoordsX/lineCoordsY arrays are shared by select, selectAt, layout,
 * getInteractionDescriptor and stopAction, and every interaction item built in findHit is
 * constructed with those same arrays. Each style setter stores a format and re-runs applyStyles,
 * which pushes it to the background, both visualizers and the table.
 */
package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.Composite;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.MutableCoordinateSystem;
import com.fensanix.composite.defaultimpl.table.AbstractTableHeaderVisualizer;
import com.fensanix.composite.defaultimpl.table.CompositeTableModel;
import com.fensanix.composite.defaultimpl.table.DefaultTableHeaderVisualizer;
import com.fensanix.composite.defaultimpl.table.SelectionHandler;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.generic.util.ModifierConfig;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.FontFormatParseException;
import com.fensanix.graphics.FormatPool;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.PaintFormatParseException;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.StrokeFormatParseException;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.interaction.DefaultInteractionDescriptor;
import com.fensanix.graphics.interaction.HandleInteractionItem;
import com.fensanix.graphics.interaction.InteractionDescriptor;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionItem;
import com.fensanix.graphics.interaction.LinearLineInteractionItem;
import com.fensanix.graphics.interaction.TableCellInteractionItem;
import com.fensanix.graphics.primitive2D.Line2D;
import com.fensanix.graphics.primitive2D.Rect2D;
import com.fensanix.graphics.render.Renderer;

import java.util.ArrayList;

class DefaultCompositeTableHeader extends DefaultComposite implements SelectionHandler {

   // selectionType: 1 = row header, 2 = column header, 3 = boundary line
   private static final class HitOrSelectInfo {
      InteractionItem item = null;
      /**
       * Two-entry [start, end] ranges for the hit; select or selectAt copies them into the
       * header's own arrays.
       */
      int[] selectedLineCoordsX = new int[2];
      int[] selectedLineCoordsY = new int[2];
      int selectionType = -1;
      int selectedIndex = -1;
      /**
       * Model index obtained from the table's tableRows or tableColumns mapping of selectedIndex,
       * and passed on to table.setSelection.
       */
      int selectedIndexMapped = -1;
      int selectedLineDirection = -1;
      /**
       * The 1-based column or row whose boundary line was hit; a direction of 0 marks a column's
       * right edge and 1 a row's bottom edge.
       */
      int selectedLineCategory = -1;
      HitOrSelectInfo() {}
   }

   /**
    * These arrays are handed by reference to each interaction item findHit builds and to the
    * handle in getInteractionDescriptor. They are only ever written entry by entry and never
    * reassigned, so those objects and this header hold the same array instances.
    */
   private int[] lineCoordsY = new int[2];
   private int[] lineCoordsX = new int[2];
   /**
    * Set from a boundary-line hit and read by stopAction: the 1-based column or row to resize, and
    * whether it is a column (0) or a row (1).
    */
   private int lineCategory;
   private int lineDirection;
   /**
    * selectionType uses the HitOrSelectInfo codes; selectedIndex is the view position of the
    * selected header cell, not the mapped model index, or -1.
    */
   private int selectionType;
   private InteractionItem selectedItem;
   private int selectedIndex = -1;
   private boolean selected;

   /**
    * VERTICAL headers label rows and HORIZONTAL headers label columns; direction is expected to
    * hold one of these two values.
    */
   static final int VERTICAL = 0;
   static final int HORIZONTAL = 1;
   protected int direction = 0;

   private StrokeFormat stroke;
   private FontFormat font;
   private PaintFormat unselectedPaint;
   private PaintFormat selectedPaint;
   /**
    * rect is a single outline reused for every cell in draw; background covers the header's whole
    * coordinate range and is added as a primitive in init.
    */
   private Rect2D rect;
   private AbstractTableHeaderVisualizer defaultVisualizer =
      new DefaultTableHeaderVisualizer();
   /**
    * Starts as the very same object as defaultVisualizer; the copy constructor keeps that
    * identity, so applyStyles keeps updating one visualizer.
    */
   private AbstractTableHeaderVisualizer visualizer = this.defaultVisualizer;
   private boolean visible = true;

   protected DefaultCompositeTable table;
   private Rect2D background;

   DefaultCompositeTableHeader(CoordinateSystem coordsys,
                               int direction,
                               DefaultCompositeTable table)
   {
      this(coordsys, null, direction, table);
   }

   /**
    * Header values go into the table's model at 1-based positions; a three-element array fills
    * column headers 1, 2 and 3 for a HORIZONTAL header. initFormats must run before init, because
    * init hands the stroke, paints and font to the visualizers and background. table must already
    * be assigned, since applyStyles calls table.updateStyles.
    */
   DefaultCompositeTableHeader(CoordinateSystem coordsys,
                               Object[] header,
                               int direction, DefaultCompositeTable table)
   {
      super(coordsys);
      this.table = table;
      this.direction = direction;
      if(header != null) {
         for(int i=0; i<header.length; i++) {
            if(direction == DefaultCompositeTableHeader.HORIZONTAL) {
               table.getModel().setColumnHeader(header[i], i+1);
            } else {
               table.getModel().setRowHeader(header[i], i+1);
            }
         }
      }

      initFormats();
      this.init();
   }

   DefaultCompositeTableHeader(DefaultCompositeTableHeader header,
                               DefaultCompositeTable table)
   {
      super(header);
      this.table = table;
      this.direction = header.direction;

      // The visualizers are deep-copied. initFormats is skipped because the formats come from the
      // source header.
      this.defaultVisualizer = header.defaultVisualizer.deepCopy();
      this.visualizer = (header.visualizer == header.defaultVisualizer) ?
                        this.defaultVisualizer :
                        header.visualizer.deepCopy();
      // Paint, stroke and font are assigned directly, so this header and the source refer to the
      // same format objects.
      this.unselectedPaint = header.unselectedPaint;
      this.selectedPaint = header.selectedPaint;
      this.stroke = header.stroke;
      this.font = header.font;
      visible = header.isVisible();

      this.init();
   }

   /**
    * After the base layout, a selected row or column header cell gets its highlight range rebuilt
    * from the table's current cell bounds, since widths or heights may have changed. If the
    * selected position now lies past the count (index 5 after the table shrank to four columns),
    * the table selection is removed and the handle hidden instead.
    */
   public void layout(int userx1, int usery1,
                      int userx2, int usery2)
   {
      super.layout(userx1, usery1, userx2, usery2);
      if(selected &&
         (selectionType == 1 ||
          selectionType == 2))
      {
         if(direction == DefaultCompositeTableHeader.HORIZONTAL) {
            // selectedIndex is 1-based (see findHit): the last column's index equals the count
            if(selectedIndex > table.getModel().getColumnCount()) {

               table.removeSelection(selectedIndex, 1, 3);

               hideSelectionHandle(selectionType);
            } else if(selectedIndex >= 0) {
               // The highlight spans the column's x range and runs from the header cell's top down
               // to the table's full Y extent. selectedItem is replaced by a new item built over
               // the same shared arrays.
               Boundary bb =  table.getCellBounds(selectedIndex, 0);
               lineCoordsX[0] = bb.left;
               lineCoordsX[1] = bb.right;

               lineCoordsY[0] = bb.top;
               lineCoordsY[1] = (int)table.getCoordinateSystem().getScaleMaximum(1);

               selectedItem = new TableCellInteractionItem(lineCoordsX, lineCoordsY, 0, 1, null, 0);
            }
         } else if(direction == DefaultCompositeTableHeader.VERTICAL) {
            if(selectedIndex > table.getModel().getRowCount()) {
               table.removeSelection(1, selectedIndex, 2);
               hideSelectionHandle(selectionType);
            } else if(selectedIndex >= 0) {
               // The column case turned on its side: the row's y range, from the header cell's
               // left edge out to the table's full X extent.
               Boundary bb =  table.getCellBounds(0, selectedIndex);

               lineCoordsY[0] = bb.top;
               lineCoordsY[1] = bb.bottom;

               lineCoordsX[0] = bb.left;
               lineCoordsX[1] = (int)Math.round(table.getCoordinateSystem().getScaleMaximum(0));

               selectedItem = new TableCellInteractionItem(lineCoordsX, lineCoordsY, 0, 1, null, 0);
            }
         }
      }
   }

   /**
    * Only the paints are passed on here. A new visualizer gets the font and stroke on the next
    * applyStyles call, which any style setter triggers.
    */
   void setHeaderVisualizer(AbstractTableHeaderVisualizer visualizer) {
      if(visualizer == null) {
         throw new IllegalArgumentException(
            "DefaultCompositeTableHeader.setHeaderVisualizer -> the visualizer must not be <<null>>.");
      }
      this.visualizer = visualizer;
      this.visualizer.setSelectedPaintFormat(selectedPaint);
      this.visualizer.setUnselectedPaintFormat(unselectedPaint);
   }

   /**
    * selectedIndex is reset to -1 even when there is no item, so the next layout finds nothing to
    * recompute. selected is cleared only together with hiding an existing item.
    */
   public void hideSelectionHandle(int type) {
      if(selectedItem != null) {
         selectedItem.setDraw(false);
         selected = false;
      }
      this.selectedIndex = -1;
   }

   public PaintFormat getSelectedPaintFormat() {
      return selectedPaint;
   }

   public PaintFormat getUnselectedPaintFormat() {
      return this.unselectedPaint;
   }

   /**
    * Height means the header's thickness across its direction: the Y range for a column header
    * and, through getWidth, the X range for a row header. For VERTICAL, getHeight calls getWidth,
    * which answers directly, so the pair resolves in one step for either direction value.
    */
   int getHeight() {
      if(direction != DefaultCompositeTableHeader.HORIZONTAL) {
         return getWidth();
      }
      return (int)Math.round(coordSystem.getScaleMaximum(1)); // minimum is always 0!
   }

   /**
    * A height of 0 is accepted and negative values throw. The cast throws ClassCastException if
    * coordSystem is not a MutableCoordinateSystem. A VERTICAL header delegates to setWidth, so
    * both setters change the same thickness.
    */
   void setHeight(int height) {
      if(height >= 0) {
         if(direction == DefaultCompositeTableHeader.HORIZONTAL) {
            // hard cast allowed.
            ((MutableCoordinateSystem) coordSystem).setScaleRange(
                                                 1, 0, height);
         } else {
            // delegate.
            setWidth(height);
         }
      } else {
         throw new InvalidArgumentException(
            "DefaultCompositeTableHeader.setHeight -> height must be >0.");
      }
   }

   int getWidth() {
      if(direction != DefaultCompositeTableHeader.VERTICAL) {
         return getHeight();
      }
      return (int)Math.round(coordSystem.getScaleMaximum(0)); // minimum is always 0!
   }

   /**
    * Mirror of setHeight: width sets the X range of a row header, and a column header delegates to
    * setHeight.
    */
   void setWidth(int width) {
      if(width >= 0) {
         if(direction == DefaultCompositeTableHeader.VERTICAL) {
            // hard cast allowed.
            ((MutableCoordinateSystem)coordSystem).setScaleRange(
                                                0, 0, width);
         } else {
            // delegate.
            setHeight(width);
         }
      } else {
         throw new InvalidArgumentException(
            "DefaultCompositeTableHeader.setWidth -> width must be >0.");
      }
   }


//COMPOSITE STYLES#################################################################################

   void setPaintFormat(PaintFormat paint) {
      // Each style setter rejects null, stores the format and re-runs applyStyles, so the change
      // reaches the background, both visualizers and the table at once.
      if (paint == null)
         throw new InvalidArgumentException("Argument may not be null.");
      // The plain paint format is the unselected one, and it also fills the background.
      this.unselectedPaint = paint;

      this.applyStyles();
   }

   void setSelectedPaintFormat(PaintFormat paint) {
      if (paint == null)
         throw new InvalidArgumentException("Argument may not be null.");
      selectedPaint = paint;

      this.applyStyles();
   }

   void setFontFormat(FontFormat font) {
      if (font == null)
         throw new InvalidArgumentException("Argument may not be null.");
      this.font = font;

      this.applyStyles();
   }

   FontFormat getFont() {
      // A font set on the visualizer wins. applyStyles normally gives the visualizer this.font, so
      // the two differ only if the visualizer's font was set elsewhere or the visualizer has not
      // yet been through applyStyles.
      if(visualizer.getFontFormat() != null) {
         return visualizer.getFontFormat();
      }
      return this.font;
   }

   void setStroke(StrokeFormat stroke) {
      if (stroke == null)
         throw new InvalidArgumentException("Argument may not be null.");
      this.stroke = stroke;

      this.applyStyles();
   }

   StrokeFormat getStroke() {
      return stroke;
   }

//END COMPOSITE STYLES ############################################################################

   /**
    * Draws this object and all children using the <code>Device</code>.
    * @param renderer the <code>Renderer</code>
    * @param device   the <code>Device</code>
    * @param transformation the Transform applied to this Composite.
    */
   public final void draw(Renderer renderer, Device device, Transform2D transformation) {
      // Only the header's own cells are visited. For a HORIZONTAL header, i runs over columns
      // 1..columnCount with j fixed at 0; for a VERTICAL header, j runs over rows 1..rowCount with
      // i at 0. With three columns that gives cells (1,0), (2,0) and (3,0). Loop indices are view
      // positions, and getMapping turns them into model indices for the header value and the
      // selection lookups.
      if(visible) {
         final CompositeTableModel model = this.table.getModel();
         for(int i = direction == HORIZONTAL ? 1 : 0;
                 i < (direction == HORIZONTAL ? model.getColumnCount()+1 : 1); i++)
         {
            for(int j = direction == VERTICAL ? 1 : 0;
                    j < (direction == VERTICAL ? model.getRowCount()+1 : 1); j++)
            {
               // a header cell is highlighted if its row/column or a cell in it is selected
               final boolean selected = direction == VERTICAL ? (this.table.getSelectionItems().rowSelected(this.table.tableRows.getMapping(j)) ||
                  this.table.getSelectionItems().selectedCellInRow(this.table.tableRows.getMapping(j))) : (this.table.getSelectionItems().columnSelected(this.table.tableColumns.getMapping(i)) ||
                  this.table.getSelectionItems().selectedCellInColumn(this.table.tableColumns.getMapping(i)));

               // rect_coords is transformed in place for the cell composite. this.rect keeps the
               // untransformed bounds and gets the transformation through getRenderingData
               // instead.
               final int[] rect_coords = new int[4];
               final Boundary b = this.table.getCellBounds(i, j);
               rect_coords[0] = b.left;
               rect_coords[1] = b.top;
               rect_coords[2] = b.right;
               rect_coords[3] = b.bottom;

               this.rect.set(b.left, b.top, b.right, b.bottom);
               this.rect.setStroke(stroke);
               // The visualizer receives the model-mapped header value, the highlight flag and the
               // mapped index.
               final Composite cellComposite = this.getCellComposite((direction == VERTICAL ?
                     model.getRowHeader(this.table.tableRows.getMapping(j)) : model.getColumnHeader(this.table.tableColumns.getMapping(i))),
                     selected, direction==VERTICAL?this.table.tableRows.getMapping(j):this.table.tableColumns.getMapping(i));
               if(transformation != null) {
                  transformation.apply(rect_coords);
               }
               // The composite is drawn first and the outline rendered after it, so the outline
               // lies on top of the cell content.
               cellComposite.draw(renderer, device, rect_coords[0], rect_coords[1], rect_coords[2], rect_coords[3]);
               renderer.render(this.rect.getRenderingData(transformation), device);

            }
         }
      }
   }

   void setVisible(boolean visible) {
      this.visible = visible;
   }

   boolean isVisible() {
      return this.visible;
   }

   /**
    * The base composite's own hit test, covering its primitives such as the background, runs
    * first. The header's line and cell test runs only when that finds nothing.
    */
   public InteractionItem hits(InteractionInfo interactionInfo) {
      InteractionItem item;
      if((item = super.hits(interactionInfo)) != null) {
         return item;
      }
      HitOrSelectInfo hsi;
      hsi = findHit(interactionInfo);
      return hsi.item;
   }

   /**
    * All selection fields are reset before the hit is examined, so a miss or a header-cell hit
    * clears any earlier selection. Only a boundary line (type 3) is adopted here; header cells are
    * selected through selectAt, and anything not adopted falls back to the base select.
    */
   public InteractionItem select(InteractionInfo interactionInfo) {
      HitOrSelectInfo hsi;
      hsi = findHit(interactionInfo);

      selectedItem = null;
      selectionType = -1;
      selected = false;
      selectedIndex = -1;
      switch(hsi.selectionType) {
         case 3: {
            // The hit line is copied into the shared arrays, the same ones the item was
            // constructed with in findHit.
            lineCoordsX[0] = hsi.selectedLineCoordsX[0];
            lineCoordsX[1] = hsi.selectedLineCoordsX[1];
            lineCoordsY[0] = hsi.selectedLineCoordsY[0];
            lineCoordsY[1] = hsi.selectedLineCoordsY[1];
            selectedItem = hsi.item;
            selectionType = hsi.selectionType;
            lineDirection = hsi.selectedLineDirection;
            lineCategory = hsi.selectedLineCategory;
            selected = hsi.item != null;
            selectedIndex = hsi.selectedIndex;
         }; break;
      }
      if(selectedItem != null) {
         return selectedItem;
      }
      return super.select(interactionInfo);
   }

   /**
    * Returns 1 over the header cell already selected, 2 over any other header cell, and 0
    * elsewhere, including over a boundary line. The comparison uses view positions, matching the
    * unmapped selectedIndex that selectAt stores.
    */
   public int hitsAt(InteractionInfo interactionInfo) {
      HitOrSelectInfo hsi;
      hsi = findHit(interactionInfo);
      switch(hsi.selectionType) {
         case 1:
         case 2: {
            if(selectedIndex == hsi.selectedIndex) {
               // NOTE: INSIDE CELL, NOT BOUNDARY LINES!
               return 1;
            }
            return 2;
         }
      }
      return 0;
   }

   /**
    * Returns 1 after selecting a row or column header cell and 0 otherwise; boundary lines are
    * adopted by select instead. The table receives the mapped model index: a row as
    * setSelection(1, index, 2) and a column as setSelection(index, 1, 3).
    */
   public int selectAt(InteractionInfo interactionInfo) {
      HitOrSelectInfo hsi;
      hsi = findHit(interactionInfo);
      switch(hsi.selectionType) {
         case 1:  {
            // the table's selection is cleared first: clearing hides this header's handle too
            if(!ModifierConfig.matches(ModifierConfig.TOGGLE_SELECTION,
               interactionInfo.getKeymask()))
            {
               this.table.clearSelection();
            }
            // The fields are written only after the clear, so hiding the handle cannot undo this
            // new selection.
            lineCoordsX[0] = hsi.selectedLineCoordsX[0];
            lineCoordsX[1] = hsi.selectedLineCoordsX[1];
            lineCoordsY[0] = hsi.selectedLineCoordsY[0];
            lineCoordsY[1] = hsi.selectedLineCoordsY[1];
            selectedItem = hsi.item;
            selectionType = hsi.selectionType;
            selected = hsi.item != null;
            selectedIndex = hsi.selectedIndex;

            table.setSelection(1, hsi.selectedIndexMapped, 2);
            return 1;
         }
         case 2:  {
            // the table's selection is cleared first: clearing hides this header's handle too
            if(!ModifierConfig.matches(ModifierConfig.TOGGLE_SELECTION,
               interactionInfo.getKeymask()))
            {
               this.table.clearSelection();
            }
            // The fields are written after the clear for the same reason as in the row case.
            lineCoordsX[0] = hsi.selectedLineCoordsX[0];
            lineCoordsX[1] = hsi.selectedLineCoordsX[1];
            lineCoordsY[0] = hsi.selectedLineCoordsY[0];
            lineCoordsY[1] = hsi.selectedLineCoordsY[1];
            selectedItem = hsi.item;
            selectionType = hsi.selectionType;
            selected = hsi.item != null;
            selectedIndex = hsi.selectedIndex;

            table.setSelection(hsi.selectedIndexMapped, 1, 3);
            return 1;
         }
      }
      return 0;
   }


   /**
    * Boundary lines are tested before cells, and the first hit stops both loops. A resize line
    * therefore wins over the cell beneath it. The hit's coordinates go to the returned info only.
    */
   private HitOrSelectInfo findHit(InteractionInfo interactionInfo) {
      // When the header is invisible or nothing is hit, the result keeps selectionType -1 and a
      // null item.
      HitOrSelectInfo ret = new HitOrSelectInfo();
      int hit = 0;

      final Line2D linehorizontal = new Line2D();
      final Line2D linevertical = new Line2D();
      final Rect2D rect = new Rect2D();

      final CompositeTableModel model =  this.table.getModel();
      if(direction == DefaultCompositeTableHeader.HORIZONTAL && visible) {
         //horizontal selection handling:
         if(table.isCellResizeEnabled()) {
            // Column i's resize line runs along its right edge, from the top of its header cell
            // (row 0) to the bottom of the last row. On a hit, the recorded line spans the table's
            // whole Y range at that x.
            for(int i=1; i<=model.getColumnCount() && hit == 0; i++) {
               final Boundary bb0 = this.table.getCellBounds(i, 0);
               final Boundary bb1 = this.table.getCellBounds(i, model.getRowCount());
               final Coordinate point0 = new Coordinate(bb0.right, bb0.top);
               final Coordinate point1 = new Coordinate(bb1.right, bb1.bottom);
               linevertical.setStartEndCoordinate(point0, point1);
               final InteractionItem item = linevertical.select(interactionInfo);
               if(item != null) {
                  hit = 1;
                  ret.selectedLineCoordsX[0] = point0.components[0];
                  ret.selectedLineCoordsX[1] = point1.components[0];
                  ret.selectedLineCoordsY[0] = 0;
                  ret.selectedLineCoordsY[1] = (int)Math.round(this.table.getCoordinateSystem().getScaleMaximum(1));
                  // The item is built over the header's own lineCoordsX/lineCoordsY, not over
                  // ret's arrays; select later copies ret's values into them.
                  ret.item = new LinearLineInteractionItem(lineCoordsX, lineCoordsY, 0,
                     1, null, true, 2);
                  ret.selectionType = 3;
                  ret.selectedLineDirection = 0;
                  ret.selectedLineCategory = i;
                  ret.selectedIndex = -1;
               }
            }
         }
         if(table.isColumnSelectionEnabled()) {
            // The X range is written on every iteration, so after a full miss ret holds the last
            // column's bounds. With selectionType still -1, callers ignore them.
            for(int i=1; i<=model.getColumnCount() && hit == 0; i++) {
               //select the i'th header rect:

               final Boundary bb = this.table.getCellBounds(i, /*row*/ 0);
               ret.selectedLineCoordsX[0] = bb.left;
               ret.selectedLineCoordsX[1] = bb.right;
               rect.set(ret.selectedLineCoordsX[0], 0, ret.selectedLineCoordsX[1], this.table.getColumnHeaderHeight());

               final InteractionItem item = rect.select(interactionInfo);

               if(item != null) {
                  hit = 1;
                  // On a hit, the Y range runs from this header's height down to the table's full
                  // height.
                  ret.selectedLineCoordsY[0] = (int)Math.round(coordSystem.getScaleMaximum(1));
                  ret.selectedLineCoordsY[1] = (int)Math.round(this.table.getCoordinateSystem().getScaleMaximum(1));
                  ret.item = new TableCellInteractionItem(lineCoordsX, lineCoordsY, 0, 1, null, 0);
                  ret.selectedIndex = i;
                  ret.selectionType = 2;
                  ret.selectedIndexMapped= this.table.tableColumns.getMapping(i);
               }
            }
         }
      } else if(direction == DefaultCompositeTableHeader.VERTICAL && visible) {
         //vertical selection handling:
         if(table.isCellResizeEnabled()) {
            // Row i's resize line runs along its bottom edge, from the row header cell (column 0)
            // to the last column's right edge.
            for(int i=1; i<=model.getRowCount() && hit == 0; i++) {
               final Boundary bb0 = this.table.getCellBounds(0, i);
               final Boundary bb1 = this.table.getCellBounds(model.getColumnCount(), i);
               final Coordinate point0 = new Coordinate(bb0.left, bb0.bottom);
               final Coordinate point1 = new Coordinate(bb1.right, bb1.bottom);
               linehorizontal.setStartEndCoordinate(point0, point1);
               final InteractionItem item = linehorizontal.select(interactionInfo);
               if(item != null) {
                  hit = 1;
                  ret.selectedLineCoordsX[0] = 0;
                  ret.selectedLineCoordsX[1] = (int)Math.round(this.table.getCoordinateSystem().getScaleMaximum(0));
                  ret.selectedLineCoordsY[0] = point0.components[1];
                  ret.selectedLineCoordsY[1] = point1.components[1];
                  ret.item = new LinearLineInteractionItem(lineCoordsX, lineCoordsY, 0,
                     1, null, true, 1);
                  ret.selectionType = 3;
                  ret.selectedLineDirection = 1;
                  ret.selectedLineCategory = i;
                  ret.selectedIndex = -1;
               }
            }
         }
         if(table.isRowSelectionEnabled()) {
            // Works as for columns, except the test rect is the row header cell, from 0 to
            // getRowHeaderWidth wide, and the mapped index comes from tableRows.
            for(int i=1; i<=model.getRowCount() && hit == 0; i++) {
               //select the i'th header rect:
               final Boundary bb = this.table.getCellBounds(0, i);
               ret.selectedLineCoordsY[0] = bb.top;
               ret.selectedLineCoordsY[1] = bb.bottom;
               rect.set(0, ret.selectedLineCoordsY[0], this.table.getRowHeaderWidth(), ret.selectedLineCoordsY[1]);

               final InteractionItem item = rect.select(interactionInfo);

               if(item != null) {
                  hit = 1;
                  ret.selectedLineCoordsX[0] = (int)Math.round(this.coordSystem.getScaleMaximum(0));
                  ret.selectedLineCoordsX[1] = (int)Math.round(this.table.getCoordinateSystem().getScaleMaximum(0));
                  ret.item = new TableCellInteractionItem(lineCoordsX, lineCoordsY, 0, 1, null, 0);
                  ret.selectedIndex = i;
                  ret.selectionType = 1;
                  ret.selectedIndexMapped = this.table.tableRows.getMapping(i);
               }
            }
         }
      }
      return ret;
   }


   /**
    * Dragging the right edge of column 2 leaves lineDirection 0 and lineCategory 2, so the table
    * gets setColumnCategory(2, lineCoordsX[0]). Clearing selected drops the handle from
    * getInteractionDescriptor; the base stopAction runs in every case.
    */
   public void stopAction(InteractionInfo interactionInfo, int size_dragged) {
      // a dragged boundary line sets the new column width or row height
      if(this.selectionType == 3 &&
         this.selected)
      {
         if(lineDirection == 0) {
            table.setColumnCategory(lineCategory, lineCoordsX[0]);
         } else {
            table.setRowCategory(lineCategory, lineCoordsY[0]);
         }
         this.selected = false;
      }
      super.stopAction(interactionInfo, size_dragged);
   }



   /**
    * While something is selected, the descriptor holds a handle over the shared coordinate arrays
    * plus the selected item; otherwise the base composite's descriptor is used.
    */
   public InteractionDescriptor getInteractionDescriptor() {
      InteractionDescriptor desc = null;
      if(this.selected) {
         final ArrayList handles = new ArrayList();
         handles.add(new HandleInteractionItem(lineCoordsX, lineCoordsY,
                             1, 1,
                             0, 1, null));
         handles.add(this.selectedItem);
         desc = new DefaultInteractionDescriptor(handles, 0);
      } else {
         desc = super.getInteractionDescriptor();
      }
      return desc;
   }

   /**
    * Builds the default stroke, unselected paint, selected paint and Dialog font from canonical
    * descriptions parsed by FormatPool. The four parses run in order inside one try block, so an
    * exception skips every parse after it.
    */
   private void initFormats() {
      try {
         stroke = FormatPool.parseStrokeFormat(
                     StrokeFormat.getCanonicalDescription(0, 1, -10066330));

         unselectedPaint = FormatPool.parsePaintFormat(
                           PaintFormat.getCanonicalDescription(
                           0,
                           -5592406,
                           -16777216,
                           0, 0, 50, false));

         selectedPaint = FormatPool.parsePaintFormat(
                               PaintFormat.getCanonicalDescription(
                               0,
                               -4473925,
                               -16777216,
                                  10, 0, 50, false));

         font = FormatPool.parseFontFormat(
                        FontFormat.getCanonicalDescription(
                           12, 400, "Dialog",
                           -1, false, false, false));
      } catch(StrokeFormatParseException sfpe) {
      } catch(PaintFormatParseException pfpe) {

      } catch(FontFormatParseException ffpe) {

      }
   }

   /**
    * The composite itself is made neither resizable nor selectable; header interaction goes
    * through hits, select, selectAt and stopAction instead. The background is sized to the
    * coordinate range at this moment.
    */
   private void init() {
      this.setResizable(false);
      this.setSelectable(false);

      this.rect = new Rect2D();
      //add dummy rect in order to view full cell region in styles:

      this.background = new Rect2D(0, 0, (int)Math.round(coordSystem.getScaleMaximum(0)),
                                   (int)Math.round(coordSystem.getScaleMaximum(1)));
      this.defaultVisualizer.setSelectedPaintFormat(this.selectedPaint);
      this.defaultVisualizer.setUnselectedPaintFormat(this.unselectedPaint);
      this.addPrimitive(this.background);

      applyStyles();
   }

   /**
    * The per-cell outline gets PaintFormat.DEFAULT_PAINT_FORMAT_NULL and the stroke, while the
    * background carries the unselected paint. Both visualizers are updated so the default fallback
    * used by getCellComposite matches a custom one; when both fields refer to one object it is
    * simply set twice. The final table.updateStyles call requires table to be non-null.
    */
   private void applyStyles() {
      this.rect.setPaint(PaintFormat.DEFAULT_PAINT_FORMAT_NULL);
      this.rect.setStroke(this.stroke);

      this.background.setStroke(this.stroke);
      this.background.setPaint(this.unselectedPaint);

      this.defaultVisualizer.setFontFormat(this.font);
      this.visualizer.setFontFormat(this.font);

      this.defaultVisualizer.setSelectedPaintFormat(this.selectedPaint);
      this.visualizer.setSelectedPaintFormat(this.selectedPaint);

      this.defaultVisualizer.setUnselectedPaintFormat(this.unselectedPaint);
      this.visualizer.setUnselectedPaintFormat(this.unselectedPaint);

      this.defaultVisualizer.setStrokeFormat(this.stroke);
      this.visualizer.setStrokeFormat(this.stroke);

      this.table.updateStyles();
   }

   /**
    * A custom visualizer may return null for a header; the default visualizer then supplies the
    * composite.
    */
   private Composite getCellComposite(Object header, boolean selected, int index) {
      final Composite composite =
         this.visualizer.getHeaderVisualizer(header, selected, index);
      if(composite == null) {
         return this.defaultVisualizer.getHeaderVisualizer(header, selected, index);
      }
      return composite;
   }
}
