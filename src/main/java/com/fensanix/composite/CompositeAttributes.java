/*
 * Gathers the string names of composite categories and attributes and, for the enumerated
 * attributes, converts between int constants and their strings and builds cached Constraint
 * objects that accept those strings. Each getter parses its expression on first use and keeps the
 * result in a static field, so later calls return the same object; some accepted lists are written
 * out and others are built from the matching 2String method so constraint and converter agree. The
 * to-constant parsers trim their input and ignore case, and every converter throws on a value
 * outside its table.
 */
package com.fensanix.composite;

import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintParser;
import com.fensanix.generic.constraint.ConstraintParserException;
import com.fensanix.generic.constraint.CustomConstraintRegistry;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graphics.Anchor;
import com.fensanix.graphics.AnchorConstraint;

public class CompositeAttributes
{
	public static final String CATEGORYNAME_LINE = "Line";
	public static final String CATEGORYNAME_GEOMETRY = "Geometry";
	public static final String CATEGORYNAME_LABEL = "Label";
	public static final String CATEGORYNAME_SIGN = "Sign";
	public static final String CATEGORYNAME_APPEARANCE = "Appearance";
	public static final String CATEGORYNAME_REPRESENTATION = "Representation";

	/**
	 * Each constant is the exact string used as an attribute name, so matching is by these values,
	 * not by the constant names.
	 */
	public static final String ATTRIBUTENAME_VISIBLE = "Visible";
	public static final String ATTRIBUTENAME_X = "X";
	public static final String ATTRIBUTENAME_Y = "Y";
	public static final String ATTRIBUTENAME_WIDTH = "Width";
	public static final String ATTRIBUTENAME_HEIGHT = "Height";
	public static final String ATTRIBUTENAME_MINWIDTH = "MinimumWidth";
	public static final String ATTRIBUTENAME_MINHEIGHT = "MinimumHeight";
	public static final String ATTRIBUTENAME_VCONTENTBORDER = "VerticalContentBorder";
	public static final String ATTRIBUTENAME_HCONTENTBORDER = "HorizontalContentBorder";
	public static final String ATTRIBUTENAME_SIZEADJUSTMENT = "SizeAdjustment";
	public static final String ATTRIBUTENAME_ADJUSTSIZETO_SINGLECHILD = "AdjustSizeToSingleChild";
	public static final String ATTRIBUTENAME_FOLDABLE = "Foldable";
	public static final String ATTRIBUTENAME_FOLDING_ANCHOR = "FoldingAnchor";
	public static final String ATTRIBUTENAME_FOLDSTATEBUTTON_ANCHOR = "FoldStateButtonAnchor";
	public static final String ATTRIBUTENAME_ALLOWMEMBER_SELECTING = "ChildSelection";
	public static final String ATTRIBUTENAME_ALLOWMEMBER_MOVING = "ChildMovement";
	public static final String ATTRIBUTENAME_ALLOWMEMBER_RESIZING = "ChildManipulation";
	public static final String ATTRIBUTENAME_DROP_TARGET = "DropTarget";
	public static final String ATTRIBUTENAME_DRAG_SOURCE = "DragSource";
	public static final String ATTRIBUTENAME_SHADOW = "Shadow";
	public static final String ATTRIBUTENAME_SHADOWCOLOR = "ShadowColor";
	public static final String ATTRIBUTENAME_SHADOWDIRECTION = "ShadowDirection";
	public static final String ATTRIBUTENAME_STROKE = "Stroke";
	public static final String ATTRIBUTENAME_MARKERBEGIN = "MarkerBegin";
	public static final String ATTRIBUTENAME_MARKEREND = "MarkerEnd";
	public static final String ATTRIBUTENAME_BORDER = "Border";
	public static final String ATTRIBUTENAME_PAINT = "Paint";
	public static final String ATTRIBUTENAME_FILL = "Fill";
	public static final String ATTRIBUTENAME_FONT = "Font";
	public static final String ATTRIBUTENAME_TEXT = "Text";
	/**
	 * ATTRIBUTENAME_TITLE holds "Text", the same value as ATTRIBUTENAME_TEXT, so both constants
	 * select one and the same attribute name.
	 */
	public static final String ATTRIBUTENAME_TITLE = "Text";
	public static final String ATTRIBUTENAME_POSITION = "Position";
	public static final String ATTRIBUTENAME_LINEPOSITION = "LinePosition";
	public static final String ATTRIBUTENAME_ANCHOR = "Anchor";
	public static final String ATTRIBUTENAME_PLACEMENT = "Placement";
	public static final String ATTRIBUTENAME_POSITIONING = "Positioning";
	public static final String ATTRIBUTENAME_TYPE = "Type";
	public static final String ATTRIBUTENAME_STYLE = "Style";
	public static final String ATTRIBUTENAME_GEOMETRY = "Geometry";
	public static final String ATTRIBUTENAME_WATERMARK = "Watermark";
	public static final String ATTRIBUTENAME_INDEX = "Index";
	public static final String ATTRIBUTENAME_TOPMARGIN = "TopMargin";
	public static final String ATTRIBUTENAME_LEFTMARGIN = "LeftMargin";
	public static final String ATTRIBUTENAME_BOTTOMMARGIN = "BottomMargin";
	public static final String ATTRIBUTENAME_SWIMLANE = "SwimLane";
	public static final String ATTRIBUTENAME_WEIGHT = "Weight";
	public static final String ATTRIBUTENAME_ISLABELVISIBLE = "isLabelVisible";




	/**
	 * Because this is a static final boolean initialised to a literal, Java inlines it into every
	 * class that reads it, so changing it requires recompiling those classes.
	 */
	public static final boolean ALLOW_CURVEDEDGES = false;
	
	/**
	 * Private constructor: the class only holds static members and is not instantiated.
	 */
	private CompositeAttributes()
	{
	}
	
	/*--------------------------------------------------------------------*/
	
	private static Constraint lineTypeConstraint = null;
	/**
	 * Built lazily on the first call; if parse throws, the exception is dropped, the field stays
	 * null, null is returned and the next call parses again.
	 */
	public static final Constraint getLineTypeConstraint()
	{
		if (lineTypeConstraint == null)
        {
            ConstraintParser parser = new ConstraintParser();
            try
            {
                // Allows the four line types that linetypeToString produces.
                lineTypeConstraint = parser.parse("value in ('Dynamic' | 'Straight' | 'Orthogonal' | 'Curved')");
            }
            catch (final ConstraintParserException cpe)
            {
            }
        }
		return lineTypeConstraint;
	}
	
	/**
	 * Maps 0 to 3 to Dynamic, Straight, Orthogonal and Curved, the four strings
	 * getLineTypeConstraint accepts; any other int throws InvalidArgumentException.
	 */
	public static final String linetypeToString(int linetype)
	{
		final String linetypestring;
		switch (linetype)
		{
			case 0:
			{
				linetypestring = "Dynamic";
				break;
			}
			case 1:
			{
				linetypestring = "Straight";
				break;
			}
			case 2:
			{
				linetypestring = "Orthogonal";
				break;
			}
			case 3:
			{
				linetypestring = "Curved";
				break;
			}
			default:
			{
				throw new InvalidArgumentException("unknown line type");
			}
		}
		return linetypestring;
	}
	
	/**
	 * Inverse of linetypeToString that also accepts Free as a second name for 0, so
	 * linetypeToConstant(" free ") is 0 and converting that back gives Dynamic, not Free.
	 */
	public static final int linetypeToConstant(String linetypestring)
	{
		final int linetype;
		// trim runs before matching, so surrounding spaces are ignored; a null argument throws
		// NullPointerException here, and an empty or blank string falls through to the unknown
		// line type error.
		final String trimmedvalue = linetypestring.trim();
		if (trimmedvalue.equalsIgnoreCase("Dynamic") || trimmedvalue.equalsIgnoreCase("Free"))
		{
	    	linetype = 0;
		}
	    else if (trimmedvalue.equalsIgnoreCase("Straight"))
	    {
	    	linetype = 1;
	    }
	    else if (trimmedvalue.equalsIgnoreCase("Orthogonal"))
	    {
	    	linetype = 2;
	    }
	    else if (trimmedvalue.equalsIgnoreCase("Curved"))
	    {
	    	linetype = 3;
	    }
	    else
	    {
	    	throw new InvalidArgumentException("unknown line type: " + linetypestring);
	    }
	    return linetype;
	}
	
	/*--------------------------------------------------------------------*/   
	
	private static Constraint sizeAdjustmentConstraint = null;
	/**
	 * Same parse-once pattern as getLineTypeConstraint, accepting None, Composites and
	 * CompositesAndLines.
	 */
	public static final Constraint getSizeAdjustmentConstraint()
	{
		if (sizeAdjustmentConstraint == null)
        {
            ConstraintParser parser = new ConstraintParser();
            try
            {
            	sizeAdjustmentConstraint = parser.parse("value in ('None' | 'Composites' | 'CompositesAndLines')");
            }
            catch (final ConstraintParserException cpe)
            {
            }
        }
		return sizeAdjustmentConstraint;
	}
	
	/**
	 * Constants start at 1, not 0: 1 is None, 2 Composites, 3 CompositesAndLines, and 0 or any
	 * other value throws.
	 */
	public static final String sizeadjustmentToString(int sizeadjustment)
	{
		final String sizeadjustmentstring;
		switch (sizeadjustment)
		{
			case 1:
			{
				sizeadjustmentstring = "None";
				break;
			}
			case 2:
			{
				sizeadjustmentstring = "Composites";
				break;
			}
			case 3:
			{
				sizeadjustmentstring = "CompositesAndLines";
				break;
			}
			default:
			{
				throw new InvalidArgumentException("unknown size adjustment");
			}
		}
		return sizeadjustmentstring;
	}
	
	/**
	 * Trimmed and case-insensitive, so "compositesandlines " gives 3; unlike linetypeToConstant,
	 * the error message does not include the rejected text.
	 */
	public static final int sizeadjustmentToConstant(String sizeadjustmentstring)
	{
		final int sizeadjustment;
	    final String trimmedvalue =sizeadjustmentstring.trim();
	    if (trimmedvalue.equalsIgnoreCase("None"))
	    {
	    	sizeadjustment = 1;
	    }
	    else if (trimmedvalue.equalsIgnoreCase("Composites"))
	    {
	    	sizeadjustment = 2;
	    }
	    else if (trimmedvalue.equalsIgnoreCase("CompositesAndLines"))
	    {
	    	sizeadjustment = 3;
	    }
	    else
	    {
	    	throw new InvalidArgumentException("unknown size adjustment");
	    }
	    return sizeadjustment;
	}
	
	/*--------------------------------------------------------------------*/  
	
	public static final String foldplacementToString(int foldplacement)
	{
		// Fold placement has no cached Constraint in this class; 1 is Centered, 2 is UpperCorner,
		// and 0 or any other value throws.
		final String foldplacementstring;
		switch (foldplacement)
		{
			case 1:
			{
				foldplacementstring = "Centered";
				break;
			}
			case 2:
			{
				foldplacementstring = "UpperCorner";
				break;
			}
			default:
			{
				throw new InvalidArgumentException("unknown fold placement");
			}
		}
		return foldplacementstring;
	}
	
	/**
	 * Trimmed, case-insensitive inverse of foldplacementToString that accepts only Centered and
	 * UpperCorner.
	 */
	public static final int foldplacementToConstant(String foldplacementstring)
	{
		final int foldplacement;
	    final String trimmedvalue = foldplacementstring.trim();
	    if (trimmedvalue.equalsIgnoreCase("Centered"))
	    {
	    	foldplacement = 1;
	    }
	    else if (trimmedvalue.equalsIgnoreCase("UpperCorner"))
	    {
	    	foldplacement = 2;
	    }
	    else
	    {
	    	throw new InvalidArgumentException("unknown fold placement");
	    }
	    return foldplacement;
	}
	
	/*--------------------------------------------------------------------*/
	
	public static final String MINIMUM_HEIGHT = "MinimumHeight";
		/**
		 * MINIMUM_HEIGHT and MINIMUM_WIDTH hold the same strings as ATTRIBUTENAME_MINHEIGHT and
		 * ATTRIBUTENAME_MINWIDTH, so either pair names the same attributes.
		 */
		public static final String MINIMUM_WIDTH = "MinimumWidth";

	private static Constraint compositeGroupFoldingAnchorConstraint = null;	
	
	/**
	 * Registers a named AnchorConstraint with CustomConstraintRegistry and then parses an
	 * expression that applies that name, so the registration comes before the parse; the list
	 * holds Anchor(2, 2) plus the four anchors of the fold state button list.
	 */
	public static final Constraint getCompositeGroupFoldingAnchorConstraint()
	{
		if (compositeGroupFoldingAnchorConstraint == null)
		{
			// This registration runs on every call while the field is still null, so after a
			// failed parse the same name is registered again on the next call.
			CustomConstraintRegistry.register
			(
				"DefaultCGFoldingAnchor",
				new AnchorConstraint
				(
					new Anchor[]
					{
						new Anchor(2, 2),
						new Anchor(0, 0),
						new Anchor(1, 0),
						new Anchor(0, 1),
						new Anchor(1, 1)
					}
				)
			);
			final ConstraintParser parser = new ConstraintParser();
			try
			{
				compositeGroupFoldingAnchorConstraint =
					parser.parse("(value apply 'DefaultCGFoldingAnchor')");
			}
			catch (final ConstraintParserException cpe)
			{
			}
		}
		return compositeGroupFoldingAnchorConstraint;
	}
	
	private static Constraint compositeGroupFoldStateButtonAnchorConstraint = null;
		
	/**
	 * Same register-then-parse sequence as the folding anchor under its own name, with the four
	 * anchors (0, 0), (1, 0), (0, 1) and (1, 1) and without Anchor(2, 2).
	 */
	public static final Constraint getCompositeGroupFoldStateButtonAnchorConstraint()
	{
		if (compositeGroupFoldStateButtonAnchorConstraint == null)
		{
			CustomConstraintRegistry.register
			(
				"DefaultCGFoldStateButtonAnchor",
				new AnchorConstraint
				(
					new Anchor[]
					{
						new Anchor(0, 0),
						new Anchor(1, 0),
						new Anchor(0, 1),
						new Anchor(1, 1)
					}
				)
			);
			final ConstraintParser parser = new ConstraintParser();
			try
			{
				compositeGroupFoldStateButtonAnchorConstraint =
					parser.parse("(value apply 'DefaultCGFoldStateButtonAnchor')");
			}
			catch (final ConstraintParserException cpe)
			{
			}
		}
		return compositeGroupFoldStateButtonAnchorConstraint;
	}
	
	/*--------------------------------------------------------------------*/

	private static Constraint compositeLineIconPositioningConstraint = null;
	
	/**
	 * Builds its accepted list from compositelineIconPositioning2String(0) through (9), giving
	 * value in ('Free' | 'Head' | ... | 'CenterEnd'), so the constraint follows the converter; a
	 * new positioning has to be added both to the switch and to this list.
	 */
	public static final Constraint getCompositeLineIconPositioningConstraint()
	{
		if (compositeLineIconPositioningConstraint == null)
		{
			final ConstraintParser parser = new ConstraintParser();
			try
			{
				compositeLineIconPositioningConstraint =
					parser.parse
					(
						"value in ('" + 
						compositelineIconPositioning2String(0) + "' | '" +
						compositelineIconPositioning2String(1) + "' | '" +
						compositelineIconPositioning2String(2) + "' | '" +
						compositelineIconPositioning2String(3) + "' | '" +
						compositelineIconPositioning2String(4) + "' | '" +
						compositelineIconPositioning2String(5) + "' | '" +
						compositelineIconPositioning2String(6) + "' | '" +
						compositelineIconPositioning2String(7) + "' | '" +
						compositelineIconPositioning2String(8) + "' | '" +
						compositelineIconPositioning2String(9) + '\'' +
						")"
					);
			}
			catch (final ConstraintParserException cpe)
			{
			}
		}
		return compositeLineIconPositioningConstraint;
	}
	
	/**
	 * Ten positionings: Free at 0, then Head, Tail and Center each as plain, Start and End at 1 to
	 * 9; other values throw IllegalArgumentException rather than the InvalidArgumentException the
	 * line type converters use.
	 */
	public static final String compositelineIconPositioning2String(int positioning)
	{
		final String positioningstring;
		switch (positioning)
		{
			case 0:
			{
				positioningstring = "Free";
				break;
			}
			case 1:
			{
				positioningstring = "Head";
				break;
			}
			case 2:
			{
				positioningstring = "HeadStart";
				break;
			}
			case 3:
			{
				positioningstring = "HeadEnd";
				break;
			}
			case 4:
			{
				positioningstring = "Tail";
				break;
			}
			case 5:
			{
				positioningstring = "TailStart";
				break;
			}
			case 6:
			{
				positioningstring = "TailEnd";
				break;
			}
			case 7:
			{
				positioningstring = "Center";
				break;
			}
			case 8:
			{
				positioningstring = "CenterStart";
				break;
			}
			case 9:
			{
				positioningstring = "CenterEnd";
				break;
			}
			default:
			{
				throw new IllegalArgumentException("label position constant not supported");
			}
		}
		return positioningstring;
	}
	
	public static final int compositelineIconPositioning2Constant(String positioningstring)
	{
		final int constant;
		// Lowercases, then trims, then compares with equals against lowercase literals, so "
		// HeadStart" gives 2 while any other spelling throws.
		final String lowercasestring = positioningstring.toLowerCase().trim();
		
		if (lowercasestring.equals("free"))
		{
			constant = 0;
		}
		else if (lowercasestring.equals("head"))
		{
			constant = 1;
		}
		else if (lowercasestring.equals("headstart"))
		{
			constant = 2;
		}
		else if (lowercasestring.equals("headend"))
		{
			constant = 3;
		}
		else if (lowercasestring.equals("tail"))
		{
			constant = 4;
		}
		else if (lowercasestring.equals("tailstart"))
		{
			constant = 5;
		}
		else if (lowercasestring.equals("tailend"))
		{
			constant = 6;
		}
		else if (lowercasestring.equals("center"))
		{
			constant = 7;
		}
		else if (lowercasestring.equals("centerstart"))
		{
			constant = 8;
		}
		else if (lowercasestring.equals("centerend"))
		{
			constant = 9;
		}
		else
		{
			throw new IllegalArgumentException("label position string unknown");
		}
		return constant;
	}
	
	/*--------------------------------------------------------------------*/
	
	private static Constraint compositeLineSignPlacementConstraint = null;
	
	/**
	 * Accepts the four placements that compositelineSignPlacement2String(0) to (3) produce: Free,
	 * Head, Center and Tail.
	 */
	public static final Constraint getCompositeLineSignPlacementConstraint()
	{
		if (compositeLineSignPlacementConstraint == null)
		{
			final ConstraintParser parser = new ConstraintParser();
			try
			{
				compositeLineSignPlacementConstraint =
					parser.parse
					(
						"value in ('" + 
						compositelineSignPlacement2String(0) + "' | '" +
						compositelineSignPlacement2String(1) + "' | '" +
						compositelineSignPlacement2String(2) + "' | '" +
						compositelineSignPlacement2String(3) + '\'' +
						")"
					);
			}
			catch (final ConstraintParserException cpe)
			{
			}
		}
		return compositeLineSignPlacementConstraint;
	}
	
	/**
	 * Free is 0, Head 1, Center 2 and Tail 3; in the icon positioning table Tail comes before
	 * Center, so the two numberings differ.
	 */
	public static final String compositelineSignPlacement2String(int placement)
	{
		final String placementstring;
		switch (placement)
		{
			case 0:
			{
				placementstring = "Free";
				break;
			}
			case 1:
			{
				placementstring = "Head";
				break;
			}
			case 2:
			{
				placementstring = "Center";
				break;
			}
			case 3:
			{
				placementstring = "Tail";
				break;
			}
			default:
			{
				throw new IllegalArgumentException("sign position constant not supported");
			}
		}
		return placementstring;
	}
	
	/**
	 * Case-insensitive, trimmed inverse of compositelineSignPlacement2String, so "TAIL" gives 3.
	 */
	public static final int compositelineSignPlacement2Constant(String placementstring)
	{
		final int constant;
		final String lowercasestring = placementstring.toLowerCase().trim();
		
		if (lowercasestring.equals("free"))
		{
			constant = 0;
		}
		else if (lowercasestring.equals("head"))
		{
			constant = 1;
		}
		else if (lowercasestring.equals("center"))
		{
			constant = 2;
		}
		else if (lowercasestring.equals("tail"))
		{
			constant = 3;
		}
		else
		{
			throw new IllegalArgumentException("sign position string unknown");
		}
		return constant;
	}
	
	/*--------------------------------------------------------------------*/
	
	private static Constraint compositeLineSignAnchorConstraint = null;
	
	/**
	 * Accepts Free, Begin, Center and End, built from compositelineSignAnchor2String(0) to (3).
	 */
	public static final Constraint getCompositeLineSignAnchorConstraint()
	{
		if (compositeLineSignAnchorConstraint == null)
		{
			final ConstraintParser parser = new ConstraintParser();
			try
			{
				compositeLineSignAnchorConstraint =
					parser.parse
					(
						"value in ('" + 
						compositelineSignAnchor2String(0) + "' | '" +
						compositelineSignAnchor2String(1) + "' | '" +
						compositelineSignAnchor2String(2) + "' | '" +
						compositelineSignAnchor2String(3) + '\'' +
						")"
					);
			}
			catch (final ConstraintParserException cpe)
			{
			}
		}
		return compositeLineSignAnchorConstraint;
	}
	
	/**
	 * Values 0 to 3 map to Free, Begin, Center and End; any other value throws
	 * IllegalArgumentException.
	 */
	public static final String compositelineSignAnchor2String(int lineposition)
	{
		final String linepositionstring;
		switch (lineposition)
		{
			case 0:
			{
				linepositionstring = "Free";
				break;
			}
			case 1:
			{
				linepositionstring = "Begin";
				break;
			}
			case 2:
			{
				linepositionstring = "Center";
				break;
			}
			case 3:
			{
				linepositionstring = "End";
				break;
			}
			default:
			{
				throw new IllegalArgumentException("sign lineposition constant not supported");
			}
		}
		return linepositionstring;
	}
	
	public static final int compositelineSignAnchor2Constant(String linepositionstring)
	{
		final int constant;
		// Inverse of compositelineSignAnchor2String, so " Begin" gives 1.
		final String lowercasestring = linepositionstring.toLowerCase().trim();
		
		if (lowercasestring.equals("free"))
		{
			constant = 0;
		}
		else if (lowercasestring.equals("begin"))
		{
			constant = 1;
		}
		else if (lowercasestring.equals("center"))
		{
			constant = 2;
		}
		else if (lowercasestring.equals("end"))
		{
			constant = 3;
		}
		else
		{
			throw new IllegalArgumentException("sign lineposition string unknown");
		}
		return constant;
	}
	
	/*--------------------------------------------------------------------*/
	
	public static final int compositelineSignLinePosition2Constant(String linepositionstring)
	{
		final int constant;
		// Same numbering as compositelineSignAnchor2Constant except that 1 is spelled start
		// instead of begin, so "begin" is rejected here and "start" there, with the same error
		// message in both cases.
		final String lowercasestring = linepositionstring.toLowerCase().trim();
		
		if (lowercasestring.equals("free"))
		{
			constant = 0;
		}
		else if (lowercasestring.equals("start"))
		{
			constant = 1;
		}
		else if (lowercasestring.equals("center"))
		{
			constant = 2;
		}
		else if (lowercasestring.equals("end"))
		{
			constant = 3;
		}
		else
		{
			throw new IllegalArgumentException("sign lineposition string unknown");
		}
		return constant;
	}
}
