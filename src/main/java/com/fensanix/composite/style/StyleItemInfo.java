/*
 * Records which style item a geometry uses and which stroke, border, paint, font and begin and end
 * marker formats were assigned to it. All fields are public and may be null. clone copies each
 * reference, so the copy shares the style item and format objects with the original.
 */
package com.fensanix.composite.style;

import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.MarkerFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.StrokeFormat;

/**
 * <code>StyleItemInfo</code> is a container for information about a
 * <code>StyleItem</code> that is assigned to a <code>Geometry</code>
 * instance.<br>
 * It may hold different format assignments (stroke, paint, ...).
 *
 */
public class StyleItemInfo implements Cloneable {
    
    // -------------------------------------------------------- variables --
    public StyleItem styleitem;
    public String styleitemname;
    public StrokeFormat assignedStroke;
    public StrokeFormat assignedBorder;
    public PaintFormat assignedPaint;
    public FontFormat assignedFont;
    public MarkerFormat assignedMarkerBegin;
    public MarkerFormat assignedMarkerEnd;
    
    // --------------------------------------------------- methods (public) --
    
    public Object clone() {
        // The copy is built field by field rather than with super.clone(), so no
        // CloneNotSupportedException can arise; a field added to the class must also be copied
        // here or clones will lack it.
        StyleItemInfo clone = new StyleItemInfo();
        clone.styleitem = this.styleitem;
        clone.styleitemname = this.styleitemname;
        clone.assignedStroke = this.assignedStroke;
        clone.assignedBorder = this.assignedBorder;
        clone.assignedPaint = this.assignedPaint;
        clone.assignedFont = this.assignedFont;
        clone.assignedMarkerBegin = this.assignedMarkerBegin;
        clone.assignedMarkerEnd = this.assignedMarkerEnd;
        return clone;
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        
        // Prints None when styleitem is null, even if styleitemname is set, then appends each
        // non-null format as " + " and its text in field order; an item named a with only a paint
        // gives "a + " followed by the paint's text.
        if (this.styleitem != null) {
            sb.append(this.styleitem.getName());
        } else {
            sb.append("None");
        }
        
        if (assignedStroke != null) {
            sb.append(" + " + assignedStroke.toString());
        }
        if (assignedBorder != null) {
            sb.append(" + " + assignedBorder.toString());
        }
        if (assignedPaint != null) {
            sb.append(" + " + assignedPaint.toString());
        }
        if (assignedFont != null) {
            sb.append(" + " + assignedFont.toString());
        }
        if (assignedMarkerBegin != null) {
            sb.append(" + " + assignedMarkerBegin.toString());
        }
        if (assignedMarkerEnd != null) {
            sb.append(" + " + assignedMarkerEnd.toString());
        }
        return sb.toString();
    }
    
}
