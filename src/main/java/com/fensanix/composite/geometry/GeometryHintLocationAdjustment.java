/*
 * Represents how a geometry hint's location is adjusted, as one of seven int constants. The class
 * converts each constant to and from a name and to a boxed Integer. Constants, names and boxes
 * correspond one to one, and any other value or name throws DynamicException.
 */
package com.fensanix.composite.geometry;

import com.fensanix.generic.util.DynamicException;

public final class GeometryHintLocationAdjustment {
	
	public static final int NONE = 0;
	public static final int PROPORTIONAL = 1;
	public static final int FIXED = 2;
	public static final int ALIGNTOCOORDSYSTEM_X_MIN = 3;
	public static final int ALIGNTOCOORDSYSTEM_X_MAX = 4;
	public static final int ALIGNTOCOORDSYSTEM_Y_MIN = 5;
	public static final int ALIGNTOCOORDSYSTEM_Y_MAX = 6;

	private static final Integer BOXED_NONE = new Integer(NONE);
	private static final Integer BOXED_PROPORTIONAL = new Integer(PROPORTIONAL);
	private static final Integer BOXED_FIXED = new Integer(FIXED);
	private static final Integer BOXED_ALIGNTOCOORDSYSTEM_X_MIN = new Integer(ALIGNTOCOORDSYSTEM_X_MIN);
	private static final Integer BOXED_ALIGNTOCOORDSYSTEM_X_MAX = new Integer(ALIGNTOCOORDSYSTEM_X_MAX);
	private static final Integer BOXED_ALIGNTOCOORDSYSTEM_Y_MIN = new Integer(ALIGNTOCOORDSYSTEM_Y_MIN);
	private static final Integer BOXED_ALIGNTOCOORDSYSTEM_Y_MAX = new Integer(ALIGNTOCOORDSYSTEM_Y_MAX);
	
	/**
	 * Public and mutable; neither constructor checks that it holds one of the constants.
	 */
	public int adjustment;
	
	public GeometryHintLocationAdjustment() {
		adjustment = NONE;
	}
	
	public GeometryHintLocationAdjustment(int adjustment) {
		this.adjustment = adjustment;
	}
	
	/**
	 * Trims and ignores case, so " fixed " gives FIXED. The error message shows the untrimmed
	 * input, and a null argument fails at trim with NullPointerException.
	 */
	public static final int toConstant(String string) {
		String name = string.trim();
		if(name.equalsIgnoreCase("None")) {
			return NONE;
		}
		if(name.equalsIgnoreCase("Proportional")) {
			return PROPORTIONAL;
		}
		if(name.equalsIgnoreCase("Fixed")) {
			return FIXED;
		}
		if(name.equalsIgnoreCase("AlignToCoordSystemXMin")) {
			return ALIGNTOCOORDSYSTEM_X_MIN;
		}
		if(name.equalsIgnoreCase("AlignToCoordSystemXMax")) {
			return ALIGNTOCOORDSYSTEM_X_MAX;
		}
		if(name.equalsIgnoreCase("AlignToCoordSystemYMin")) {
			return ALIGNTOCOORDSYSTEM_Y_MIN;
		}
		if(name.equalsIgnoreCase("AlignToCoordSystemYMax")) {
			return ALIGNTOCOORDSYSTEM_Y_MAX;
		}
		throw new DynamicException("unknown location adjustment : " + string);
	}
	
	/**
	 * Returns the canonical capitalization; feeding it back to toConstant gives the same constant.
	 */
	public static final String toString(int constant) {
		switch(constant) {
			case NONE :
				return "None";
			case PROPORTIONAL :
				return "Proportional";
			case FIXED :
				return "Fixed";
			case ALIGNTOCOORDSYSTEM_X_MIN :
				return "AlignToCoordSystemXMin";
			case ALIGNTOCOORDSYSTEM_X_MAX :
				return "AlignToCoordSystemXMax";
			case ALIGNTOCOORDSYSTEM_Y_MIN :
				return "AlignToCoordSystemYMin";
			case ALIGNTOCOORDSYSTEM_Y_MAX :
				return "AlignToCoordSystemYMax";
					
		}
		throw new DynamicException("unknown location adjustment : " + constant);
	}

	/**
	 * Returns the shared boxes, so the same constant always yields the same Integer instance.
	 */
	public static final Integer toObject(int constant) {
		switch(constant) {
			case NONE :
				return BOXED_NONE;
			case PROPORTIONAL :
				return BOXED_PROPORTIONAL;
			case FIXED :
				return BOXED_FIXED;
			case ALIGNTOCOORDSYSTEM_X_MIN :
				return BOXED_ALIGNTOCOORDSYSTEM_X_MIN;
			case ALIGNTOCOORDSYSTEM_X_MAX :
				return BOXED_ALIGNTOCOORDSYSTEM_X_MAX;
			case ALIGNTOCOORDSYSTEM_Y_MIN :
				return BOXED_ALIGNTOCOORDSYSTEM_Y_MIN;
			case ALIGNTOCOORDSYSTEM_Y_MAX :
				return BOXED_ALIGNTOCOORDSYSTEM_Y_MAX;
					
		}
		throw new DynamicException("unknown location adjustment : " + constant);
	}
	
}
