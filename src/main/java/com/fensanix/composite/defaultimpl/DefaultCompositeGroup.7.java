package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeAttributes;
import com.fensanix.composite.CompositeBBoxOperations;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryDescriptorItem;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.math.MathException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graphics.Anchor;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.interaction.InteractionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class DefaultCompositeGroup extends DefaultComposite
        implements CompositeGroup {

    private boolean c = true;
    private boolean d;

    // anchor used for folding the group
    private Anchor e;
    // anchor of the fold state button
    private Anchor f;

    protected boolean dragSource;

    /**
     * Values 1 and 2 select the child adjustment modes used when moving children back into the
     * content area.
     */
    protected int sizeadjustment;

    protected boolean adjustSizeToSingleChild;

    /**
     * The content borders inset the content area from the scale range of the coordinate system.
     */
    protected int contentBorderLeft;

    protected int contentBorderRight;
    protected int contentBorderTop;
    protected int contentBorderBottom;

    /**
     * This list is read as BaseComposite elements and may mix Composite and CompositeLine
     * children.
     */
    protected List compositesAdded;

    // children that are not collected on a body interaction
    private Set v;

    /**
     * Moves the selected children back into the content area of this group.
     */
    private final void c() {
        boolean adjustChildren = false;
        // With sizeadjustment 1, selected children are moved back unless the group is a drag
        // source. With 2, this happens only when the group has exactly one child. Any other value
        // moves only non-deletable selected children of a drag source.
        switch (sizeadjustment) {
            case 1:
                if (!dragSource) {
                    adjustChildren = true;
                }
                break;
            case 2:
                if (compositesAdded.size() == 1 && !dragSource) {
                    adjustChildren = true;
                }
                break;
            default:
                break;
        }
        GeometryDescriptor descriptor = null;
        if (getGeometryName() != null) {
            descriptor = GeometryPool.get(getGeometryName());
        }
        for (BaseComposite composite : (List<BaseComposite>) compositesAdded) {
            if (composite instanceof CompositeLine) {
                // Lines are shifted only when they are non-deletable and selected, independent of
                // adjustChildren. They never reach the composite branch below.
                if (!composite.isDeletable() && composite.isSelected()) {
                    CompositeLine line = (CompositeLine) composite;
                    Boundary bb = line.getBoundingBox();
                    int minX = (int) Math.round(coordSystem.getScaleMinimum(0)) + contentBorderLeft;
                    int minY = (int) Math.round(coordSystem.getScaleMinimum(1)) + contentBorderTop;
                    int maxX = (int) Math.round(coordSystem.getScaleMaximum(0)) - contentBorderRight;
                    int maxY = (int) Math.round(coordSystem.getScaleMaximum(1)) - contentBorderBottom;
                    int shiftRight = 0;
                    int shiftLeft = 0;
                    int shiftDown = 0;
                    int shiftUp = 0;
                    // If a line is wider than the area, both shifts can be non-zero and only their
                    // difference is applied. For minX = 10 with bb.left = 4, the line moves 6 to
                    // the right.
                    if (bb.left < minX) {
                        shiftRight = minX - bb.left;
                    }
                    if (bb.right > maxX) {
                        shiftLeft = bb.right - maxX;
                    }
                    if (bb.top < minY) {
                        shiftDown = minY - bb.top;
                    }
                    if (bb.bottom > maxY) {
                        shiftUp = bb.bottom - maxY;
                    }
                    if (shiftRight == 0 && shiftLeft == 0 && shiftDown == 0 && shiftUp == 0) {
                        continue;
                    }
                    // The coordinates are moved by the same offset, so the line's shape is kept.
                    Coordinate[] coordinates = line.getCoordinates();
                    for (int k = 0; k < coordinates.length; k++) {
                        coordinates[k].components[0] += shiftRight - shiftLeft;
                        coordinates[k].components[1] += shiftDown - shiftUp;
                        line.setCoordinates(coordinates);
                    }
                }
                continue;
            }
            // children with location adjustment hints are positioned by the geometry
            boolean locationAdjusted = false;
            GeometryDescriptorItem item;
            AttributeSet hints;
            // Children whose geometry item carries any LocationAdjustment hint are left where they
            // are.
            if (descriptor != null && composite.getName() != null
                    && (item = descriptor.getItem(composite.getName())) != null
                    && (hints = item.getHints()) != null
                    && (hints.get("LocationAdjustmentX1") != null || hints.get("LocationAdjustmentY1") != null
                    || hints.get("LocationAdjustmentX2") != null || hints.get("LocationAdjustmentY2") != null)) {
                locationAdjusted = true;
            }
            if (!locationAdjusted
                    && (adjustChildren || (dragSource && !composite.isDeletable()))
                    && composite.isSelected()) {
                Composite comp = (Composite) composite;
                Boundary bb = comp.getBoundingBox();
                int minX = (int) Math.round(coordSystem.getScaleMinimum(0)) + contentBorderLeft;
                int minY = (int) Math.round(coordSystem.getScaleMinimum(1)) + contentBorderTop;
                int maxX = (int) Math.round(coordSystem.getScaleMaximum(0)) - contentBorderRight;
                int maxY = (int) Math.round(coordSystem.getScaleMaximum(1)) - contentBorderBottom;
                // The right clamp runs after the left one, so a child wider than the area ends up
                // aligned right. For a width of 50 in an area of 10..40, the left clamp gives
                // 10..60 and the right clamp then gives -10..40.
                if (bb.left < minX) {
                    bb.right = minX + bb.getWidth();
                    bb.left = minX;
                }
                if (bb.right > maxX) {
                    bb.left = maxX - bb.getWidth();
                    bb.right = maxX;
                }
                if (bb.top < minY) {
                    bb.bottom = minY + bb.getHeight();
                    bb.top = minY;
                }
                if (bb.bottom > maxY) {
                    bb.top = maxY - bb.getHeight();
                    bb.bottom = maxY;
                }
                // The box edges were moved in pairs, so layout keeps the child's size and only
                // changes its position.
                comp.layout(bb.left, bb.top, bb.right, bb.bottom);
            }
        }
    }

    /**
     * Shrinks the resizable children so that they fit into the content area.
     * If keepRatio is set, only the corner given by the handle flags
     * (1: x1, 2: x2, 4: y1, 8: y2) is moved and the aspect ratio is kept.
     */
    private final void d(boolean keepRatio, int handles) {
        int minX = (int) Math.round(coordSystem.getScaleMinimum(0));
        int maxX = (int) Math.round(coordSystem.getScaleMaximum(0));
        int minY = (int) Math.round(coordSystem.getScaleMinimum(1));
        int maxY = (int) Math.round(coordSystem.getScaleMaximum(1));
        GeometryDescriptor descriptor = null;
        if (getGeometryName() != null) {
            descriptor = GeometryPool.get(getGeometryName());
        }
        for (BaseComposite child : (List<BaseComposite>) compositesAdded) {
            if (!(child instanceof Composite)) {
                continue;
            }
            Composite composite = (Composite) child;
            // Only resizable Composite children are touched. Lines and other BaseComposites are
            // skipped.
            if (!composite.isResizable()) {
                continue;
            }
            boolean useBorder = true;
            GeometryDescriptorItem item;
            AttributeSet hints;
            if (descriptor != null && composite.getName() != null
                    && (item = descriptor.getItem(composite.getName())) != null
                    && (hints = item.getHints()) != null) {
                Attribute ignore;
                // A child whose hints set IgnoreForContentBorder to true is clamped to the bare
                // scale range, without the content border insets.
                if ((ignore = hints.get("IgnoreForContentBorder")) != null && (Boolean) ignore.getValue()) {
                    useBorder = false;
                }
            }
            BoundingBox box = new BoundingBox(composite.getBoundingBox());
            boolean changed = false;
            // The allowed area is the coordinate system's scale range, rounded to int and inset by
            // the content borders. For a scale of 0..100 with a left border of 5, the left limit
            // is 5.
            int left = minX + (useBorder ? contentBorderLeft : 0);
            int right = maxX - (useBorder ? contentBorderRight : 0);
            int top = minY + (useBorder ? contentBorderTop : 0);
            int bottom = maxY - (useBorder ? contentBorderBottom : 0);
            int x1 = box.coordsX[0];
            int x2 = box.coordsX[1];
            int y1 = box.coordsY[0];
            int y2 = box.coordsY[1];
            // Without keepRatio, each edge is clamped on its own, so the aspect ratio may change.
            if (!keepRatio) {
                if (x1 < left) {
                    x1 = left;
                    changed = true;
                }
                if (x2 > right) {
                    x2 = right;
                    changed = true;
                }
                if (y1 < top) {
                    y1 = top;
                    changed = true;
                }
                if (y2 > bottom) {
                    y2 = bottom;
                    changed = true;
                }
            } else {
                // For a 200 x 100 box, heightRatio is 0.5 and widthRatio is 2.0. These are double
                // divisions, so a zero width or height gives Infinity or NaN instead of throwing.
                double heightRatio = (double) box.getHeight() / box.getWidth();
                double widthRatio = (double) box.getWidth() / box.getHeight();
                // Only the first handle pair that matches is handled. A mask that holds a single
                // edge flag, such as only 1, matches no branch and leaves the box unchanged in
                // keepRatio mode.
                if ((handles & 1) > 0 && (handles & 4) > 0) {
                    if (x1 < left || y1 < top) {
                        // byX starts with x pinned to the left border and byY with y pinned to the
                        // top border. The helpers then supply the other coordinate so the ratio is
                        // kept, and only the returned pairs are read afterwards.
                        int[] byX = {left, y1};
                        int[] byY = {x1, top};
                        CompositeInteractionUtilities.adjustYRatioByX1Y1(box, byX, heightRatio);
                        CompositeInteractionUtilities.adjustXRatioByX1Y1(box, byY, widthRatio);
                        if (x1 < left && y1 < top) {
                            // When the corner overshoots both borders, the x-pinned corner wins if
                            // its overshoot is larger and its y stays inside. With left = 0, x1 =
                            // -20, top = 0 and y1 = -5, 20 > 5 selects byX as long as byX[1] >
                            // top. Otherwise the y-pinned corner is taken.
                            if (left - x1 > top - y1 && byX[1] > top) {
                                x1 = byX[0];
                                y1 = byX[1];
                            } else {
                                x1 = byY[0];
                                y1 = byY[1];
                            }
                            changed = true;
                        } else if (x1 < left && byX[1] > top) {
                            x1 = byX[0];
                            y1 = byX[1];
                            changed = true;
                        } else if (y1 < top) {
                            x1 = byY[0];
                            y1 = byY[1];
                            changed = true;
                        }
                    }
                } else if ((handles & 1) > 0 && (handles & 8) > 0) {
                    if (x1 < left || y2 > bottom) {
                        int[] byX = {left, y2};
                        int[] byY = {x1, bottom};
                        CompositeInteractionUtilities.adjustYRatioByX1Y2(box, byX, heightRatio);
                        CompositeInteractionUtilities.adjustXRatioByX1Y2(box, byY, widthRatio);
                        if (x1 < left && y2 > bottom) {
                            // This is the mirrored test for the bottom edge: an overshoot below is
                            // y2 - bottom, and the x-pinned corner must end above bottom.
                            if (left - x1 > y2 - bottom && byX[1] < bottom) {
                                x1 = byX[0];
                                y2 = byX[1];
                            } else {
                                x1 = byY[0];
                                y2 = byY[1];
                            }
                            changed = true;
                        } else if (x1 < left && byX[1] < bottom) {
                            x1 = byX[0];
                            y2 = byX[1];
                            changed = true;
                        } else if (y2 > bottom) {
                            x1 = byY[0];
                            y2 = byY[1];
                            changed = true;
                        }
                    }
                } else if ((handles & 2) > 0 && (handles & 4) > 0) {
                    if (x2 > right || y1 < top) {
                        int[] byX = {right, y1};
                        int[] byY = {x2, top};
                        CompositeInteractionUtilities.adjustYRatioByX2Y1(box, byX, heightRatio);
                        CompositeInteractionUtilities.adjustXRatioByX2Y1(box, byY, widthRatio);
                        if (x2 > right && y1 < top) {
                            // This is the mirrored test for the right edge: an overshoot is x2 -
                            // right, and the x-pinned corner must stay below top in value terms
                            // (byX[1] > top).
                            if (x2 - right > top - y1 && byX[1] > top) {
                                x2 = byX[0];
                                y1 = byX[1];
                            } else {
                                x2 = byY[0];
                                y1 = byY[1];
                            }
                            changed = true;
                        } else if (x2 > right && byX[1] > top) {
                            x2 = byX[0];
                            y1 = byX[1];
                            changed = true;
                        } else if (y1 < top) {
                            x2 = byY[0];
                            y1 = byY[1];
                            changed = true;
                        }
                    }
                } else if ((handles & 2) > 0 && (handles & 8) > 0) {
                    if (x2 > right || y2 > bottom) {
                        int[] byX = {right, y2};
                        int[] byY = {x2, bottom};
                        CompositeInteractionUtilities.adjustYRatioByX2Y2(box, byX, heightRatio);
                        CompositeInteractionUtilities.adjustXRatioByX2Y2(box, byY, widthRatio);
                        if (x2 > right && y2 > bottom) {
                            // For the bottom-right corner, both overshoots are measured outward,
                            // and the x-pinned corner must stay above the bottom border.
                            if (x2 - right > y2 - bottom && byX[1] < bottom) {
                                x2 = byX[0];
                                y2 = byX[1];
                            } else {
                                x2 = byY[0];
                                y2 = byY[1];
                            }
                            changed = true;
                        } else if (x2 > right && byX[1] < bottom) {
                            x2 = byX[0];
                            y2 = byX[1];
                            changed = true;
                        } else if (y2 > bottom) {
                            x2 = byY[0];
                            y2 = byY[1];
                            changed = true;
                        }
                    }
                }
            }
            // The child is resized only when some edge moved. The arguments go in x1, x2, y1, y2
            // order, not left, top, right, bottom.
            if (changed) {
                composite.setBoundingBox(x1, x2, y1, y2);
            }
        }
    }

    /**
     * Collects all children that should be selected or moved
     * as a group at once.
     *
     */
    private final List e(InteractionInfo info,
                         Transform2D ctransform,
                         int managingState) {
        // only the states 2 and 3 collect children,
        // null lets the composite take care of itself
        if (managingState != 2 &&
            managingState != 3) {
            return null;
        }
        List groupchildren=new ArrayList();
        boolean emptyspaceclicked=false;
        // test if the location lies outside the group's bounds
        if(info.getHotspot()==1) {
            Coordinate Cposition=info.getLocation();
            double position[]=new double[]{
              Cposition.components[0], Cposition.components[1]
            };
            // When ctransform is null, or the transform cannot be inverted, emptyspaceclicked
            // stays false. In that case hotspot 1 collects nothing.
            if(ctransform!=null) {
                Transform2D invTransform=new Transform2D(info.getContextTransform());

                try {
                    invTransform.invert();
                    invTransform.apply(position);

                    if(((int) Math.round(position[0])<this.boundingBox.coordsX[0]
                      || (int) Math.round(position[0])>this.boundingBox.coordsX[1]
                    || (int) Math.round(position[1])<this.boundingBox.coordsY[0]
                      || (int) Math.round(position[1])>this.boundingBox.coordsY[1])) {
                        emptyspaceclicked=true;
                    }
                } catch(MathException me) {
                   
                }
            }
        }
        for (BaseComposite composite : (List<BaseComposite>) this.compositesAdded) {
            // Only deletable children are ever collected.
            if (composite.isDeletable()) {
                Boundary bb = null;
                if (composite instanceof Composite) {
                    Composite comp=(Composite)composite;
                    switch (info.getHotspot()) {
                        case 1:
                            if(emptyspaceclicked) {
                            // add all selected children to the list to invoke a group action
                               if(comp.isSelected() && (this.v==null || !this.v.contains(comp))) groupchildren.add(comp);
                            }
                            break;

                        case 2:
                            // The child's box is brought into the same space as the group box
                            // before the test. Children that do not intersect the group at all are
                            // collected.
                            bb = comp.getBoundingBox();
                            CompositeBBoxOperations.transform(ctransform,bb);
                          BoundingBox intersection = this.boundingBox.
                             intersection_createnew(bb.left,bb.top,
                                                    bb.right,bb.bottom);
                            // child lies outside the group
                            if (intersection.isEmpty()) {
                                groupchildren.add(comp);
                            }
                            break;
                    
                    }

                }
                // handle line
                else if (composite instanceof CompositeLine) {
                    CompositeLine comp=
                        (CompositeLine) composite;
                    switch (info.getHotspot()) {
                        case 1:
                            if(emptyspaceclicked) {
                            // add all selected children to the list to invoke a group action
                               if(comp.isSelected())
                               groupchildren.add(comp);
                            }
                            break;

                        case 2:
                            bb = comp.getBoundingBox();
                            CompositeBBoxOperations.transform(ctransform,bb);
                          BoundingBox intersection = this.boundingBox.
                             intersection_createnew(bb.left,bb.top,
                                                    bb.right,bb.bottom);
                            // child lies outside the group
                            if (intersection.isEmpty()) {
                                groupchildren.add(comp);
                            }
                            break;
                    
                    }

                }
            }
        }
        return groupchildren;
    }

    public Attribute getAttribute(String name) {
        if (name == null)
            throw new InvalidArgumentException(
                "can't return attribute. reason: given attribute name must not be null"
            );
        // The ':' separator is rejected so that callers always use '.'. It is translated
        // internally, and only the first separator splits the set name from the attribute name.
        if (name.indexOf(":") != -1)
            throw new InvalidArgumentException(
                "the name must not contain the AttributeSet.SEPARATOR, use '.' instead!"
            );

        String originalName = name;

        name = name.replace('.', ':');

        boolean mutable = true;

        Object value = null;
        Constraint constraint = null;

        String setName = name;
        if (setName.indexOf(':') != -1) {
            setName =
                setName.substring(0, setName.indexOf(':'));
            name =
                name.substring(name.indexOf(':')
                    + 1);
        }

        // Only the listed Geometry names are answered here. Any other name, including names in
        // other sets, goes to the superclass with the caller's original dotted name.
        if (setName.equals("Geometry")) {

            if (name.equals("VerticalContentBorder")) {
                    value =
                        new Integer(this.getVerticalContentBorder());
            } else if (name.equals("HorizontalContentBorder")) {
                    value =
                        new Integer(this.getHorizontalContentBorder());
            } else if (name.equals("SizeAdjustment")) {
                value =
                    CompositeAttributes.sizeadjustmentToString(
                        this.getSizeAdjustment());
                constraint =
                    CompositeAttributes.getSizeAdjustmentConstraint();

            } else if (name.equals("AdjustSizeToSingleChild")) {
                value =
                    this.adjustSizeToSingleChild ? Boolean.TRUE : Boolean.FALSE;
                constraint =
                    getAttributeConstraint("Geometry.AdjustSizeToSingleChild");

            } else if (name.equals("Foldable")) {
                value =
                    this.isFoldable() ? Boolean.TRUE : Boolean.FALSE;
            } else if (name.equals("FoldingAnchor")) {
                // A new Anchor is built from the folding anchor for the returned value. The
                // constraint comes from the generic constraint, adjusted by the group.
                value = new Anchor(this.e);
                constraint =
                    internalGetFoldingAnchorConstraint(
                        getAttributeConstraint("Geometry.FoldingAnchor"));
            } else if (name.equals("FoldStateButtonAnchor")) {
                value = new Anchor(this.f);
                constraint =
                    internalGetFoldStateButtonAnchorConstraint(
                        getAttributeConstraint("Geometry.FoldStateButtonAnchor"));
            } else if (name.equals("ChildSelection")) {
                value =
                    this.isChildSelectionEnabled() ? Boolean.TRUE : Boolean.FALSE;
            } else if (name.equals("ChildMovement")) {
                value =
                    this.isChildMovementEnabled() ? Boolean.TRUE : Boolean.FALSE;
            } else if (name.equals("ChildManipulation")) {
                value =
                    this.isChildManipulationEnabled() ? Boolean.TRUE : Boolean.FALSE;
            } else if (name.equals("DragSource")) {
                value =
                    this.isDragSource() ? Boolean.TRUE : Boolean.FALSE;
            } else if (name.equals("DropTarget")) {
                value =
                    this.isDropTarget() ? Boolean.TRUE : Boolean.FALSE;
            }
			
        }
       
        
		Attribute attribute;
		
		// The superclass is asked only when no local value was found.
		if ((value == null) && ((attribute = super.getAttribute(originalName)) != null)) {
			return (attribute);
		}

        if (value == null)
            return null;
		// Any failure while building the attribute yields null instead of an exception. Local
		// attributes are always created mutable.
		try {
			Attribute a = AttributeFactory.newInstance().newAttribute(originalName, value, constraint);
			a.setMutable(mutable);
			return (a);
		} catch (Exception ex) {
			return null;
		}
    }

    public void setAttributeValue(String name, Object value)
        throws IllegalValueException, ConstraintViolationException {
        if (name == null)
        	throw new InvalidArgumentException("can't return attribute. reason: given attribute name must not be null");
        // The same naming rules apply as in getAttribute. The value is cast to the type its getter
        // reports, so a wrongly typed value raises a ClassCastException.
        if (name.indexOf(":") != -1)
        	throw new InvalidArgumentException("the name must not contain the AttributeSet.SEPARATOR, use '.' instead!");
        
        String originalName = name;

        name = name.replace('.', ':');

        String setName = name;
        if (setName.indexOf(':') != -1) {
            setName = setName.substring(0, setName.indexOf(':'));
            name = name.substring(name.indexOf(':') + 1);
        }

        if (setName.equals("Geometry")) {
            if (name.equals("VerticalContentBorder")) {
                this.setVerticalContentBorder(((Integer) value).intValue());
                return;
            } else if (name.equals("HorizontalContentBorder")) {
                this.setHorizontalContentBorder(((Integer) value).intValue());
                return;
            } else if (name.equals("SizeAdjustment")) {
                this.setSizeAdjustment(
                    CompositeAttributes.sizeadjustmentToConstant((String) value));
                return;
            } else if (name.equals("AdjustSizeToSingleChild")) {
                this.setAdjustSizeToSingleChild(((Boolean) value).booleanValue());
                return;
            } else if (name.equals("Foldable")) {
                this.setFoldable(((Boolean) value).booleanValue());
                return;
            } else if (name.equals("FoldStateButtonAnchor")) {
                this.setFoldStateButtonAnchor((Anchor) value);
                return;
            } else if (name.equals("ChildSelection")) {
                this.enableChildSelection(((Boolean) value).booleanValue());
                return;
            } else if (name.equals("ChildMovement")) {
                this.enableChildMovement(((Boolean) value).booleanValue());
                return;
            } else if (name.equals("ChildManipulation")) {
                this.enableChildManipulation(((Boolean) value).booleanValue());
                return;
            } else if (name.equals("DragSource")) {
                this.setDragSource(((Boolean) value).booleanValue());
                return;
            } else if (name.equals("DropTarget")) {
                this.setDropTarget(((Boolean) value).booleanValue());
                return;
            }
        }

        super.setAttributeValue(originalName, value);
    }

	/**
	 * The composite attributes are added first and the group's own primitive attributes after
	 * them, into a fresh set on each call.
	 */
	public AttributeSet getAttributes() {
		AttributeFactory attributeFactory = AttributeFactory.newInstance();
		AttributeSet attribs=attributeFactory.newAttributeSet();

		// attributes of composite
		internalGetCompositeAttributes(attribs,false);

		// primitive attributes of group
		internalGetPrimitiveAttributes(attribs);
		return attribs;
	}
}
