/*
 * Reads and replaces a span's bounding box, and reads its maximum bounding box.
 */
package com.fensanix.composite;

import com.fensanix.graphics.BoundingBox;

public interface CompositeTableSpan {

    public BoundingBox getBoundingBox();

    public void setBoundingBox(BoundingBox box);

    public BoundingBox getMaximumBoundingBox();

}
