package com.fensanix.composite;

import com.fensanix.generic.event.EventListenerTag;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.interaction.InteractionProvider;
import com.fensanix.graphics.render.Renderer;

/**
 * Presents the entire data set at once in order to establish context
 * for the user consisting in visualizations  of spatial relationships among the
 * data elements like overviews, net views, etc. .
 * A <code>CompositeNavigator</code> can be used to pan and zoom a large information space or
 * manipulate values in time relative to a range of increments. 
 * It is a matrix of cells each corresponding to the relevant properties of the underlying information.
 * <code>CompositeNavigator</code>'s render directly from a <code>CompositeNavigatorProvider</code>.
 *
 */
public interface CompositeNavigator extends InteractionProvider {

	/*
	 * =======================================================================
	 * setter methods
	 * =======================================================================
	 */

    /**
     * Sets a cell's <code>PaintFormat</code>.
     */
    public void setPaint(PaintFormat paint);

    /**
     * Sets a cell's border <code>StrokeFormat</code>. 
     * @param stroke A <code>StrokeFormat</code>.
     */
    public void setViewportRectStroke(StrokeFormat stroke);
    
    /**
     * Sets a cell's border <code>PaintFormat</code>.
     */
    public void setViewportRectPaint(PaintFormat paint);
    
	/*
	 * =======================================================================
	 * getter methods
	 * =======================================================================
	 */

    /**
     * Returns the <code>CompositeNavigator</code>'s bounding box.
     */
    public Boundary getBoundingBox();

    /**
     * The <code>CompositeNavigator</code>'s provider.
     */
    public CompositeNavigatorProvider getProvider();

    /**
     * Returns a view transform from a view coordinate system on either the current coordinate system or the current ViewportCoordinateSystem 
     * or <code>null</code> if the CompositeNavigator otherwise has no reference frame. 
     * Updates the supplied Transform.
     * @see com.fensanix.generic.math.Transform2D
     */
    public Transform2D getViewTransform(Transform2D dst);

    /*
	 * =======================================================================
	 * setter methods
	 * =======================================================================
	 */

    /**
     * Sets a new bounding box.
     */
    public void setBoundingBox(int x, int y, int width, int height);
        
    /**
     * Sets a new <code>CompositeNavigatorProvider</code>.
     */
    public void setProvider(CompositeNavigatorProvider provider);

    /*
	 * =======================================================================
	 * other stuff
	 * =======================================================================
	 */

    /**
     * Draws a composite.
     * @param renderer A <code>Renderer</code> implementation that defines the semantics of the paint operation.
     * @param cd A <code>Device</code> to render onto.
     * @param viewTransform The view on the complete information space driving the navigator's output
     * in relation to the navigator's viewport.
     */
    public void draw(Renderer renderer, Device cd, Transform2D viewTransform);
    
    /*
	 * =======================================================================
	 * listener related stuff
	 * =======================================================================
	 */

    /**
     * Adds a <code>ZoomValueListener</code> to <code>this</code>
     * <code>CompositeNavigator</code>'s listener list.
     */
    public void addZoomValueListener(ZoomValueListener langl);

    /**
     * Removes a <code>ZoomValueListener</code> from <code>this</code>
     * <code>CompositeNavigator</code>'s listener list.
     */
    public void removeZoomValueListener(ZoomValueListener langl);

    /**
     * Adds a <code>ColorListener</code> to <code>this</code>
     * <code>CompositeNavigator</code>'s listener list.
     */
    public void addColorListener(ColorListener l);
    /**
     * Removes a ColorListener registered with addColorListener.
     */
    public void removeColorListener(ColorListener l);

    /**
     * Is notified about changes of the <code>CompositeNavigator</code>'s colors.
     */
    public static interface ColorListener {

        /**
         * Called when the navigator's background paint changes.
         */
        public void backgroundChanged(PaintFormat paint);
        /**
         * Called when the paint inside the viewport rectangle changes.
         */
        public void viewportBackgroundChanged(PaintFormat paint);
        /**
         * Called when the stroke of the viewport rectangle's border changes.
         */
        public void viewportBorderChanged(StrokeFormat stroke);
    }


    /**
     * Is notified about <code>CompositeNavigator</code>
     * related zoom value changes.
     */
    public static interface ZoomValueListener extends EventListenerTag {


        /**
         * Reports <code>CompositeNavigator</code> related
         * changes to the outside world.
         */
        public void zoomValueChanged(double value);

    }



}
