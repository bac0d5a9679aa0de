package com.fensanix.composite.style;

import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.util.CanonicalDescribable;

/**
 * <code>StyleItem</code> is an interface for classes holding information
 * of a style item.<br>
 * Each StyleItem is associated to a geometry item of a <code>Composite</code>'s
 * geometry description.
 *
 * 
 */
public interface StyleItem extends CanonicalDescribable {
    
    // -------------------------------------------------------- constants --
    // supported style item types
    public static final int           GENERAL_ITEM               = 0;
    /**
     * Values must stay contiguous from GENERAL_ITEM to ITEM_TYPE_MAX, because DefaultStyleItem
     * checks the range.
     */
    public static final int           LINE_ITEM                  = 1;
    public static final int           RECT_ITEM                  = 2;
    public static final int           ELLIPSE_ITEM               = 3;
    public static final int           POLYGON_ITEM               = 4;
    public static final int           LABEL_ITEM                 = 5;
    public static final int           ELEMENT_ITEM               = 6;
    public static final int           TABLE_ITEM                 = 7;
    
    /**
     * Must be raised whenever a new item type is added, or DefaultStyleItem rejects the new type.
     */
    public static final int           ITEM_TYPE_MAX              = 7;
    
    // ------------------------------------------------------- methods --
    
    /**
     * Returns the style item type.
     *
     * @return the style item type
     */
    public int getType();
    
    /**
     * Returns the style item name.
     *
     * @return the style item name
     */
    public String getName();
    
    /**
     * Returns the attributes of the style item.
     *
     * @return the attributes
     */
    public AttributeSet getAttributes();
    
}
