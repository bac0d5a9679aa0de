package com.fensanix.composite;

import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.generic.util.Observable;
import com.fensanix.graphics.Boundary;

/**
 * Defines and stores coordinates for a <code>CompositeNavigatorProvider</code>'s
 * <code>CompositeNavigator</code>.
 * Implements a 2-dimensional viewport based on the length ratio 
 * of a viewport unit, the size of a matrix and its bounding box.
 * 
 *
 */
public interface CompositeNavigatorProvider extends Observable {

    /**
     * Indices into the array of getViewportValues and setViewportValues: translation x and y come
     * first, then scale x and y, so the array holds four values.
     */
    public static final int VIEWPORT_TRANSLATION_X = 0;
    public static final int VIEWPORT_TRANSLATION_Y = 1;
    public static final int VIEWPORT_SCALE_X = 2;
    public static final int VIEWPORT_SCALE_Y = 3;

    /**
     * Indices into the array of getViewValues and setViewValues, in the same order as the
     * VIEWPORT_* indices.
     */
    public static final int VIEW_TRANSLATION_X = 0;
    public static final int VIEW_TRANSLATION_Y = 1;
    public static final int VIEW_SCALE_X = 2;
    public static final int VIEW_SCALE_Y = 3;

    /*
	 * =======================================================================
	 * getter methods
	 * =======================================================================
	 */

    /**
     * Returns the horizontal scale of the <code>CompositeNavigatorProvider</code>.
     * @return A <code>double</code>.
     */
    public double getScaleX();

    /**
     * Returns the vertical scale of the <code>CompositeNavigatorProvider</code>.
     * @return A <code>double</code>.
     */
    public double getScaleY();

    /**
     * Returns the view's <code>CoordinateSystem</code>
     */
    public CoordinateSystem getCoordinateSystem();

    /**
     * Returns the view of the <code>CompositeNavigatorProvider</code>'s underlying information.
     * @return A <code>double</code> array with the dimension and order defined by
     * <code>CompositeNavigatorProvider.VIEWPORT_</code><em>*</em> <code>static final int</code>.
     */
    public double[] getViewportValues();
    /**
     * Expects an array laid out by the VIEWPORT_* indices.
     */
    public void setViewportValues(double[] value);

    /**
     * Returns the complete information space.
     * @return A <code>double</code> array with the dimension and order defined by
     * <code>CompositeNavigatorProvider.VIEW_</code><em>*</em> <code>static final int</code>.
     */
    public double[] getViewValues();
    /**
     * Expects an array laid out by the VIEW_* indices.
     */
    public void setViewValues(double[] value);

    /**
     * Sets both view and viewport values.
     */
    public void setViewportAndViewValues(double[] viewportValues, double[] viewValues);

    /**
     * translates point coordinates to viewport coordinates.
     */
    public double[] getViewportCoordinates(double x, double y);

    /**
     * Returns a new <code>BaseCompositeIterator</code> over all <code>BaseComposite</code> instances in the <code>CompositeNavigatorProvider</code>.
     * @return A <code>BaseCompositeIterator</code>
     */
    public BaseCompositeIterator getCompositeIterator();

    /**
     * Returns the bounding box enclosing all <code>BaseComposite</code>'s of the <code>CompositeNavigatorProvider</code>.
     * @return A <code>Boundary</code>.
     */
    public Boundary getCompositeBoundingBox();

    /**
     * Returns the reference <code>CoordinateSystem</code>
     */
    public CoordinateSystem getReferenceCoordinateSystem();

    /*
	 * =======================================================================
	 * other stuff
	 * =======================================================================
	 */

    /**
     * Indicates whether this <code>CompositeNavigatorProvider</code> 
     * is able to respond to user input gestures
     */
    public boolean isActing();

}
