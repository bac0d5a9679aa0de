package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeIterator;
import com.fensanix.composite.CompositeBBoxOperations;
import com.fensanix.composite.CompositeNavigator;
import com.fensanix.composite.CompositeNavigatorProvider;
import com.fensanix.composite.CompositeView;
import com.fensanix.generic.math.MathException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.FormatPool;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.PaintFormatParseException;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.StrokeFormatParseException;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.interaction.BaseInteractable;
import com.fensanix.graphics.interaction.InteractionDescriptor;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionItem;
import com.fensanix.graphics.interaction.InteractionProvider;
import com.fensanix.graphics.render.Renderer;
import com.fensanix.graphics.render.RendererConfiguration;
import com.fensanix.graphics.render.RendererConfigurationUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class DefaultNavigator implements CompositeNavigator {

	// provides the substances for this navigator
	protected CompositeNavigatorProvider provider;
	// the drawn view area paint format
	protected PaintFormat paint;
	// indicates drawing clipping is enbled
	protected boolean clippingEnabled;
	
	// the view area
	protected BoundingBox boundingBox;

	// global draw range in x direction
	private double[] rangeX = new double[2];
	// global draw range in y direction
	private double[] rangeY = new double[2];

	// viewport rectangle paint format
	private PaintFormat viewportRectPaint;
	// viewport rectangle stroke format
	private StrokeFormat viewportRectStroke;

	// all registered zoom value listeners
	private java.util.List zoomListeners;

	// the gripping point (relative to the range) when mouse drag starts
	private double[] grabOffsetX = new double[2];
	// the gripping point (relative to the range) when mouse drag starts
	private double[] grabOffsetY = new double[2];

	// the saved range ranges
	private double[] savedRangeX = new double[2];
	private double[] savedRangeY = new double[2];

	// the mode of the current drag operation
	private int dragMode;

	// last value of view values
	private double[] lastViewValues = new double[4];
	
	// all registered color listeners
	private java.util.ArrayList colorListeners;
	
	/**
	 * Creates a navigator with default formats.
	 */
	DefaultNavigator() {
		// activate clipping by default
		clippingEnabled = true;
		// initialize with a default paint format for the background
		paint = PaintFormat.DEFAULT_PAINT_FORMAT_WHITE;
		// initialize with a default stroke format for the border of the
		// viewport
		viewportRectStroke = null;
		// Parse failures leave the format null.
		try {
			viewportRectStroke = FormatPool
					.parseStrokeFormat(StrokeFormat
							.getCanonicalDescription(
									0, -1,
									-9661228));
		} catch (StrokeFormatParseException ex) {
		}
		// initialize the format for the viewport rectangle with a simple
		// standard format
		viewportRectPaint = null;
		try {
			viewportRectPaint = FormatPool
					.parsePaintFormat(PaintFormat
							.getCanonicalDescription(0,
									-9661228, -1,
									0, 0, 50, true));
		} catch (PaintFormatParseException ex) {
		}
		// a new empty boundinbox
		boundingBox = new BoundingBox();
	}

	//
	// ==============================================================
	// implementation of
	// com.fensanix.composite.CompositeNavigator
	// ==============================================================
	//

	public void setProvider(CompositeNavigatorProvider provider) {
		// store the provider
		this.provider = provider;
	}

	public CompositeNavigatorProvider getProvider() {
		return provider;
	}	
	
	public void setPaint(PaintFormat paint) {
		// only store the value if it is different from the old one
		if (!paint.equals(this.paint)) {
			this.paint = paint;
			notifyBackgroundChanged(paint);
		}
	}

	public void setViewportRectStroke(StrokeFormat stroke) {
		// the stroke for the viewport rect
		// only store the value if it is different from the old one
		if (!stroke.equals(viewportRectStroke)) {
			viewportRectStroke = stroke;
			notifyViewportBorderChanged(stroke);
		}
	}

	public void setViewportRectPaint(PaintFormat viewportPaint) {
		// the paint form for the viewport rectangle
		// only store the value if it is different from the old one
		if (!viewportPaint.equals(viewportRectPaint)) {
			viewportRectPaint = viewportPaint;
			notifyViewportBackgroundChanged(viewportPaint);
		}
	}

	public Boundary getBoundingBox() {
		// create a new empty boundary instance and set its values from the
		// boundingbox of this navigator
		Boundary boundary = new Boundary();
		boundary.left = boundingBox.coordsX[0];
		boundary.top = boundingBox.coordsY[0];
		boundary.right = boundingBox.coordsX[1];
		boundary.bottom = boundingBox.coordsY[1];
		return boundary;
	}

	/**
	 * The argument order is left, right, top, bottom, not left, top, right, bottom.
	 */
	public void setBoundingBox(int left, int right, int top, int bottom) {
		boundingBox.coordsX[0] = left;
		boundingBox.coordsY[0] = top;
		boundingBox.coordsX[1] = right;
		boundingBox.coordsY[1] = bottom;
	}

	public Transform2D getViewTransform(Transform2D refTransform) {
		// provide a transform from the composite to the
		// container/parent/screen
		// if we do not have a provider, we can only provide a unity transform
		if (provider == null)
			return new Transform2D();
		// obtain a bounding box of the composite that we want to navigate
		Boundary boundary = provider.getCompositeBoundingBox();
		// use a temporary out-array filled with values from the boundary
		double[] values = computeBounds(boundary);
		// now compute the wanted transform
		Transform2D transform = computeViewTransform(refTransform, values);
		return transform;
	}

	/**
	 * Clips to the navigator box, fills the background, renders the composite with forced hairline
	 * strokes and overridden view scales, then draws the viewport rectangle and restores the clip.
	 */
	public void draw(Renderer renderer, Device device, Transform2D refTransform) {
		// first: set the correct clipping on the device
		// we do this by combining the old clipping bounds with the bounds of
		// our view
		Boundary boundary, cb = device.getClipBounds();
		// The new clip is the intersection with the existing clip, so the navigator never draws
		// beyond what the device already allows.
		if (clippingEnabled) {
			boundary = boundingBox.toBoundary();
			if (cb != null)
				boundary.intersection(cb);
			// apply the clipping to the device - this is relative to its
			// window/screen
			device.setClipBounds(boundary);
		}
		// set the paint for the view
		device.setPaintFormat(paint);
		// draw the filled rectangle
		device.drawRect(2, boundingBox.coordsX[0] + 2,
				boundingBox.coordsY[0] + 2,
				boundingBox.coordsX[1] - boundingBox.coordsX[0] - 4,
				boundingBox.coordsY[1] - boundingBox.coordsY[0] - 4);
		// now: draw the composite
		if (provider != null) {
			// obtain the boundingbox of the composite to draw
			boundary = provider.getCompositeBoundingBox();
			// get the global positions and size of the visible area in world
			// coordinates
			double[] values = computeBounds(boundary);
			// with this computed values, use the private method to calculate a
			// correct transform that can be used to render; it maps the
			// composite boundingbox into the view coords
			Transform2D transform = computeViewTransform(refTransform, values);
			// now compute the scale of the transformed composite boundary in
			// relation to the view area
			double[] result = computeHalfSpan(transform, boundary, values);
			// create some values
			double r1 = -1, r2 = -1, scalex = result[0], scaley = result[1];
			// force hairline strokes and override the view scale while the
			// overview gets rendered
			RendererConfiguration config = renderer.getConfiguration();
			RendererConfigurationUtil.setBoolean(config,
					"stroke_force_hairline", true);
			RendererConfigurationUtil.setBoolean(config,
					"view_scale_override", true);
			// The previous scales are saved here so they can be written back after drawing.
			r1 = RendererConfigurationUtil.getDouble(config,
					"view_scale_x");
			r2 = RendererConfigurationUtil.getDouble(config,
					"view_scale_y");
			RendererConfigurationUtil.setDouble(config,
					"view_scale_x", scalex);
			RendererConfigurationUtil.setDouble(config,
					"view_scale_y", scaley);

			// special treatment of the CompositeView in combination with the
			// default navigator
			if (provider instanceof CompositeView) {
				CompositeView view = (CompositeView) provider;

				// Combining the inverse of the view's own transform cancels the transform that
				// view.draw applies itself, so the composite ends up at the navigator transform.
				Transform2D inv = view.getViewTransform(null);
				try {
					// inverting the transform with the viewop in it gives a
					// very
					// good chance of a kind of 'unity' transform ...
					// modulo shearing ...
					if (inv.getMatrix33D().isInvertible())
						inv.invert();
				} catch (Exception ex) {
				}
				// combine the transform
				inv.combine(transform);
				Transform2D viewTransform = view
						.getViewTransform(null);
				double mx = viewTransform.getMatrix33D().matrix[0];
				// Entries 0 and 4 of the 3x3 matrix are the x and y scale factors.
				double my = viewTransform.getMatrix33D().matrix[4];
				// normalize a scale
				mx = transform.getMatrix33D().matrix[0] / mx
						* view.getScaleX();
				my = transform.getMatrix33D().matrix[4] / my
						* view.getScaleY();
				// set it up temporarily again !
				RendererConfigurationUtil.setDouble(config,
						"view_scale_x", mx);
				RendererConfigurationUtil.setDouble(config,
						"view_scale_y", my);

				// to bypass the clipping of the view here, it is
				// temporarily disabled while drawing
				boolean f = view.getClippingEnabled();
				try {
					view.enableClipping(false);
					view.draw(renderer, device, inv,
							4090);
				} finally {
					view.enableClipping(f);
				}
			} else {
				BaseCompositeIterator iter = provider
						.getCompositeIterator();
				while (iter.hasNext()) {
					BaseComposite c = iter
							.next();
					try {
						// draw with the computed transform
						c.draw(renderer, device, transform);
					} catch (Throwable ex) {
						throw ex;
					}
				}
			}

			// restore the stroke and the previously stored scales
			RendererConfigurationUtil.setBoolean(config,
					"stroke_force_hairline", false);
			RendererConfigurationUtil.setBoolean(config,
					"view_scale_override", false);
			RendererConfigurationUtil.setDouble(config,
					"view_scale_x", r1);
			RendererConfigurationUtil.setDouble(config,
					"view_scale_y", r2);

			// draw the viewport rectangle
			drawViewportRect(device, transform);
		}
		// restore the previous clipping. If not clipping shall be performed,
		// this is NOP.
		if (clippingEnabled)
			device.setClipBounds(cb);
	}

	public int getCursorID(InteractionInfo info) {
		// if we have no provider, we return
		if (provider == null)
			return 0;
		// obtain a bounding box of the composite that we want to navigate
		Boundary boundary = provider.getCompositeBoundingBox();
		// use a temporary out-array filled with values from the boundary
		double[] values = computeBounds(boundary);
		// now test the contextTransform and the actual position
		// we are starting the hit test outwards from the border
		int x = info.getLocation().components[0];
		int y = info.getLocation().components[1];
		int zone = hitTestZone(info.getContextTransform(), values, x, y);
		// now, we can determine the correct cursor to be set
		// depending on the zone
		int res = 0;
		// Maps each hit zone to a cursor id; no hit gives 0.
		switch (zone) {
		// n
		case DYNAMIC_MODE_N:
			res = 6;
			break;
		// ne
		case DYNAMIC_MODE_NE:
			res = 11;
			break;
		// w
		case DYNAMIC_MODE_W:
			res = 8;
			break;
		// s
		case DYNAMIC_MODE_S:
			res = 7;
			break;
		// e
		case DYNAMIC_MODE_E:
			res = 9;
			break;
		// nw
		case DYNAMIC_MODE_NW:
			res = 10;
			break;
		// sw
		case DYNAMIC_MODE_SW:
			res = 12;
			break;
		// se
		case DYNAMIC_MODE_SE:
			res = 13;
			break;
		// pan
		case DYNAMIC_MODE_PAN:
			res = 5;
			break;
		}
		return res;
	}

	public int hitsAt(InteractionInfo info) {
		throw new DynamicException("operation not supported");
	}

	public boolean hitsSelectionAt(InteractionInfo info) {
		throw new DynamicException("operation not supported");
	}
	
	public Boundary getSelectionBoundingBox() {
		throw new DynamicException("operation not supported");
	}

	public boolean hasSelection() {
		return false;
	}
	
	public boolean hasMultiSelection() {
		throw new DynamicException("operation not supported");
	}
	
	public List getSelection() {
		throw new DynamicException("operation not supported");
	}

	public void setSelection(List selection) {
		throw new DynamicException("operation not supported");
	}

	public boolean hasSubSelection() {
		throw new DynamicException("operation not supported");
	}

	public void dismissFromInteractionCycle(BaseInteractable interactable) {
		throw new DynamicException("operation not supported");
	}
	
	public List getInteractionProviders() {
		throw new DynamicException("operation not supported");
	}

	public InteractionItem getCurrentInteractionItemFor(
			BaseInteractable interactable) {
		throw new DynamicException("operation not supported");
	}

	public void descriptorChanged(BaseInteractable who,
			InteractionDescriptor formerDescriptor,
			InteractionItem interactionItem) {
		throw new DynamicException("operation not supported");
	}
	
	public void select(BaseInteractable itemClicked, boolean additive) {
		throw new DynamicException("operation not supported");
	}
	
	public void selectAll() {
		throw new DynamicException("operation not supported");
	}
	
	public void unselect(BaseInteractable itemClicked, boolean additive) {
		throw new DynamicException("operation not supported");
	}

	public void unselect(List list) {
		throw new DynamicException("operation not supported");
	}
	
	public void unselectAll() {
		throw new DynamicException("operation not supported");
	}

	public void selectSubsequent(InteractionProvider provider) {
		throw new DynamicException("operation not supported");
	}
	
	public void unselectSubsequent(InteractionProvider provider) {
		throw new DynamicException("operation not supported");
	}

	public int mouseDownAt(InteractionInfo info) {
		throw new DynamicException("operation not supported");
	}
	
	public int mouseUpAt(InteractionInfo info) {
		throw new DynamicException("operation not supported");
	}
	
	public int mouseMoveAt(InteractionInfo info) {
		throw new DynamicException("operation not supported");
	}
	
	public int mouseClickAt(InteractionInfo info) {
		throw new DynamicException("operation not supported");
	}
	
	public int selectAt(InteractionInfo info) {
		throw new DynamicException("operation not supported");
	}

	public int selectContaining(InteractionInfo info, Boundary bounds) {
		throw new DynamicException("operation not supported");
	}
	
	public int actAt(InteractionInfo info) {
		// default answer is no action
		int result = 0;
		// if we have no provider, we return
		if (provider == null)
			return result;
		// obtain the location in the root coordinate system of the composite
		// node here
		Coordinate location = info.getLocation();
		// coerce the location into doubles
		double[] loc = new double[2];
		loc[0] = location.components[0];
		loc[1] = location.components[1];
		// obtain a bounding box of the composite that we want to navigate, this
		// can be used to recreate a transform from this boundingbox to the
		// parent context
		Boundary boundary = provider.getCompositeBoundingBox();
		// use a temporary out-array filled with values from the boundary
		double[] values = computeBounds(boundary);
		// now test the contextTransform and the actual position
		Transform2D transform = computeViewTransform(info.getContextTransform(),
				values);
		// invert this transform, as we need it now the other way round
		// as it goes now - in worst case - from the parentContext to the
		// composite coordinate system.
		// but we need it exactly the opposit way
		try {
			transform.invert();
		} catch (MathException ex) {
			// fall back to the identity
			transform = new Transform2D();
		}
		// if there is a transform, apply it now
		if (transform != null)
			transform.apply(loc);
		// now check some interesting values regarding the position where the
		// mouse gets dragged to
		switch (dragMode) {
		// in whole (drag)
		case DYNAMIC_MODE_PAN:
			rangeX[0] = loc[0] - grabOffsetX[0];
			rangeY[0] = loc[1] - grabOffsetY[0];
			rangeX[1] = loc[0] - grabOffsetX[1];
			rangeY[1] = loc[1] - grabOffsetY[1];
			break;
		// ne (corner resize)
		case DYNAMIC_MODE_NE:
			rangeX[1] = loc[0] - grabOffsetX[1];
			rangeY[0] = loc[1] - grabOffsetY[0];
			break;
		// sw
		case DYNAMIC_MODE_SW:
			rangeX[0] = loc[0] - grabOffsetX[0];
			rangeY[1] = loc[1] - grabOffsetY[1];
			break;
		// nw
		case DYNAMIC_MODE_NW:
			rangeX[0] = loc[0] - grabOffsetX[0];
			rangeY[0] = loc[1] - grabOffsetY[0];
			break;
		// se
		case DYNAMIC_MODE_SE:
			rangeX[1] = loc[0] - grabOffsetX[1];
			rangeY[1] = loc[1] - grabOffsetY[1];
			break;
		// w (edge resize)
		case DYNAMIC_MODE_W:
			rangeX[0] = loc[0] - grabOffsetX[0];
			break;
		// n
		case DYNAMIC_MODE_N:
			rangeY[0] = loc[1] - grabOffsetY[0];
			break;
		// e
		case DYNAMIC_MODE_E:
			rangeX[1] = loc[0] - grabOffsetX[1];
			break;
		// s
		case DYNAMIC_MODE_S:
			rangeY[1] = loc[1] - grabOffsetY[1];
			break;
		}
		// obtain current viewport and current view values temporarily
		double[] vp = provider.getViewportValues();
		double[] view = provider.getViewValues();

		computeBounds(boundary);

		// width and height of the range when the drag started
		double w = (savedRangeX[1] - savedRangeX[0]);
		double h = (savedRangeY[1] - savedRangeY[0]);

		// panned position, limited to the composite boundary
		double vx = Math.max(boundary.left - w, Math.min(rangeX[0],
				boundary.right));
		double vy = Math.max(boundary.top - h, Math.min(rangeY[0],
				boundary.bottom));

		// A drag that inverts or collapses the rectangle, where the far edge is not past the near
		// edge, is ignored and changes nothing.
		if (rangeX[1] > rangeX[0] && rangeY[1] > rangeY[0]) {
			// the view zoom that, with the viewport's scale, shows the dragged range
			double sx = provider.getReferenceCoordinateSystem()
					.getScaleRange(0)
					/ (rangeX[1] - rangeX[0]) / vp[2];
			double sy = provider.getReferenceCoordinateSystem()
					.getScaleRange(1)
					/ (rangeY[1] - rangeY[0]) / vp[3];
			// compute new global transform values
			// the new zoom is the smallest zoom possible, regarding both
			// dimensions, x and y
			double s = 1;
			switch (dragMode) {
			// edge resize cases
			case DYNAMIC_MODE_W:
			case DYNAMIC_MODE_E:
				s = sx;
				break;
			case DYNAMIC_MODE_N:
			case DYNAMIC_MODE_S:
				s = sy;
				break;
			// normal case
			default:
				s = (sx < sy) ? sx : sy;
				break;
			}
			// check resulting zoom value
			boolean valid = (dragMode == DYNAMIC_MODE_PAN)
					|| (view[2] != s || view[3] != s)
					&& !(s < 0.01) && !(s > 10);
			if (valid) {
				switch (dragMode) {
				// pan
				case DYNAMIC_MODE_PAN:
					// apply viewport values
					vp[0] = vx;
					vp[1] = vy;
					applyViewport(vp);
					break;
				// x range scaled by zoom
				case DYNAMIC_MODE_NE:
					// do not shift right border
					vp[0] = rangeX[0];
					// some shifting may occur in top edge
					if (s == sy)
						vp[1] = rangeY[0];
					else
						vp[1] = rangeY[1] - (rangeY[1] - vp[1])
								* (view[3] / s);
					// view scale
					view[2] = s;
					view[3] = s;
					// apply viewport and view values
					applyViewportAndView(vp, view);
					break;
				// x range scaled by zoom
				case DYNAMIC_MODE_SW:
					// apply top edge
					vp[1] = rangeY[0];
					// some shifting may occur at right edge
					if (s == sx)
						vp[0] = rangeX[0];
					else
						vp[0] = rangeX[1] - (rangeX[1] - vp[0])
								* (view[2] / s);
					// view scale
					view[2] = s;
					view[3] = s;
					// apply viewport and view values
					applyViewportAndView(vp, view);
					break;
				// x and y range scaled by zoom
				case DYNAMIC_MODE_NW:
					if (s == sx)
						vp[0] = rangeX[0];
					else
						vp[0] = rangeX[1] - (rangeX[1] - vp[0])
								* (view[2] / s);
					// some shifting may occur at left and top edge
					if (s == sy)
						vp[1] = rangeY[0];
					else
						vp[1] = rangeY[1] - (rangeY[1] - vp[1])
								* (view[3] / s);
					view[2] = s;
					view[3] = s;
					// apply viewport and view values
					applyViewportAndView(vp, view);
					break;
				// x and y range scaled by zoom
				case DYNAMIC_MODE_SE:
					// view scale
					view[2] = s;
					view[3] = s;
					// apply view values
					applyViewValues(view);
					break;
				// x range scaled by zoom
				case DYNAMIC_MODE_W:
					// apply left edge
					vp[0] = rangeX[0];
				case DYNAMIC_MODE_E:
					// some shifting may occur in top and bottom edge
					vp[1] = vp[1] + (rangeY[1] - vp[1])
								* 0.5 - (rangeY[1] - vp[1])
								* (view[3] / s) * 0.5;
					// view scale
					view[2] = s;
					view[3] = s;
					// apply viewport and view values
					applyViewportAndView(vp, view);
					break;
				// y range scaled by zoom
				case DYNAMIC_MODE_N:
					// apply top edge
					vp[1] = rangeY[0];
				case DYNAMIC_MODE_S:
					// some shifting may occur in left and right edge
					vp[0] = vp[0] + (rangeX[1] - vp[0])
								* 0.5 - (rangeX[1] - vp[0])
								* (view[2] / s) * 0.5;
					// view scale
					view[2] = s;
					view[3] = s;
					// apply viewport and view values
					applyViewportAndView(vp, view);
					break;
				}
			}
		}
		return result;
	}
	
	public void preAction(InteractionInfo info) {
		// nothing to do here
	}
	
	/**
	 * Must run before actAt. It saves the range and grab offsets and sets dragMode from the hit
	 * zone, or from a double click that centers the viewport.
	 */
	public void startActionAt(InteractionInfo info) {
		if (provider == null)
			return;
		// refresh data ranges
		refreshRanges();
		// save old corner positions
		savedRangeX[0] = rangeX[0];
		savedRangeX[1] = rangeX[1];
		savedRangeY[0] = rangeY[0];
		savedRangeY[1] = rangeY[1];
		// here, we have to save the starting position of the application of
		// some dynamic behaviour
		// obtain the location in the root coordinate system of the composite
		// node here
		Coordinate location = info.getLocationStart();
		// coerce the location into doubles
		double[] loc = new double[2];
		loc[0] = location.components[0];
		loc[1] = location.components[1];
		// obtain a bounding box of the composite that we want to navigate
		Boundary boundary = provider.getCompositeBoundingBox();
		// use a temporary out-array filled with values from the boundary
		double[] values = computeBounds(boundary);
		// now test the contextTransform and the actual position
		Transform2D transform = computeViewTransform(info.getContextTransform(),
				values);
		// invert this transform, as we need it now the other way round
		// as it goes now - in worst case - from the parentContext to the
		// composite coordinate system.
		// but we need it exactly the opposit way
		try {
			transform.invert();
		} catch (MathException ex) {
			// fall back to the identity
			transform = new Transform2D();
		}
		// if there is a transform, apply it now
		if (transform != null)
			transform.apply(loc);
		// compute the grabOffsets here and save them
		grabOffsetX[0] = loc[0] - rangeX[0];
		grabOffsetY[0] = loc[1] - rangeY[0];
		grabOffsetX[1] = loc[0] - rangeX[1];
		grabOffsetY[1] = loc[1] - rangeY[1];

		// on a doubleclick, center the viewport at the clicked location
		if (info.getMouseInfo() != null && info.getMouseInfo().getClicks() == 2) {
			try {
				Coordinate coord = info.getLocationStart();
				int[] vals = new int[] { coord.getX(), coord.getY() };

				Transform2D n = getViewTransform(info.getContextTransform());
				n.invert();
				n.apply(vals);

				// get half width and height in world
				int xx = (int) Math.round((rangeX[1] - rangeX[0]) / 2.0);
				int yy = (int) Math.round((rangeY[1] - rangeY[0]) / 2.0);
				double[] vp = provider.getViewportValues();

				vp[0] = vals[0] - xx;
				vp[1] = vals[1] - yy;

				provider.setViewportValues(vp);
				
				refreshRanges();
			} catch (MathException ex) {
				return;
			}
			dragMode = DYNAMIC_MODE_PAN;
		} else {
			// hit test of some specific indications
			dragMode = hitTestZone(info.getContextTransform(), values,
					location.components[0], location.components[1]);
		}
	}
	
	public int stopActionAt(InteractionInfo info) {
		return 0;
	}
	
	public int postAction(InteractionInfo info) {
		// nothing to do here
		return 0;
	}
	
	//	
	// ==============================================================
	// implementation end
	// ==============================================================
	//

	//
	// private stuff
	//

	/////////////////////////////////////////////////////////////////
	// drawing of selection/viewport rect
	/////////////////////////////////////////////////////////////////

	
	/**
	 * Draws the viewport rectangle.
	 * 
	 * @param device
	 * @param transform
	 */
	private final void drawViewportRect(Device device, Transform2D transform) {
		//
		refreshRanges();
		// initialize the arrays x/y containing the current location of the
		// viewport
		double[] x = new double[2];
		double[] y = new double[2];
		// we have to apply these values in the context they are used initially
		x[0] = rangeX[0];
		x[1] = rangeX[1];
		y[0] = rangeY[0];
		y[1] = rangeY[1];
		// if the context transform is not null, apply it temporarily
		if (transform != null)
			transform.apply2(x, y);
		// set the stroke format to use
		device.setStrokeFormat(viewportRectStroke);
		// set the paint format to use
		device.setPaintFormat(viewportRectPaint);
		// draw using the stroke and fill
		int flags = 3;
		device.drawRect(flags, (int) Math.round(x[0]), (int) Math
				.round(y[0]), (int) Math.round(x[1] - x[0]), (int) Math
				.round(y[1] - y[0]));
	}

	private final static int NONE = -1;

	private final static int DYNAMIC_MODE_PAN = 0;

	private final static int DYNAMIC_MODE_NE = 1;
	private final static int DYNAMIC_MODE_NW = 2;
	private final static int DYNAMIC_MODE_SE = 3;
	private final static int DYNAMIC_MODE_SW = 4;

	private final static int DYNAMIC_MODE_W = 5;
	private final static int DYNAMIC_MODE_N = 6;
	private final static int DYNAMIC_MODE_E = 7;
	private final static int DYNAMIC_MODE_S = 8;

	/**
	 * Performs a hit test and returns the zone id - if hit.
	 * 
	 * @param context
	 * @param loc
	 * @param x
	 * @param y
	 * @return
	 */
	private final int hitTestZone(Transform2D context, double[] loc, int x,
			int y) {
		// outer regions OFF from the border here
		int result = NONE;
		//
		refreshRanges();
		// set up the test double coords
		double[] v = new double[2];
		v[0] = x;
		v[1] = y;
		// build the needed transform regarding the current context, this basic
		// transform
		// and the navigator instance
		Transform2D transform = computeViewTransform(context, loc);
		// now, we first do a (global) point based hit test against border
		// corners here
		if (isNearPoint(transform, rangeX[0], rangeY[0], x, y))
			return DYNAMIC_MODE_NW;
		else if (isNearPoint(transform, rangeX[1], rangeY[0], x, y))
			return DYNAMIC_MODE_NE;
		else if (isNearPoint(transform, rangeX[0], rangeY[1], x, y))
			return DYNAMIC_MODE_SW;
		else if (isNearPoint(transform, rangeX[1], rangeY[1], x, y))
			return DYNAMIC_MODE_SE;

		// now, we do a (global) axis based hit test for borders
		if (isNearAxis(transform, x, rangeX[0], true)
				&& isInsideRect(transform, x, y, rangeX[0], rangeY[0],
						rangeX[1], rangeY[1], true))
			return DYNAMIC_MODE_W;
		if (isNearAxis(transform, x, rangeX[1], true)
				&& isInsideRect(transform, x, y, rangeX[0], rangeY[0],
						rangeX[1], rangeY[1], true))
			return DYNAMIC_MODE_E;
		if (isNearAxis(transform, y, rangeY[0], false)
				&& isInsideRect(transform, x, y, rangeX[0], rangeY[0],
						rangeX[1], rangeY[1], true))
			return DYNAMIC_MODE_N;
		if (isNearAxis(transform, y, rangeY[1], false)
				&& isInsideRect(transform, x, y, rangeX[0], rangeY[0],
						rangeX[1], rangeY[1], true))
			return DYNAMIC_MODE_S;

		// if we are inside the area return pan
		if (isInsideRect(transform, x, y, rangeX[0], rangeY[0], rangeX[1],
				rangeY[1], false))
			return DYNAMIC_MODE_PAN;
		return result;
	}

	/**
	 * Tests whether the given (screen) coordinate is near to an axis position.
	 * The used axis is x when xyaxis = true, otherwise y.
	 * 
	 * @param transform
	 * @param trial
	 * @param pos
	 * @param xyaxis
	 * @return
	 */
	private boolean isNearAxis(Transform2D transform, int trial, double pos,
			boolean xyaxis) {
		// create temp array
		double[] v2 = new double[2];
		v2[0] = pos;
		v2[1] = pos;
		// apply the transform
		if (transform != null)
			transform.apply(v2);
		// Hit tolerance in screen pixels, shared by the edge, corner and expanded-rectangle tests.
		double d = 5;
		if (Math.abs(trial - v2[xyaxis ? 0 : 1]) < d)
			return true;
		return false;
	}

	/**
	 * whether x/y is inside the given rect
	 * 
	 * @param transform
	 * @param x
	 * @param y
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 * @param expand
	 * @return
	 */
	private boolean isInsideRect(Transform2D transform, int x, int y,
			double left, double top, double right, double bottom,
			boolean expand) {
		//
		double[] t = new double[4];
		t[0] = left;
		t[1] = top;
		t[2] = right;
		t[3] = bottom;
		// apply the transform
		if (transform != null)
			transform.apply(t);
		if (expand) {
			double d = 5;
			t[0] -= d;
			t[1] -= d;
			t[2] += d;
			t[3] += d;
		}
		//
		if (x >= t[0] && y >= t[1] && x <= t[2] && y <= t[3])
			return true;
		return false;
	}

	/**
	 * Tests weheter the given (screen) positions x/y are near to the given
	 * point (px/py) in navigator coordinates.
	 * 
	 * @param transform
	 * @param px
	 * @param py
	 * @param x
	 * @param y
	 * @return
	 */
	private final boolean isNearPoint(Transform2D transform, double px,
			double py, int x, int y) {
		// create temporary double array for test
		double[] v2 = new double[2];
		v2[0] = px;
		v2[1] = py;
		// if there is a transform, apply it
		if (transform != null)
			transform.apply(v2);
		// tolerance
		double d = 5;
		if (Math.abs(v2[0] - x) < d && Math.abs(v2[1] - y) < d)
			return true;
		return false;
	}

	/**
	 * Refreshes the local range values of this navigator.
	 * 
	 */
	private final void refreshRanges() {
		// obtain current viewport and current view values temporarily
		double[] vp = provider.getViewportValues();
		double[] view = provider.getViewValues();
		// compute the current world rectangle described by a NW and SE corner
		rangeX[0] = vp[0];
		rangeY[0] = vp[1];
		//
		rangeX[1] = rangeX[0]
				+ provider.getReferenceCoordinateSystem()
						.getScaleRange(0)
				* (1.0 / vp[2]) * (1.0 / view[2]);
		rangeY[1] = rangeY[0]
				+ provider.getReferenceCoordinateSystem()
						.getScaleRange(1)
				* (1.0 / vp[3]) * (1.0 / view[3]);
		// now fire zoom value changed event if needed
		double[] nue = provider.getViewValues();
		if (lastViewValues[2] != nue[2] || lastViewValues[3] != nue[3]) {
			// Keeps the provider's array as is, so later comparisons use whatever that array holds
			// at that point.
			lastViewValues = nue;
			processZoomValueChangedEvent(nue[2]);
		}
	}

	/**
	 * Maps composite coordinates into the navigator box using the eight values from computeBounds:
	 * v[0..3] is the padded box (l,t,r,b), v[4..7] the squared composite boundary. The scale f is
	 * the smaller of the two axis ratios so the whole composite fits. Example: box width 100,
	 * composite width 400 gives f = 0.25 on that axis.
	 */
	private final Transform2D computeViewTransform(Transform2D context,
			double[] v) {
		// range:WD / range:HT
		double f = Math.min((v[2] - v[0]) / (v[6] - v[4]), (v[3] - v[1])
				/ (v[7] - v[5]));
		// new transform which transforms into the proposed positive area
		Transform2D transform2 = new Transform2D(1, 0, -v[4], 0, 1, -v[5]);
		// create a scale matrix that scales everything within the
		// centered positive quadrant
		// v[0], v[1] give the offset of the NW corner
		Transform2D transform3 = new Transform2D(f, 0, v[0], 0, f,
				v[1]);
		// combine this transform with the composites transform
		Transform2D transform = new Transform2D();
		// we first scale
		transform.combine(transform3);
		// then move
		transform.combine(transform2);
		// if there is a context transform, we combine in last instance
		if (context != null)
			transform.combine(context);
		return transform;
	}

	/**
	 * Computes bounds means a transformation to the inner boundingbox of the
	 * navigator.
	 */
	private final double[] computeBounds(Boundary boundary) {
		// an own padding for the view rect itself
		int right, left, top, bottom;
		// The 2 pixel inset matches the inset of the background rectangle drawn in draw, so the
		// composite stays inside the filled area.
		right = left = top = bottom = 2;
		// initialize out array with values from this states boundingbox
		double l = boundingBox.coordsX[0] + left;
		double t = boundingBox.coordsY[0] + top;
		double r = boundingBox.coordsX[1] - right;
		double b = boundingBox.coordsY[1] - bottom;
		// copy obtained values (l,t,r,b)
		double x0, y0, x1, y1;
		x0 = l;
		y0 = t;
		x1 = r;
		y1 = b;

		// center
		double mx = (l + r) / 2;
		double my = (t + b) / 2;
		// width/height
		double ww = (r - l);
		double hh = (b - t);
		//
		boolean yxCond = (double) Math.max(1, boundary.getWidth())
				/ boundingBox.getWidth() < (double) Math.max(1, boundary
				.getHeight())
				/ boundingBox.getHeight();
		//
		if (yxCond) {
			x0 = mx - hh / 2;
			x1 = mx + hh / 2;
		} else {
			y0 = my - ww / 2;
			y1 = my + ww / 2;
		}

		// now create rangeX and rangeY for the bounding box of this composite
		// There hold: n = minimized max values, m=maximized min values of x/y
		// dimension
		double n0, m0, n1, m1;
		n0 = boundary.left;
		m0 = boundary.top;
		n1 = boundary.right;
		m1 = boundary.bottom;

		// center
		mx = (n0 + n1) / 2;
		my = (m0 + m1) / 2;
		// width/height
		ww = (n1 - n0);
		hh = (m1 - m0);
		//
		if (yxCond) {
			n0 = mx - hh / 2;
			n1 = mx + hh / 2;
		} else {
			m0 = my - ww / 2;
			m1 = my + ww / 2;
		}
		// use a temporary out-array
		double[] out = new double[8];
		out[0] = x0;
		out[1] = y0;
		out[2] = x1;
		out[3] = y1;
		out[4] = n0;
		out[5] = m0;
		out[6] = n1;
		out[7] = m1;
		return out;
	}

	//
	// ===========================================================================
	//

	private final double[] computeHalfSpan(Transform2D transform, Boundary b,
			double[] v) {
		// compute the bbox with the override of the given transform
		Boundary b2 = CompositeBBoxOperations.transform_createnew(
				transform, b);
		// compute new scale factors
		double d1 = b2.getWidth()
				/ (v[2 + 0] - v[0 + 0]) * 0.5;
		double d2 = b2.getHeight()
				/ (v[2 + 1] - v[0 + 1]) * 0.5;
		return new double[] { d1, d2 };
	}

	/////////////////////////////////////////////////////////////////
	// zoom value listening helpers
	/////////////////////////////////////////////////////////////////

	/**
	 * Adds a zoom value listener.
	 * 
	 * @param listener
	 */
	public void addZoomValueListener(
			com.fensanix.composite.CompositeNavigator.ZoomValueListener listener) {
		if (zoomListeners == null)
			zoomListeners = new ArrayList();
		// Duplicate zoom listeners are ignored; the list is set back to null once it becomes
		// empty.
		if (!zoomListeners.contains(listener))
			zoomListeners.add(listener);
	}

	/**
	 * Removes a zoom value listener.
	 * 
	 * @param listener
	 */
	public void removeZoomValueListener(
			com.fensanix.composite.CompositeNavigator.ZoomValueListener listener) {
		if (zoomListeners == null || zoomListeners.size() == 0)
			return;
		if (zoomListeners.contains(listener))
			zoomListeners.remove(listener);
		if (zoomListeners.size() == 0)
			zoomListeners = null;
	}

	/**
	 * Processes/send zoom value changed event to listeners.
	 * 
	 * @param zoomValue
	 */
	protected void processZoomValueChangedEvent(double zoomValue) {
		if (zoomListeners == null || zoomListeners.size() == 0)
			return;
		// Rounded zoom values of 1000 or more print a trace line to stderr.
		if (Math.round(zoomValue) >= 1000)
			System.err.println("1000");
		for (java.util.Iterator iter = zoomListeners.iterator(); iter.hasNext();) {
			com.fensanix.composite.CompositeNavigator.ZoomValueListener listener = (com.fensanix.composite.CompositeNavigator.ZoomValueListener) iter
					.next();
			listener.zoomValueChanged(zoomValue);
		}
	}

	/////////////////////////////////////////////////////////////////
	// zoom value helpers
	/////////////////////////////////////////////////////////////////

	private final boolean isValidViewValues(double[] view) {
		if (view[2] < 0.01 || view[3] < 0.01)
			return false;
		if (view[2] > 10 || view[3] > 10)
			return false;
		return true;
	}

	/**
	 * Invalid view scales are dropped silently, with no change and no repaint.
	 */
	private final void applyViewportAndView(double[] vp, double[] view) {
		if (isValidViewValues(view)) {
			provider.setViewportAndViewValues(vp, view);
			requestRepaint();
		}
	}

	/**
	 * Panning skips the scale check because the view values are unchanged.
	 */
	private final void applyViewport(double[] vp) {
		provider.setViewportValues(vp);
		requestRepaint();
	}

	private final void applyViewValues(double[] view) {
		if (isValidViewValues(view)) {
			provider.setViewValues(view);
			requestRepaint();
		}
	}

	////////////////////////////////////////////////////////////
	// repaint
	////////////////////////////////////////////////////////////
	
	private final void requestRepaint() {
		// view special handling
		if (provider instanceof CompositeView) {
			// provider as View
			CompositeView view = (CompositeView) provider;
			// invalidate through the repaint manager of the view, if any
			if (view.getRepaintManager() != null) {
				view.getRepaintManager().invalidate(5);
			}
		}
	}

	/////////////////////////////////////////////////////////////////
	// color listening
	/////////////////////////////////////////////////////////////////
	
	public void addColorListener(CompositeNavigator.ColorListener listener) {
		if(colorListeners == null)
			colorListeners = new ArrayList();
		// Color listeners may be added more than once, and each entry is notified separately.
		colorListeners.add(listener);
	}

	public void removeColorListener(CompositeNavigator.ColorListener listener) {
		if(colorListeners != null) {
			colorListeners.remove(listener);
		}
	}

	//
	
	private void notifyBackgroundChanged(PaintFormat format) {
		if(colorListeners != null) {
			for(Iterator it = colorListeners.iterator(); it.hasNext(); ) {
				CompositeNavigator.ColorListener cl = (CompositeNavigator.ColorListener)it.next();
				cl.backgroundChanged(format);
			}
		}
	}
	
	private void notifyViewportBackgroundChanged(PaintFormat format) {
		if(colorListeners != null) {
			for(Iterator it = colorListeners.iterator(); it.hasNext(); ) {
				CompositeNavigator.ColorListener cl = (CompositeNavigator.ColorListener)it.next();
				cl.viewportBackgroundChanged(format);
			}
		}
	}
	
	private void notifyViewportBorderChanged(StrokeFormat format) {
		if(colorListeners != null) {
			for(Iterator it = colorListeners.iterator(); it.hasNext(); ) {
				CompositeNavigator.ColorListener cl = (CompositeNavigator.ColorListener)it.next();
				cl.viewportBorderChanged(format);
			}
		}
	}
}
