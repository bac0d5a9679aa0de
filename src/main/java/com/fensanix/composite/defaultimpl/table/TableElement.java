/*
 * Holds the sizing and interaction settings of one table row or column: minimum, maximum and
 * user-set size, margin, whether it may be resized or moved, and its mapping index within the
 * table. Settings can be loaded from and exported to an AttributeSet keyed by the *_DESC name
 * constants. Export must be told whether the element is a column or a row. Import accepts either
 * naming into the same fields.
 */
package com.fensanix.composite.defaultimpl.table;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.defaultattribute.DefaultAttributeFactory;
import com.fensanix.generic.util.InvalidArgumentException;

/**
 * Base class providing size, movability and resizeability properties to
 * composite tables.
 */
public class TableElement {
  /** Constaint specifying that the size is not set. */
  public static final int SIZE_NONE = -1;
  
  /**
   * These strings are the attribute keys; the column and row variants both feed minSize and
   * maxSize, so one element holds only one pair.
   */
  public static final String COL_MIN_WIDTH_DESC      = "Mininum Width";
  public static final String COL_MAX_WIDTH_DESC      = "Maximum Width";
  public static final String ROW_MIN_HEIGHT_DESC     = "Mininum Height";
  public static final String ROW_MAX_HEIGHT_DESC     = "Maximum Height";
  public static final String COL_ACT_WIDTH_DESC      = "Width";
  public static final String ROW_ACT_HEIGHT_DESC     = "Height";
  public static final String ELEMENT_SETSIZE_DESC    = "Set Size";
  public static final String ELEMENT_RESIZABLE_DESC  = "Resizable";
  public static final String ELEMENT_MOVABLE_DESC    = "Movable";
  public static final String ELEMENT_MARGIN_DESC     = "Margin";
  
  /** Minimun size. */
  private int minSize;
  /** Maxium size. */
  private int maxSize;
  /** Size set by the user. */
  private int setSize;
    /** Margin */
  private int margin;
  /** Flag indicating if resizing is allowed. */
  private boolean resizable;
  /** Flag indicating if moving is allowed */
  private boolean movable;
  /**
   * Mapping of this element within the table.
   */
  int mapping;

  public TableElement(int mapping) {
    // Defaults to a minimum of 20, no practical maximum, and resizable and movable both true.
    this(mapping, 20, Integer.MAX_VALUE, true, true);
  }

  public TableElement(int mapping, int minSize, int maxSize, 
    boolean resizable, boolean movable) {
    // Starts unset; margin stays at Java's default of 0.
    this.setSize = SIZE_NONE;
    this.resizable = true;
    this.movable = true;
    this.mapping = mapping;
    this.minSize = minSize;
    this.maxSize = maxSize;
    this.resizable = resizable;
    this.movable = movable;
  }

  /**
   * Every field is a primitive, so the copy shares no state with the original.
   */
  TableElement(TableElement orig) {
    minSize = orig.minSize;
    maxSize = orig.maxSize;
    setSize = orig.setSize;
    resizable = orig.resizable;
    movable = orig.movable;
    mapping = orig.mapping;
    margin = orig.margin;
  }

  public TableElement deepCopy() {
    return new TableElement(this);
  }

  /**
   * Indicates if resizing is allowed.
   *
   * @return boolean <code>true</code> if resizing is allowed; <code>false</code> otherwise.
   */
  public boolean isResizable() {
    return resizable;
  }

  /**
   * Set if resizing is allowed.
   *
   * @param resizable  Flag indicating if resizing is allowed.
   */
  public void setResizable(boolean resizable) {
    this.resizable = resizable;
  }

  /**
   * Indicates if moving is allowed.
   *
   * @return boolean <code>true</code> if moving is allowed; <code>false</code> otherwise.
   */
  public boolean isMovable() {
    return movable;
  }

  /**
   * Set if moving is allowed.
   *
   * @param movable  Flag indicating if moving is allowed.
   */
  public void setMovable(boolean movable) {
    this.movable = movable;
  }

  public void setMinSize(int minSize) {
    this.minSize = minSize;
  }

  public int getMinSize() {
    return minSize;
  }

  public void setMaxSize(int maxSize) {
    this.maxSize = maxSize;
  }

  public int getMaxSize() {
    return maxSize;
  }

  public int getMapping() {
    return mapping;
  }

  public void setMapping(int mapping) {
    this.mapping = mapping;
  }

  /**
   * Shifts the mapping by one with no bounds check.
   */
  public void incMapping() {
    mapping++;
  }

  public void decMapping() {
    mapping--;
  }

  public int getSetSize() {
    return setSize;
  }

  /**
   * No check against minSize or maxSize is made; SIZE_NONE (-1) marks the size as unset.
   */
  public void setSetSize(int setSize) {
    this.setSize = setSize;
  }

  public int getMargin() {
    return margin;
  }

  public void setMargin(int margin) {
    this.margin = margin;
  }

  /**
   * Only keys present in the set change fields, and absent keys leave the current values. If both
   * the column and the row minimum are present, the row value wins because it is applied later.
   * Values must be Integer or Boolean as cast, otherwise a ClassCastException is thrown.
   */
  public void setAttributes(AttributeSet attSet){
    Attribute att = null;
    if ( (att = attSet.get(COL_MIN_WIDTH_DESC)) != null)
      minSize = ((Integer)att.getValue()).intValue();
    
    if ( (att = attSet.get(COL_MAX_WIDTH_DESC)) != null)
      maxSize = ((Integer)att.getValue()).intValue();
    
    if ( (att = attSet.get(ROW_MIN_HEIGHT_DESC)) != null)
      minSize = ((Integer)att.getValue()).intValue();
    
    if ( (att = attSet.get(ROW_MAX_HEIGHT_DESC)) != null)
      maxSize = ((Integer)att.getValue()).intValue();
    
    if ( (att = attSet.get(ELEMENT_SETSIZE_DESC)) != null)
      setSize = ((Integer)att.getValue()).intValue();
    
    if ( (att = attSet.get(ELEMENT_MOVABLE_DESC)) != null)
      movable = ((Boolean)att.getValue()).booleanValue();
    
    if ( (att = attSet.get(ELEMENT_RESIZABLE_DESC)) != null)
      resizable = ((Boolean)att.getValue()).booleanValue();
    
    if ( (att = attSet.get(ELEMENT_MARGIN_DESC)) != null)
      margin = ((Integer)att.getValue()).intValue();
  }

  /**
   * Codes 2 and 4 match SelectionItems.COLUMN and ROW. getAttributes(2) writes "Mininum Width",
   * and getAttributes(4) writes "Mininum Height". Any other code throws InvalidArgumentException
   * before anything is added. The set also holds set size, resizable, movable and margin, but no
   * maximum.
   */
  public AttributeSet getAttributes(int rowOrCol) 
  throws IllegalAttributeException, IllegalNameException, 
		  IllegalValueException, ConstraintViolationException {

	  AttributeFactory attFact = new DefaultAttributeFactory();
	  AttributeSet eleAttSet = attFact.newAttributeSet();
	  
	  // check if this is a column (2) or a row (4).
	  switch (rowOrCol) {
	  case 2 :
		  eleAttSet.add(attFact.newAttribute(COL_MIN_WIDTH_DESC, new Integer(getMinSize())));
		  break;
	  case 4 :
		  eleAttSet.add(attFact.newAttribute(ROW_MIN_HEIGHT_DESC, new Integer(getMinSize())));
		  break;
	  default :
		  throw new InvalidArgumentException("type not supported. " + rowOrCol);}
	  
	  eleAttSet.add(attFact.newAttribute(ELEMENT_SETSIZE_DESC, new Integer(setSize)));
	  eleAttSet.add(attFact.newAttribute(ELEMENT_RESIZABLE_DESC, isResizable() ? Boolean.TRUE 
		: Boolean.FALSE ));
	  eleAttSet.add(attFact.newAttribute(ELEMENT_MOVABLE_DESC, isMovable() ? Boolean.TRUE
		: Boolean.FALSE));
	  eleAttSet.add(attFact.newAttribute(ELEMENT_MARGIN_DESC, new Integer(getMargin())));

	  return eleAttSet;
  }
    
}
