/*
 * Holds string constants shared by the style package: an info value key for the style, one for
 * keeping style assignments, and attribute names for swimlane, folded, shadow and background
 * styling. The class has only constants and a private constructor, so it is never instantiated.
 */
package com.fensanix.composite.style;

/**
 * <code>StyleConstants</code> holds constants used by the style package.<br>
 *
 * 
 */
public class StyleConstants {

  // -------------------------------------------------------- methods --

  // prevent instances of this class
  private StyleConstants() {
	// left blank
  }

  // -- public constants --------------------------------------------

  // info value key
  public static final String         STYLE_INFOVALUE_KEY             = "style";
  public static final String         KEEPSTYLEASSIGNMENTS_INFOVALUE_KEY = "keepstyleassignments";

  // attribute names for swimlane style
  public static final String         ATTRIBUTENAME_SWIMLANESTYLE     = "SwimlaneStyle";
  public static final String        ATTRIBUTENAME_BEAMARROWLENGTH   = "BeamArrowLength";
  public static final String ATTRIBUTENAME_TITLEVISIBLE = "TitleVisible";
  public static final String ATTRIBUTENAME_TITLETEXT = "TitleText";
  public static final String ATTRIBUTENAME_TITLEPOSITION = "TitlePosition";
  public static final String ATTRIBUTENAME_WATERMARKVISIBLE = "WatermarkVisible";
  public static final String ATTRIBUTENAME_WATERMARKTEXT = "WatermarkText";
  /**
   * The field name and its string value are spelled differently; any lookup by string must use the
   * value as written here.
   */
  public static final String ATTRIBUTENAME_WATERMARKREPITIONLENGTH = "WatermarkRepetitionLength";
  public static final String ATTRIBUTENAME_SWIMLANEBACKGROUND = "SwimlaneBackground";
  public static final String ATTRIBUTENAME_SWIMLANETITLE = "SwimlaneTitle";
  public static final String ATTRIBUTENAME_SWIMLANEWATERMARK = "SwimlaneWatermark";
  /**
   * Unlike the other attribute names in this class, this value starts with a lowercase prefix, so
   * it must be matched exactly as written.
   */
  public static final String ATTRIBUTENAME_EACHPOINTINTERACTIONALLOWED = "isEachPointInteractionAllowed";

  // attribute names for folded style
  public static final String         ATTRIBUTENAME_FOLDEDSTYLE         = "FoldedStyle";
  /**
   * The field name says FOLDEDSTATE while the value says FoldState; code matching by string must
   * use the value.
   */
  public static final String ATTRIBUTENAME_FOLDEDSTATEBUTTONCURSOR = "FoldStateButtonCursor";

  // attribute names for shadow and background
  public static final String ATTRIBUTENAME_SHADOWVISIBLE = "ShadowVisible";
  public static final String ATTRIBUTENAME_SHADOWCOLOR = "ShadowColor";
  public static final String ATTRIBUTENAME_SHADOWDIRECTION = "ShadowDirection";
  public static final String         ATTRIBUTENAME_BACKGROUNDCURSOR         = "BackgroundCursor";
}
