package com.fensanix.composite.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.geometry.persistence.GeometryDescriptorBuilder;
import com.fensanix.composite.geometry.persistence.GeometryDescriptorSerializer;
import com.fensanix.composite.geometry.persistence.GeometryItemBuilder;
import com.fensanix.composite.geometry.persistence.GeometryItemSerializer;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.primitive2D.Label2D;

import java.util.Collections;

import org.junit.Test;

/**
 * Geometry read from XML is pooled, made into a composite by the factory, and its hints follow
 * the composite's size.
 */
public class GeometryServiceTest {

	/**
	 * Returns the first primitive whose GeometryName info value matches, or null, so a missing
	 * item shows up as a NullPointerException in the caller.
	 */
	private static Primitive primitive(Composite c, String geometryName) {
		for (PrimitiveIterator it = c.getPrimitiveIterator(); it.hasNext();) {
			Primitive p = it.next();
			if (geometryName.equals(p.getInfoValue("GeometryName")))
				return p;
		}
		return null;
	}

	@Test
	public void loadedGeometryMakesCompositeWhoseHintsFollowItsSize() throws Exception {
		// The pools are reached through static calls, so each test loads the resource itself
		// rather than relying on another test having run first.
		GeometryService.loadGeometriesFromResource("geometries.xml", GeometryServiceTest.class);
		// the item of an unknown type is skipped
		assertNotNull(GeometryItemPool.get("Box"));
		assertFalse(GeometryItemPool.isAvailable("Broken"));
		GeometryDescriptor descriptor = GeometryPool.get("Node");
		assertNotNull(descriptor.getItem("Bar"));

		Composite c = CompositeFactory.newInstance().newComposite(descriptor);
		assertEquals("Node", c.getGeometryName());
		// The hints are worked out against this 200 by 400 pixel box.
		c.setBoundingBox(0, 200, 0, 400);

		// the frame has no hints and keeps its coordinates
		Boundary frame = primitive(c, "Frame").getBoundingBox();
		assertEquals(100, frame.right);
		// the bar keeps 20 pixels width and moves to 20 pixels from the top: at 2 and 4 pixels
		// per unit these are 10 and 5 units
		Boundary bar = primitive(c, "Bar").getBoundingBox();
		assertEquals(10, bar.left);
		assertEquals(20, bar.right);
		assertEquals(5, bar.top);
		assertEquals(25, bar.bottom);
		// a size hint that gives no value leaves the size
		assertEquals(new Boundary(40, 40, 60, 70), primitive(c, "Keep").getBoundingBox());
	}

	@Test
	public void labelOfGeometryKeepsItsBoxWhenItsTextChanges() throws Exception {
		GeometryService.loadGeometriesFromResource("geometries.xml", GeometryServiceTest.class);
		Composite c = CompositeFactory.newInstance().newComposite(GeometryPool.get("Note"));
		c.setBoundingBox(0, 500, 0, 500);
		// the composite, not the label, sizes a label of its geometry, as one added by addPrimitive
		Label2D title = (Label2D) primitive(c, "Title");
		title.setText("Hi");
		// After setText the box is still the one the composite gave the label.
		assertEquals(new Boundary(0, 0, 50, 20), title.getBoundingBox());
	}

	@Test
	public void serializedGeometryIsReadBackByTheBuilders() throws Exception {
		GeometryService.loadGeometriesFromResource("geometries.xml", GeometryServiceTest.class);
		// an item with attributes (an element naming its descriptor)
		AttributeFactory f = AttributeFactory.newInstance();
		AttributeSet attrs = f.newAttributeSet();
		attrs.add(f.newAttribute("ElementName", "Node"));
		GeometryItem item = new DefaultGeometryItem(5, "NodeElement", attrs);
		GeometryItem read = (GeometryItem) new GeometryItemBuilder().build(new GeometryItemSerializer(item).serialize());
		assertEquals("Node", read.getAttributes().get("ElementName").getValue());
		// The source item must still carry its attribute after being serialized.
		assertEquals("Node", item.getAttributes().get("ElementName").getValue());

		// every descriptor type, the view's included
		GeometryDescriptor node = GeometryPool.get("Node");
		// A view descriptor wrapping one item borrowed from "Node" covers the view type, the one
		// right below the refused type.
		GeometryDescriptor view = new DefaultGeometryDescriptor(GeometryDescriptor.COMPOSITEVIEW_DESCRIPTOR, "View",
			node.getCoordinateSystem(), Collections.singletonList(node.getItem("Frame")));
		GeometryDescriptor back = (GeometryDescriptor) new GeometryDescriptorBuilder().build(
			new GeometryDescriptorSerializer(view).serialize());
		assertEquals(GeometryDescriptor.COMPOSITEVIEW_DESCRIPTOR, back.getType());
		assertNotNull(back.getItem("Frame"));
	}

	@Test
	public void descriptorTypePastTheViewIsRefused() throws Exception {
		try {
			// The failure text calls this type 9; the first type past COMPOSITEVIEW_DESCRIPTOR is
			// refused by the constructor with exactly this message.
			new DefaultGeometryDescriptor(GeometryDescriptor.COMPOSITEVIEW_DESCRIPTOR + 1, "Nine",
				CoordinateSystemUtilities.createCoordinateSystem(0, 100, 0, 100), Collections.EMPTY_LIST);
			fail("type 9 must be refused");
		} catch (InvalidArgumentException e) {
			assertEquals("given descriptor type not supported", e.getMessage());
		}
	}
}
