/*
 * Computes one rectangle enclosing the view's first selection hierarchy. For each composite
 * visited, it transforms the composite's bounding box and each of its primitives' boxes, then
 * grows a running min/max box over them. The two transformation maps used are both looked up by
 * composite.
 */
package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.CompositeBBoxOperations;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.InteractionRegionCalculator;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.composite.util.CompositeHierarchy;
import com.fensanix.composite.util.CompositeHierarchyIterator;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Primitive;

import java.util.Map;

public class DefaultInteractionRegionCalculator implements InteractionRegionCalculator {

	/**
	 * Fails fast, because calculateRegion dereferences the view on every call.
	 */
	DefaultInteractionRegionCalculator(CompositeView compositeview) {
		if (compositeview == null) {
			throw new InvalidArgumentException("the given CompositeView must not be 'null'");
		}
		this.compositeview = compositeview;
	}

	public Boundary calculateRegion() {
		
		CompositeHierarchy selected = compositeview.getSelectionHierarchy(0);
		
		// transformation maps for the composites (mode 3) and their primitives (mode 1)
		Map transformMap = CompositeHierarchyUtilities.buildTransformationMap(selected, 3);
		Map primitiveTransformMap = CompositeHierarchyUtilities.buildTransformationMap(selected, 1);
	
		// Seeded inside out, so the first merged box replaces every side. For example, merging
		// 10,20,30,40 into the seed gives exactly 10,20,30,40.
		Boundary mergedbox = new Boundary(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
		
		CompositeHierarchyIterator iterator = selected.iterator();
		while (iterator.hasNext()) {
			CompositeHierarchyPath path = iterator.next();
			BaseComposite bc = path.getLastPathComposite();
			
			Transform2D transform = (Transform2D)transformMap.get(bc);
			
			Boundary compositebox = bc.getBoundingBox();
			// Transforms compositebox in place; the merge below reads the box after this call.
			CompositeBBoxOperations.transform(transform, compositebox);
			mergedbox.left = Math.min(mergedbox.left, compositebox.left); 
			mergedbox.top = Math.min(mergedbox.top, compositebox.top); 
			mergedbox.right = Math.max(mergedbox.right, compositebox.right); 
			mergedbox.bottom = Math.max(mergedbox.bottom, compositebox.bottom); 
			
			PrimitiveIterator pitr = bc.getPrimitiveIterator();
			while (pitr.hasNext()) {
				Primitive primitive = pitr.next();
				// Looked up by the owning composite bc rather than the primitive, so all
				// primitives of one composite share one transform.
				Transform2D primitiveTransform = (Transform2D)primitiveTransformMap.get(bc);
				Boundary primitivebox = primitive.getBoundingBox();
				CompositeBBoxOperations.transform(primitiveTransform, primitivebox);
				mergedbox.left = Math.min(mergedbox.left, primitivebox.left); 
				mergedbox.top = Math.min(mergedbox.top, primitivebox.top); 
				mergedbox.right = Math.max(mergedbox.right, primitivebox.right); 
				mergedbox.bottom = Math.max(mergedbox.bottom, primitivebox.bottom); 
			}
		}
		
		// All four sides keep their seeds only when nothing was merged. In that case the box
		// becomes 0,0,0,0 instead of the sentinel values.
		if (mergedbox.left == Integer.MAX_VALUE && mergedbox.top == Integer.MAX_VALUE && 
			mergedbox.right == Integer.MIN_VALUE && mergedbox.bottom == Integer.MIN_VALUE) {
			mergedbox.left = mergedbox.top = mergedbox.right = mergedbox.bottom = 0;
		}
		// Returns a new Boundary, not the working box.
		Boundary r = new Boundary(mergedbox.left, mergedbox.top, mergedbox.right, mergedbox.bottom);
		
		return r;
	}
	
	/**
	 * Assigned by the constructor and read on each calculateRegion call.
	 */
	CompositeView compositeview;
    
}
