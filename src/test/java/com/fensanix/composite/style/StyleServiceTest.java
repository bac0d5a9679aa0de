/*
 * Loads styles.xml into the static style pools and checks what applying a descriptor does to a
 * composite. An item applies only to the primitive whose GeometryName info value it names. A
 * general descriptor styles a group's primitives and its child composites. A view descriptor is
 * refused for a plain composite, and a label style item keeps its text through serialize and
 * build.
 */
package com.fensanix.composite.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.style.persistence.StyleItemBuilder;
import com.fensanix.composite.style.persistence.StyleItemSerializer;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.primitive2D.Rect2D;

import java.util.Arrays;

import org.junit.Test;

/**
 * Styles read from XML are pooled, and applying a descriptor changes the formats of a composite.
 */
public class StyleServiceTest {

	@Test
	public void loadedStyleChangesCompositeFormats() throws Exception {
		// Each test loads the resource itself, so none depends on running after another.
		StyleService.loadStylesFromResource("styles.xml", StyleServiceTest.class);
		// the item whose border lacks a weight cannot be built and is skipped
		assertFalse(StyleItemPool.isAvailable("NoWeight"));
		StyleDescriptor descriptor = StylePool.get("RedNode");

		Composite c = CompositeFactory.newInstance().newComposite(
			CoordinateSystemUtilities.createCoordinateSystem(0, 100, 0, 100));
		Rect2D frame = new Rect2D(0, 0, 100, 100);
		Rect2D bar = new Rect2D(10, 10, 30, 30);
		// Only the bar carries a GeometryName, and it is the one the RedNode item names; the frame
		// has none.
		bar.addInfoValue("GeometryName", "Bar");
		c.addPrimitive(frame);
		c.addPrimitive(bar);
		// Kept to check by identity that the frame's stroke object is left untouched.
		StrokeFormat before = frame.getStroke();

		c.applyStyle(descriptor);
		assertEquals("RedNode", c.getStyleName());
		// Applying the descriptor also turns on the composite's shadow.
		assertTrue(c.isShadowVisible());
		// the item names the bar, so the frame keeps its stroke
		assertSame(before, frame.getStroke());
		assertEquals(3, bar.getStroke().getWeight());
		// The stroke weight 3 and the opaque red colour come from the border in the item's style.
		assertEquals(0xFFFF0000, bar.getStroke().getColor());
	}

	@Test
	public void generalStyleStylesGroupPrimitivesAndChildren() throws Exception {
		StyleService.loadStylesFromResource("styles.xml", StyleServiceTest.class);
		StyleDescriptor general = new DefaultStyleDescriptor(StyleDescriptor.GENERAL_DESCRIPTOR, "AllRed",
			Arrays.asList(new StyleDescriptorItem[] { new DefaultStyleDescriptorItem(null, "RedBorder") }));
		CompositeFactory factory = CompositeFactory.newInstance();
		CompositeGroup group = factory.newCompositeGroup(CoordinateSystemUtilities.createCoordinateSystem(0, 100, 0, 100));
		Rect2D frame = new Rect2D(0, 0, 100, 100);
		group.addPrimitive(frame);
		Composite child = factory.newComposite(CoordinateSystemUtilities.createCoordinateSystem(0, 10, 0, 10));
		Rect2D inner = new Rect2D(0, 0, 10, 10);
		child.addPrimitive(inner);
		group.addComposite(child);

		// the first item goes to every primitive of the group, the descriptor to each child
		group.applyStyle(general);
		assertEquals("AllRed", group.getStyleName());
		// Both the group's own frame and the child's inner rectangle get weight 3.
		assertEquals(3, frame.getStroke().getWeight());
		assertEquals(3, inner.getStroke().getWeight());
	}

	@Test
	public void labelStyleItemKeepsItsTextWhenSerializedAndBuiltBack() throws Exception {
		StyleService.loadStylesFromResource("styles.xml", StyleServiceTest.class);
		StyleItem back = (StyleItem) new StyleItemBuilder().build(
			new StyleItemSerializer(StyleItemPool.get("Caption")).serialize());
		// The Text attribute survives as an attribute of the built item.
		assertEquals("Note", back.getAttributes().get("Text").getValue());
	}

	/**
	 * The test passes only if applyStyle throws this exception; no assertion follows it.
	 */
	@Test(expected = StyleNotApplicableException.class)
	public void viewStyleIsNotApplicableToComposite() throws Exception {
		StyleService.loadStylesFromResource("styles.xml", StyleServiceTest.class);
		// It uses the same item as the general style above, so the only difference is the
		// descriptor type.
		StyleDescriptor view = new DefaultStyleDescriptor(StyleDescriptor.COMPOSITEVIEW_DESCRIPTOR, "View",
			Arrays.asList(new StyleDescriptorItem[] { new DefaultStyleDescriptorItem(null, "RedBorder") }));
		CompositeFactory.newInstance().newComposite(
			CoordinateSystemUtilities.createCoordinateSystem(0, 100, 0, 100)).applyStyle(view);
	}
}
