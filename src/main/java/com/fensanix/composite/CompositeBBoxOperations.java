/*
 * Merges the bounding boxes of a sequence of composites into one enclosing Boundary, and passes
 * containment and transform requests on boxes to BBoxOperations unchanged. The class is a static
 * holder, and its private constructor keeps it from being instantiated.
 */
package com.fensanix.composite;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.BBoxOperations;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;

import java.util.Iterator;

public final class CompositeBBoxOperations {

    /**
     * Values for the checkMode argument of the contains methods, which hand them to BBoxOperations
     * as they are.
     */
    public static final int CHECK_AGAINST_CENTER = 0;
    public static final int CHECK_AGAINST_BBOX = 1;

    private CompositeBBoxOperations() {
    }

    public static final Boundary computeBoundingBox(final Iterator iterator) {
        // Starts inverted, with left and top at the largest int and right and bottom at the
        // smallest, so the first box replaces every side. An empty iterator returns this inverted
        // box, with left greater than right.
        final Boundary bbox = new Boundary(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);

        while (iterator.hasNext()) {
            final BaseComposite baseComposite = (BaseComposite)iterator.next();
            final Boundary b = baseComposite.getBoundingBox();

            // update bounding box for composite
            if (b.left < bbox.left)
                bbox.left = b.left;
            if (b.right > bbox.right)
                bbox.right = b.right;
            if (b.top < bbox.top)
                bbox.top = b.top;
            if (b.bottom > bbox.bottom)
                bbox.bottom = b.bottom;
        }

        return bbox;
    }

    public static final boolean contains(final int checkMode, final Boundary boxA, final Boundary boxB) {
        return BBoxOperations.contains(checkMode, boxA, boxB);
    }


    public static final boolean contains(final int checkMode, final Boundary boxA, final BoundingBox boxB) {
        return BBoxOperations.contains(checkMode, boxA, boxB);
    }


    public static final void transform(final Transform2D t, final Boundary bbox) {
        BBoxOperations.transform(t, bbox);
    }

    public static final Boundary transform_createnew(final Transform2D t, final Boundary bbox) {
        return BBoxOperations.transform_createnew(t, bbox);
    }
}
