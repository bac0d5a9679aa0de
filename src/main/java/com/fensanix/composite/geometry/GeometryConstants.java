/*
 * Collects string constants for keys and attribute names used with geometry descriptors, items and
 * lines. It also has a converter that turns a line label-positioning string into an integer code
 * from 0 to 9. The class cannot be instantiated, so all members are used statically.
 */
package com.fensanix.composite.geometry;

public class GeometryConstants {
  
  // information value keys:
  public static final String GEOMETRY_INFOVALUE_KEY = "geometry";
  /**
   * These are compile-time String constants, so Java inlines them into the classes that use them,
   * and a changed value only takes effect in callers once they are recompiled.
   */
  public static final String GEOMETRYNAME_INFOVALUE_KEY = "GeometryName";
  public static final String GEOMETRYHINTS_INFOVALUE_KEY = "GeometryHints";
  
  // CD attribute names
  public final static String GD_ATTRIBUTENAME_MINIMUM_SIZE = "MinimumSize";
  
  // item attribute names
  public final static String ATTRIBUTENAME_VERTICALBORDERTOCONTENT = "VerticalBorderToContent";
  public final static String ATTRIBUTENAME_HORIZONTALBORDERTOCONTENT = "HorizontalBorderToContent";
  
  public final static String ATTRIBUTENAME_CONTENTBORDERLEFT = "ContentBorderLeft";
  public final static String ATTRIBUTENAME_CONTENTBORDERRIGHT = "ContentBorderRight";
  public final static String ATTRIBUTENAME_CONTENTBORDERTOP = "ContentBorderTop";
  public final static String ATTRIBUTENAME_CONTENTBORDERBOTTOM = "ContentBorderBottom";
  public final static String ATTRIBUTENAME_SIZEADJUSTMENT = "SizeAdjustment";
  public final static String ATTRIBUTENAME_ADJUSTSIZETO_SINGLECHILD = "AdjustSizeToSingleChild";
  public final static String ATTRIBUTENAME_FOLDEDGEOMETRY = "FoldedGeometry";
  public final static String ATTRIBUTENAME_FOLDABLE = "Foldable";
  public final static String ATTRIBUTENAME_FOLDEDSIZE = "FoldedSize";
  public final static String ATTRIBUTENAME_FOLDINGANCHOR = "FoldingAnchor";
  public final static String ATTRIBUTENAME_FOLDEDSTATEBUTTONANCHOR = "FoldStateButtonAnchor";
  public final static String ATTRIBUTENAME_FOLDEDSTATEBUTTONSIZE = "FoldStateButtonSize";
  public final static String ATTRIBUTENAME_ELEMENTNAME = "ElementName";
  public final static String ATTRIBUTENAME_SOURCE = "Source";
  public final static String ATTRIBUTENAME_TARGET = "Target";
  public final static String ATTRIBUTENAME_RULE = "Rule";
  public final static String ATTRIBUTENAME_NAME = "Name";
  public final static String ATTRIBUTENAME_DEFAULTRECT = "DefaultRect";
  public final static String ATTRIBUTENAME_BACKGROUND = "Background";
  
  public final static String ATTRIBUTENAME_SWIMLANEWEIGHT = "SwimLaneWeight";
  public final static String ATTRIBUTENAME_PRINTFILLING = "PrintFilling";
  public final static String ATTRIBUTENAME_FOLDPLACEMENT = "FoldPlacement";
  
  // composite line attribute names
  public static final String CL_LABEL_POSITIONING = "LabelPositioning";
  /**
   * Attribute keys for lines; the CL_LABEL_POSITIONING_ values below are the strings that
   * compositelineLabelPositioning2Constant accepts.
   */
  public static final String CL_SIGN_VISIBLE = "SignVisible";
  public static final String CL_SIGN_ANCHOR = "SignAnchor";
  public static final String CL_SIGN_PLACEMENT = "SignPlacement";
  
  /**
   * Declared in the same order as the codes the converter returns, from FREE as 0 to CENTER_END as
   * 9.
   */
  public static final String CL_LABEL_POSITIONING_FREE = "Free";
  public static final String CL_LABEL_POSITIONING_HEAD = "Head";
  public static final String CL_LABEL_POSITIONING_HEAD_START = "HeadStart";
  public static final String CL_LABEL_POSITIONING_HEAD_END = "HeadEnd";
  public static final String CL_LABEL_POSITIONING_TAIL = "Tail";
  public static final String CL_LABEL_POSITIONING_TAIL_START = "TailStart";
  public static final String CL_LABEL_POSITIONING_TAIL_END = "TailEnd";
  public static final String CL_LABEL_POSITIONING_CENTER = "Center";
  public static final String CL_LABEL_POSITIONING_CENTER_START = "CenterStart";
  public static final String CL_LABEL_POSITIONING_CENTER_END = "CenterEnd";  
  

  /**
   * Private, so the class serves only as a holder of static members.
   */
  private GeometryConstants()
  {
  }

  // conversion functions
  public static final int compositelineLabelPositioning2Constant(String descriptorValue)
  {
    // Tests in fixed order and ignores case, so "tailstart" and "TailStart" both give 5; a null
    // argument throws NullPointerException at this first call.
    if (descriptorValue.equalsIgnoreCase(CL_LABEL_POSITIONING_FREE))
    {
      return 0;
    }  
    if (descriptorValue.equalsIgnoreCase(CL_LABEL_POSITIONING_HEAD))
    {
      return 1;
    }
    if (descriptorValue.equalsIgnoreCase(CL_LABEL_POSITIONING_HEAD_START))
    {
      return 2;
    }
    if (descriptorValue.equalsIgnoreCase(CL_LABEL_POSITIONING_HEAD_END))
    {
      return 3;
    }
    if (descriptorValue.equalsIgnoreCase(CL_LABEL_POSITIONING_TAIL))
    {
      return 4;
    }
    if (descriptorValue.equalsIgnoreCase(CL_LABEL_POSITIONING_TAIL_START))
    {
      return 5;
    }
    if (descriptorValue.equalsIgnoreCase(CL_LABEL_POSITIONING_TAIL_END))
    {
      return 6;
    }
    if (descriptorValue.equalsIgnoreCase(CL_LABEL_POSITIONING_CENTER))
    {
      return 7;
    }
    if (descriptorValue.equalsIgnoreCase(CL_LABEL_POSITIONING_CENTER_START))
    {
      return 8;
    }
    if (descriptorValue.equalsIgnoreCase(CL_LABEL_POSITIONING_CENTER_END))
    {
      return 9;
    }
    // Any string matching none of the ten values ends here with IllegalArgumentException instead
    // of a default code.
    throw new IllegalArgumentException("label position string unknown");
  }  
}
