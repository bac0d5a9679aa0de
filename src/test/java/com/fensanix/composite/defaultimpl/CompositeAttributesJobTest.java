/*
 * Drives a composite holding one rectangle through its attribute interfaces. Values are edited in
 * the flat set from getAttributes, in the nested tree from getAttributesTree, and through dotted
 * paths such as "Geometry.Width". Each change is then checked on the bounding box, the shadow and
 * the rectangle's paint and stroke. Other tests show that a constraint registered for a path
 * refuses values above it, and refuses widths below the minimum size; a label reaches its
 * categories by path, and a group applies its constraints to content borders.
 */
package com.fensanix.composite.defaultimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLabel;
import com.fensanix.composite.coordinate.DefaultMutableScaleLinear;
import com.fensanix.composite.coordinate.MutableCoordinateSystem;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.constraint.ConstraintParser;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.Color;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.primitive2D.Rect2D;

import org.junit.Before;
import org.junit.Test;

/**
 * A composite's attributes, its attribute tree and single attribute values change the composite
 * and its primitives; a registered constraint refuses a value that breaks it.
 */
public class CompositeAttributesJobTest {

	private Composite composite;
	private Rect2D rect;

	@Before
	public void setUp() {
		composite = CompositeFactory.newInstance().newComposite(
			new MutableCoordinateSystem(new DefaultMutableScaleLinear(0., 100.), new DefaultMutableScaleLinear(0., 50.)));
		rect = new Rect2D(0, 0, 100, 50);
		rect.setPaint(new PaintFormat(1, 0xFF3366CC, 0xFFFFFFFF, 0, 0, null, 0, false));
		rect.setStroke(new StrokeFormat(1, 2, 0xFF112233, null));
		composite.addPrimitive(rect);
		// The arguments are left, right, top, bottom, so the box is 10..110 by 20..70. Boundary
		// takes left, top, right, bottom.
		composite.setBoundingBox(10, 110, 20, 70);
	}

	/**
	 * The category attribute holds a nested AttributeSet as its value, and the named attribute is
	 * looked up inside that set.
	 */
	private static Attribute at(AttributeSet set, String category, String name) {
		return ((AttributeSet) set.get(category).getValue()).get(name);
	}

	@Test
	public void attributesTreeAndValuesChangeTheComposite() throws Exception {
		PaintFormat red = new PaintFormat(1, 0xFFFF0000, 0xFFFFFFFF, 0, 0, null, 0, false);
		AttributeSet attributes = composite.getAttributes();
		at(attributes, "Geometry", "X").setValue(new Integer(40));
		at(attributes, "Geometry", "Width").setValue(new Integer(200));
		at(attributes, "Appearance", "Shadow").setValue(Boolean.TRUE);
		at(attributes, "Rectangle 1", "Fill").setValue(red);
		// The edited set is handed back through setAttributes before any effect is checked.
		composite.setAttributes(attributes);
		// X 40 moves the left side, and width 200 puts the right side at 240. Top 20 and bottom 70
		// stay as set in setUp.
		assertEquals(new Boundary(40, 20, 240, 70), composite.getBoundingBox());
		assertTrue(composite.isShadowVisible());
		assertEquals(red, rect.getPaint());

		// the tree holds the parts of shadow and formats in sub sets
		AttributeSet tree = composite.getAttributesTree();
		((AttributeSet) at(tree, "Appearance", "ShadowSubSet").getValue()).get("ShadowColor").setValue(new Color(0xFF0000FF));
		((AttributeSet) at(tree, "Rectangle 1", "BorderSubSet").getValue()).get("Weight").setValue(new Integer(5));
		// Only the Weight part of the border sub set was changed, so the stroke color from setUp
		// must survive.
		composite.setAttributesTree(tree);
		assertEquals(0xFF0000FF, composite.getShadowColor());
		assertEquals(5, rect.getStroke().getWeight());
		assertEquals(0xFF112233, rect.getStroke().getColor());

		assertEquals(new Integer(200), composite.getAttributeValue("Geometry.Width"));
		composite.setAttributeValue("Geometry.Height", new Integer(80));
		// Height 80 measured from top 20 puts the bottom at 100.
		assertEquals(new Boundary(40, 20, 240, 100), composite.getBoundingBox());
		PaintFormat blue = new PaintFormat(1, 0xFF0000FF, 0xFFFFFFFF, 0, 0, null, 0, false);
		composite.setAttributeValue("Rectangle 1.Fill", blue);
		assertEquals(blue, rect.getPaint());
		assertEquals(blue, composite.getAttributeValue("Rectangle 1.Fill"));

		// a whole category is set from an AttributeSet
		AttributeSet geometry = (AttributeSet) composite.getAttributeValue("Geometry");
		geometry.get("Y").setValue(new Integer(0));
		composite.setAttributeValue("Geometry", geometry);
		// Y 0 with the height 80 set above gives top 0 and bottom 80. The left and right sides
		// keep 40 and 240.
		assertEquals(new Boundary(40, 0, 240, 80), composite.getBoundingBox());
	}

	@Test
	public void constraintRefusesBadValue() throws Exception {
		// The constraint text is parsed into a constraint and tied to the dotted attribute path.
		composite.registerAttributeConstraint("Geometry.Width", new ConstraintParser().parse("value <= 300"));
		Attribute width = at(composite.getAttributes(), "Geometry", "Width");
		Integer[] bad = { new Integer(500), new Integer(0) }; // above the constraint, below the minimum size
		for (int i = 0; i < bad.length; i++) {
			try {
				width.setValue(bad[i]);
				fail("width " + bad[i] + " must break " + width.getConstraint());
			}
			catch (ConstraintViolationException expected) {
			}
		}
		// A width of 250 is within both limits, so it is accepted on this attribute.
		width.setValue(new Integer(250));
		try {
			composite.getAttribute("Geometry.Width").setValue(new Integer(301));
			fail("width 301 must break the constraint");
		}
		catch (ConstraintViolationException expected) {
		}
		// Neither the 250, which was set only on the attribute taken from getAttributes, nor the
		// refused 301 changes the composite. Its width is still the 100 from setUp.
		assertEquals(new Integer(100), composite.getAttributeValue("Geometry.Width"));
	}

	@Test
	public void labelCategoriesAreReachedByDottedPaths() throws Exception {
		// The label shares the composite's coordinate system.
		CompositeLabel label = CompositeFactory.newInstance().newCompositeLabel(composite.getCoordinateSystem());
		label.setAttributeValue("Label.Text", "abc");
		assertEquals("abc", label.getText());
		assertEquals("abc", label.getAttributeValue("Label.Text"));
		FontFormat font = new FontFormat(14, 700, "Dialog", 0xFF123456, false, false, false);
		AttributeSet set = (AttributeSet) label.getAttributeValue("Label");
		set.get("Font").setValue(font);
		label.setAttributeValue("Label", set);
		assertEquals(font, label.getAttributeValue("Label.Font"));
		// Setting the whole Label category to change the font leaves the text set earlier in
		// place.
		assertEquals("abc", label.getAttributeValue("Label.Text"));
	}

	@Test
	public void groupContentBorderConstraintHoldsForGetAttribute() throws Exception {
		CompositeGroup group = CompositeFactory.newInstance().newCompositeGroup(composite.getCoordinateSystem());
		// Both content borders get the same limit. The loop then checks that an attribute fetched
		// by path refuses 20 for each of them.
		group.registerAttributeConstraint("Geometry.VerticalContentBorder", new ConstraintParser().parse("value <= 10"));
		group.registerAttributeConstraint("Geometry.HorizontalContentBorder", new ConstraintParser().parse("value <= 10"));
		String[] paths = { "Geometry.VerticalContentBorder", "Geometry.HorizontalContentBorder" };
		for (int i = 0; i < paths.length; i++) {
			try {
				group.getAttribute(paths[i]).setValue(new Integer(20));
				fail(paths[i] + " 20 must break the constraint");
			}
			catch (ConstraintViolationException expected) {
			}
		}
	}
}
