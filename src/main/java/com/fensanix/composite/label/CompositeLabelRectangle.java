/*
 * Keeps a label's rectangle sized to its text by pairing a CompositeLabel with its Label2D
 * primitive. Border, fill and minimum width and height are exposed as attributes, and the label's
 * bounds are recomputed from the primitive's preferred size on revalidation. Both references must
 * be set, through registerCompositeLabel or the copy constructor, before attribute access or
 * revalidation, since those calls dereference them. The no-argument revalidate derives the global
 * transform by walking the label's container hierarchy, while the two-argument overload takes one
 * from the caller. Both first sync the primitive's line length from the coordinate system.
 */
package com.fensanix.composite.label;

import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeLabel;
import com.fensanix.composite.CompositeLabelRepresentation;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.primitive2D.Label2D;
import com.fensanix.graphics.render.Renderer;

/**
 * Implementation of a simple rectangle representation of a composite label
 * 
 */
public class CompositeLabelRectangle implements CompositeLabelRepresentation {
	private CompositeLabel compositeLabel;
	private Label2D label2D;
	/**
	 * Floors for the computed extents in layout. The default of 0 lets the text-derived extent
	 * decide unless that extent is negative.
	 */
	private int minimumWidth = 0;
	private int minimumHeight = 0;
	
	public CompositeLabelRectangle() {
	}
	
	/**
	 * Used by deepCopy. Only the minimum sizes come from src; the label and primitive are the ones
	 * passed in, so the copy is not tied to src's objects.
	 */
	CompositeLabelRectangle(CompositeLabelRectangle src,
			CompositeLabel compositeLabel,
			Label2D label2d) {
		this.minimumWidth = src.minimumWidth;
		this.minimumHeight = src.minimumHeight;
		this.compositeLabel = compositeLabel;
		this.label2D = label2d;
	}
    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLabelRepresentation#getAttributes()
     */
    public AttributeSet getAttributes() {
        AttributeSet tmp;
        AttributeFactory factory = AttributeFactory.newInstance();
        tmp = factory.newAttributeSet();
        // Builds a fresh set on each call, using the same four names setAttributes reads. If any
        // add throws, the remaining attributes are skipped and the partial set is returned.
        try {
			tmp.add(factory.newAttribute("Border",label2D.getStroke()));
			tmp.add(factory.newAttribute("Fill",label2D.getPaint()));
			tmp.add(factory.newAttribute("MinimumWidth", new Integer(minimumWidth)));
			tmp.add(factory.newAttribute("MinimumHeight", new Integer(minimumHeight)));
		} catch (IllegalAttributeException e) {
		} catch (IllegalNameException e) {
		} catch (IllegalValueException e) {
		} catch (ConstraintViolationException e) {
		}
		return tmp;
    }
    
    /* (non-Javadoc)
     * @see com.fensanix.composite.CompositeLabelRepresentation#setAttributes(com.fensanix.generic.attribute.AttributeSet)
     */
    public void setAttributes(AttributeSet atts) {    	
        Attribute attribute;
        // Only the names present are applied; absent ones keep their current values. Values are
        // cast, so a MinimumWidth value that is not an Integer throws ClassCastException.
        if ((attribute = atts.get("Border")) != null) {
        	label2D.setStroke((StrokeFormat) attribute.getValue());            
        }
        if ((attribute = atts.get("Fill")) != null) {
        	label2D.setPaint((PaintFormat) attribute.getValue());            
        }
        if ((attribute = atts.get("MinimumWidth")) != null) {
        	minimumWidth = ((Integer) attribute.getValue()).intValue();            
        }
        if ((attribute = atts.get("MinimumHeight")) != null) {
        	minimumHeight = ((Integer) attribute.getValue()).intValue();            
        }
    }
	
	/**
	 * Registers the label and the corresponding primitive
	 * @param compositeLabel the corresponding composite label 
	 * @param label2d the corresponding label primitive
	 */
	public void registerCompositeLabel(CompositeLabel compositeLabel, Label2D label2d) {
		// Must run before getAttributes, setAttributes or either revalidate, all of which
		// dereference these two fields.
		this.compositeLabel = compositeLabel;
		this.label2D = label2d;
	}
	
	/* (non-Javadoc)
	 * @see com.fensanix.composite.CompositeLabelRepresentation#revalidate()
	 */
	public void revalidate() {
		// The line length is set first so the preferred size computed during layout reflects the
		// current scale range.
		updateLineLength();
		revalidateFromHierarchy();
	}
	
    /**
     * The caller supplies the transform and scale values, so the hierarchy walk is skipped.
     */
    public void revalidate(Transform2D globalTransform, ScaleValues scaleValues) {
    	updateLineLength();
    	layoutWithTransform(globalTransform, scaleValues);
    }
	
	/* (non-Javadoc)
	 * @see com.fensanix.composite.CompositeLabelRepresentation#draw(com.fensanix.graphics.render.Renderer, com.fensanix.graphics.device.Device, com.fensanix.generic.math.Transform2D)
	 */
	public void draw(Renderer renderer, Device device, Transform2D globalTransform) {
		return;
	}

	/* (non-Javadoc)
	 * @see com.fensanix.composite.CompositeLabelRepresentation#deepCopy(com.fensanix.composite.CompositeLabel, com.fensanix.graphics.primitive2D.Label2D)
	 */
	public CompositeLabelRepresentation deepCopy(CompositeLabel cLabel, Label2D label) {
		return new CompositeLabelRectangle(this, cLabel, label);
	}

	private final void updateLineLength() {
		CoordinateSystem cs = compositeLabel.getCoordinateSystem();
		// Scale range for index 0, truncated toward zero when stored, so 120.7 becomes 120.
		double lineLength = cs.getScaleRange(0);
		label2D.setLineLength((int) lineLength); 
	}
	
	private final void revalidateFromHierarchy() {
		// size adjustment mode 0: no adjustment
		if (label2D.getSizeAdjustmentMode() == 0)
			return;

		CompositeHierarchyPath chp = CompositeHierarchyUtilities.getCompositeHierarchyFor(this.compositeLabel);
    	BaseCompositeContainer[] bccArr = chp.getBaseCompositeContainerArray();
    	// Without a CompositeView at the top of the path, layout uses an identity transform and
    	// default scale values.
    	if (bccArr == null || bccArr.length == 0 || !(bccArr[0] instanceof CompositeView)) {
    		this.layoutWithTransform(new Transform2D(), ScaleValues.DEFAULT_SCALEVALUES);
    		return;
    	}
    	CompositeView cv = (CompositeView) bccArr[0];
    	// Starts from the view transform; each deeper composite's coordinate-system transform is
    	// combined in front of the accumulated one. Scale values come from the view alone.
    	Transform2D compleT = new Transform2D(cv.getViewTransform(null));
    	double scalex = cv.getScaleX();
    	double scaley = cv.getScaleY();
    	for (int i = 1; i < bccArr.length; i++) {
    		Composite c = (Composite) bccArr[i];
    		Transform2D cst = c.getCoordinateSytemTransform(1);
	    	compleT = Transform2D.combine(cst, compleT);
    	}
    	this.layoutWithTransform(compleT, new ScaleValues(scalex , scaley));
	}
	
    private final void layoutWithTransform(Transform2D globalTransform, ScaleValues scaleValues) {
		if (label2D.getSizeAdjustmentMode() == 0)
			return;

		CoordinateSystem cs = compositeLabel.getCoordinateSystem();
		Boundary boundingBox = compositeLabel.getBoundingBox();
		// Chain: the coordinate-system mapping of the bounding box, then the label's own
		// transform, then the global transform.
		Transform2D tmp = cs.getTransform2D(boundingBox.left, boundingBox.right, boundingBox.top, boundingBox.bottom);
		Transform2D transform2d = Transform2D.combine(compositeLabel.getTransform(), tmp);
		transform2d = Transform2D.combine(transform2d, globalTransform);
		// Entries 0 and 4 of the 3x3 matrix are its diagonal x and y terms. Dividing the total
		// scale by the global one leaves the label's local scale to apply to the preferred size.
		double totalScaleX = transform2d.getMatrix33D().matrix[0];
		double textScaleX  = globalTransform.getMatrix33D().matrix[0];
		double totalScaleY  = transform2d.getMatrix33D().matrix[4];
		double textScaleY  = globalTransform.getMatrix33D().matrix[4];

		// modes: 1 = variable height, 2 = variable width, 3 = variable width and height
		if (label2D.getSizeAdjustmentMode() == 1) {
			int coffHeight = label2D.getPreferredHeight(transform2d, scaleValues);
			// Height becomes a bottom edge, top plus extent. With a preferred height of 30,
			// totalScaleY 2 and textScaleY 4, the extent is 30*2/4 = 15; with top 10 and
			// minimumHeight 20, height = 10 + max(20, 15) = 30.
			int height = boundingBox.top + Math.max(minimumHeight, (int) ( (coffHeight * totalScaleY) / textScaleY));
			int width = boundingBox.right;
			compositeLabel.layout(boundingBox.left, boundingBox.top, width, height);
		} else if (label2D.getSizeAdjustmentMode() == 2) {
			Size prefCompositeSize = label2D.getPreferredSize(transform2d, scaleValues);
			int[] extensions = prefCompositeSize.extensions;
			int height = boundingBox.bottom;
			// Width is a right edge, left plus extent, while the bottom edge is kept; element 0 of
			// extensions is the horizontal extent.
			int width = boundingBox.left + Math.max(minimumWidth, (int) ( (extensions[0] * totalScaleX) / textScaleX ));
			compositeLabel.layout(boundingBox.left, boundingBox.top, width, height);
		} else if (label2D.getSizeAdjustmentMode() == 3) {
			Size prefCompositeSize = label2D.getPreferredSize(transform2d, scaleValues);
			int[] extensions = prefCompositeSize.extensions;
			int width = boundingBox.left + Math.max(minimumWidth, (int) ( (extensions[0] * totalScaleX) / textScaleX ));
			// Both edges are recomputed, each floored by its minimum. Modes above 3 match no
			// branch and leave the label unchanged.
			int height = boundingBox.top + Math.max(this.minimumHeight, (int) ( (extensions[1] * totalScaleY) / textScaleY ));
			compositeLabel.layout(boundingBox.left, boundingBox.top, width, height);
		}
	}

}
