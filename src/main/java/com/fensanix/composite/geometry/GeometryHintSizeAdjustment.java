/*
 * Encodes the size adjustment modes as int codes 0 to 6 and converts between those codes, their
 * names and shared Integer objects. toConstant and toString are inverses for every code:
 * toString(FIXED) gives "Fixed", and toConstant("Fixed") gives FIXED back. All three static
 * converters throw DynamicException for input outside these seven values.
 */
package com.fensanix.composite.geometry;

import com.fensanix.generic.util.DynamicException;

public final class GeometryHintSizeAdjustment
{
	public static final int NONE = 0;
	public static final int PROPORTIONAL = 1;
	public static final int FIXED = 2;
	public static final int SCALETOCOORDSYSTEMRANGE_X = 3;
	public static final int SCALETOCOORDSYSTEMRANGE_Y = 4;
	public static final int SCALETOCOORDSYSTEM_X_MAX = 5;
	public static final int SCALETOCOORDSYSTEM_Y_MAX = 6;

	/**
	 * Boxed once when the class loads, so toObject returns the same instance for a given code on
	 * every call.
	 */
	private static final Integer BOXED_NONE=new Integer(NONE);
	private static final Integer BOXED_PROPORTIONAL=new Integer(PROPORTIONAL);
	private static final Integer BOXED_FIXED=new Integer(FIXED);
	private static final Integer BOXED_SCALETOCOORDSYSTEMRANGE_X=new Integer(SCALETOCOORDSYSTEMRANGE_X);
	private static final Integer BOXED_SCALETOCOORDSYSTEMRANGE_Y=new Integer(SCALETOCOORDSYSTEMRANGE_Y);
	private static final Integer BOXED_SCALETOCOORDSYSTEM_X_MAX=new Integer(SCALETOCOORDSYSTEM_X_MAX);
	private static final Integer BOXED_SCALETOCOORDSYSTEM_Y_MAX=new Integer(SCALETOCOORDSYSTEM_Y_MAX);
	
	/**
	 * Public and unchecked. The constructors store any int, and only the static converters reject
	 * values outside 0 to 6, so toString(hint.adjustment) throws when the field holds something
	 * else.
	 */
	public int adjustment;
	
	/**
	 * creates a hint with none adjustment.
	 */
	public GeometryHintSizeAdjustment() {
		adjustment = NONE;
	}
	
	/**
	 * creates a hint with given adjustment.
	 */
	public GeometryHintSizeAdjustment( int adjustment )
	{
		this.adjustment = adjustment;
	}
	
	/**
	 * converts a string to the corresponding constant. throws an exception if
	 * constant doesn't exist.
	 */
	public static final int toConstant( String adjustment )
    {
        // Trimming plus equalsIgnoreCase makes " proportional " map to PROPORTIONAL. A null
        // argument fails at trim with NullPointerException before any comparison.
        String trimmed = adjustment.trim();
	    
        if ( trimmed.equalsIgnoreCase( "None" ) ) {
			return NONE;
		} else if ( trimmed.equalsIgnoreCase( "Proportional" ) ) {
			return PROPORTIONAL;
		} else if ( trimmed.equalsIgnoreCase( "Fixed" ) ) {
			return FIXED;
		} else if ( trimmed.equalsIgnoreCase( "ScaleToCoordSystemRangeX" ) ) {
			return SCALETOCOORDSYSTEMRANGE_X;
		} else if ( trimmed.equalsIgnoreCase( "ScaleToCoordSystemRangeY" ) ) {
			return SCALETOCOORDSYSTEMRANGE_Y;		
		} else if ( trimmed.equalsIgnoreCase( "ScaleToCoordSystemXMax" ) ) {
			return SCALETOCOORDSYSTEM_X_MAX;
		} else if ( trimmed.equalsIgnoreCase( "ScaleToCoordSystemYMax" ) ) {
			return SCALETOCOORDSYSTEM_Y_MAX;	
		}
        // The message quotes the untrimmed input, so the surrounding whitespace stays visible.
        throw new DynamicException( "unknown size adjustment : " + adjustment );
    }
	
	/**
	 * converts constant to string.
	 */
	public static final String toString( int adjustment )
	{
		// Returns the canonical capitalisation, which is the exact form that
		// GeometryHints.isSizeAdjustmentConstant accepts.
		switch ( adjustment ) {
			case NONE: return "None";
			case PROPORTIONAL: return "Proportional";
			case FIXED: return "Fixed";
			case SCALETOCOORDSYSTEMRANGE_X: return "ScaleToCoordSystemRangeX";
			case SCALETOCOORDSYSTEMRANGE_Y: return "ScaleToCoordSystemRangeY";
			case SCALETOCOORDSYSTEM_X_MAX: return "ScaleToCoordSystemXMax";
			case SCALETOCOORDSYSTEM_Y_MAX: return "ScaleToCoordSystemYMax";

			default:
				throw new DynamicException( "unknown size adjustment : " + adjustment );
		}
	}
	
	/**
	 * Two calls with the same code yield identical objects, because each case returns one of the
	 * cached fields above rather than boxing anew.
	 */
	public static final Integer toObject( int adjustment )
	{
		switch ( adjustment ) {
			case NONE: return BOXED_NONE;
			case PROPORTIONAL: return BOXED_PROPORTIONAL;
			case FIXED: return BOXED_FIXED;
			case SCALETOCOORDSYSTEMRANGE_X: return BOXED_SCALETOCOORDSYSTEMRANGE_X;
			case SCALETOCOORDSYSTEMRANGE_Y: return BOXED_SCALETOCOORDSYSTEMRANGE_Y;
			case SCALETOCOORDSYSTEM_X_MAX: return BOXED_SCALETOCOORDSYSTEM_X_MAX;
			case SCALETOCOORDSYSTEM_Y_MAX: return BOXED_SCALETOCOORDSYSTEM_Y_MAX;

			default:
				throw new DynamicException( "unknown size adjustment : " + adjustment );
		}
	}
}
