/*
 * Turns a numeric style descriptor type id into its constant name, as a readable label for
 * messages; the class is static-only and cannot be created from outside.
 */
package com.fensanix.composite.style;

import com.fensanix.generic.util.InvalidArgumentException;

public class StyleUtilities {

	private StyleUtilities() { }

	/**
	 * Maps a descriptor type id from 0 to 7 to its name; any other id throws
	 * InvalidArgumentException.
	 */
	public static final String toStringStyleDescriptorType(int type) {
		switch( type ) {
		case 0 :
			return "GENERAL_DESCRIPTOR" ;
		case 1 :
			return "COMPOSITE_DESCRIPTOR" ;
		case 2 :
			return "COMPOSITELINE_DESCRIPTOR" ;
		case 3 : 
			return "COMPOSITEGROUP_DESCRIPTOR" ;
		case 4 : 
			return "COMPOSITETABLE_DESCRIPTOR" ;
		case 5 :
			return "COMPOSITESWIMLANE_DESCRIPTOR" ;
		case 6 :
			return "COMPOSITELABEL_DESCRIPTOR" ;
		case 7 :
			return "COMPOSITEVIEW_DESCRIPTOR" ;
		default :
			throw new InvalidArgumentException(
				"unkown type id (" + type + ")"
			);
		}
	}
}
