/*
 * Draws a CompositeLabel through a Label2D primitive bound by registerCompositeLabel. It keeps its
 * own AttributeSet, revalidates with or without a transform and scale, and draws through a
 * Renderer onto a Device.
 */
package com.fensanix.composite;

import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.primitive2D.Label2D;
import com.fensanix.graphics.render.Renderer;

public interface CompositeLabelRepresentation {

    // retrieval of attributes
    public AttributeSet getAttributes();
    public void setAttributes(final AttributeSet attributes);


    public void registerCompositeLabel(final CompositeLabel label, final Label2D primitive);

    public void revalidate();

    public void revalidate(Transform2D transform, ScaleValues sv);

    public CompositeLabelRepresentation deepCopy(final CompositeLabel label, final Label2D primitive);

    public void draw(final Renderer renderer, final Device device, final Transform2D transform);
}
