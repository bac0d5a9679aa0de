/*
 * Declares two queries with the same CompositeGroup, hit list, flag and visibility inputs: one
 * returns a List and also takes a result List, the other returns a BaseComposite array.
 */
package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.CompositeGroup;

import java.util.List;

public interface DrawingOrder {
	List getOrderedList(CompositeGroup model, List hits, int drawHitFlags, List result, boolean minimallyVisible);
	BaseComposite[] 	
		getOrderedArray(CompositeGroup model, List hits, int drawHitFlags, boolean minimallyVisible);
}
