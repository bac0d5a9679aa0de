/*
 * Round-trips composites through their serializers and builders and compares each built result
 * with the original. The main test makes one composite of each kind: plain, group, label, line,
 * table, swim lane and pool. For each, it serializes the composite, writes the formats gathered in
 * the static FormatIDMap to a list of their own, clears the map and reads that list back before
 * building. The other tests each follow a single property through the round trip: a small lane's
 * coordinate system, geometry and style names, a free line label and a label's first-character
 * mode. The private assertSame recurses through children and table cells.
 */
package com.fensanix.composite.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.BaseCompositeIterator;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLabel;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeSwimLane;
import com.fensanix.composite.CompositeSwimLanePool;
import com.fensanix.composite.CompositeTable;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.DefaultMutableScaleLinear;
import com.fensanix.composite.coordinate.MutableCoordinateSystem;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.persistence.Serializer;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.primitive2D.Label2D;
import com.fensanix.graphics.primitive2D.Line2D;
import com.fensanix.graphics.primitive2D.Rect2D;

import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * Each kind of composite, serialized to an attribute list (its formats through FormatIDMap) and
 * built back, equals the original in bounding box, formats, attributes and children.
 */
public class PersistenceRoundTripTest {

	@After
	public void clear() {
		// The format map is static, so it is cleared to keep ids from one test from resolving in
		// the next.
		FormatIDMap.clear();
	}

	private static CoordinateSystem cs() {
		// A coordinate system of 100 by 50 units, shared by most of the composites built here.
		return new MutableCoordinateSystem(new DefaultMutableScaleLinear(0., 100.), new DefaultMutableScaleLinear(0., 50.));
	}

	private static Composite box(CompositeFactory f, int x, int y) {
		Composite c = f.newComposite(cs());
		Rect2D rect = new Rect2D(0, 0, 100, 50);
		// An explicit paint and stroke put formats into FormatIDMap when serialized, so they
		// become part of what must come back.
		rect.setPaint(new PaintFormat(1, 0xFF3366CC, 0xFFFFFFFF, 0, 0, null, 0, false));
		rect.setStroke(new StrokeFormat(1, 2, 0xFF112233, null));
		c.addPrimitive(rect);
		// The x and y offsets give each box its own bounding box, so a builder that dropped the
		// position would fail the box comparison.
		c.setBoundingBox(x, x + 120, y, y + 60);
		return c;
	}

	@Test
	public void everyKindSurvivesSerializeAndBuild() throws Exception {
		CompositeFactory f = CompositeFactory.newInstance();
		Composite composite = box(f, 10, 20);
		CompositeGroup group = f.newCompositeGroup(cs());
		group.setBoundingBox(0, 400, 0, 300);
		group.addComposite(box(f, 30, 40));
		group.addComposite(f.newCompositeLine(new Line2D(40, 50, 140, 90)));
		group.addComposite(f.newCompositeLabel(cs()));
		CompositeTable inner = f.newCompositeTable(cs(), 1, 2);
		inner.setBoundingBox(0, 2000, 0, 1500);
		group.addComposite(inner);
		CompositeLabel label = f.newCompositeLabel(cs());
		label.setText("hello");
		// Flips the mode away from whatever the label starts with, 0 becoming 2 and any other
		// value becoming 0, so the value checked after the round trip is not just a default.
		label.setSizeAdjustmentMode(label.getSizeAdjustmentMode() == 0 ? 2 : 0);
		label.setBoundingBox(5, 85, 5, 35);
		CompositeLine line = f.newCompositeLine(new Line2D(10, 10, 200, 120));
		line.setStroke(new StrokeFormat(1, 3, 0xFF00AA00, null));
		CompositeTable table = f.newCompositeTable(cs(), 2, 3);
		table.setBoundingBox(50, 2050, 60, 1560);
		// The table gets exactly one cell, the count that assertSame expects for a table.
		table.getModel().setCompositeAt(2, 1, box(f, 0, 0));
		CompositeSwimLane lane = f.newCompositeSwimLane(cs());
		lane.setBoundingBox(100, 24100, 200, 3700);
		lane.setTitle("lane");
		CompositeSwimLanePool pool = f.newCompositeSwimLanePool(cs());
		pool.setBoundingBox(100, 30100, 200, 10200);
		pool.setLabelText("pool");
		for (int n = 0; n < 2; n++) {
			CompositeSwimLane member = f.newCompositeSwimLane(cs());
			// The two members are placed at y 20000 and 20001, giving the pool two children to
			// compare.
			member.setLocation(new Coordinate(100, 20000 + n));
			pool.addComposite(member);
		}

		BaseComposite[] kinds = { composite, group, label, line, table, lane, pool };
		// Group, label, lane and pool get their serializer from CompositeConstants.getSerializer,
		// while the plain composite, the line and the table use serializer classes directly; the
		// order must match kinds and builders index by index.
		Serializer[] serializers = { new CompositeSerializer(composite), CompositeConstants.getSerializer(group),
			CompositeConstants.getSerializer(label), new CompositeLineSerializer(line), new CompositeTableSerializer(table),
			CompositeConstants.getSerializer(lane), CompositeConstants.getSerializer(pool) };
		Builder[] builders = { new CompositeBuilder(), new CompositeGroupBuilder(), new CompositeLabelBuilder(),
			new CompositeLineBuilder(), new CompositeTableBuilder(), new CompositeSwimLaneBuilder(), new CompositeSwimLanePoolBuilder() };
		for (int i = 0; i < kinds.length; i++) {
			// For each kind, the map is cleared, serialize fills it, its formats are copied to a
			// list of their own, and the map is cleared and refilled from that list. The builder
			// then sees only the formats that were written out.
			FormatIDMap.clear();
			AttributeList spec = serializers[i].serialize();
			AttributeList formats = AttributeFactory.newInstance().newAttributeList();
			FormatIDMap.addFormats(formats);
			FormatIDMap.clear();
			// Reading the formats back before build means the builder runs against a map rebuilt
			// only from the written list.
			FormatIDMap.readFormats(formats);
			BaseComposite built = (BaseComposite) builders[i].build(spec);
			// This calls the private recursive assertSame below, not JUnit's, with the class name
			// as the message prefix.
			assertSame(kinds[i].getClass().getName(), kinds[i], built);
		}
	}

	@Test
	public void laneLaidOutSmallIsBuiltBackWithItsCoordinateSystem() throws Exception {
		CompositeSwimLane lane = CompositeFactory.newInstance().newCompositeSwimLane(
			new MutableCoordinateSystem(new DefaultMutableScaleLinear(0., 20000.), new DefaultMutableScaleLinear(0., 3000.)));
		lane.setMinimumSize(new Size(1000, 200));
		// After layout at a width of 1850, the built lane is expected to report an x scale maximum
		// of 1850, not the 20000 it was created with.
		lane.layout(0, 0, 1850, 300);
		CompositeSwimLane built = (CompositeSwimLane) new CompositeSwimLaneBuilder().build(CompositeConstants.getSerializer(lane).serialize());
		assertEquals(1850., built.getCoordinateSystem().getScaleMaximum(0), 0.);
		// the beam's outline still ends at the lane's right edge
		assertEquals(lane.getPrimitiveIterator().next().getBoundingBox(), built.getPrimitiveIterator().next().getBoundingBox());
	}

	@Test
	public void laneAndPoolKeepTheirGeometryAndStyleNames() throws Exception {
		CompositeFactory f = CompositeFactory.newInstance();
		CompositeGroup[] kinds = { f.newCompositeSwimLane(cs()), f.newCompositeSwimLanePool(cs()) };
		Builder[] builders = { new CompositeSwimLaneBuilder(), new CompositeSwimLanePoolBuilder() };
		for (int i = 0; i < kinds.length; i++) {
			// The names are set directly, with no descriptor applied, so only the serialized form
			// carries them into the built object.
			kinds[i].internalSetGeometryName("geometry" + i);
			kinds[i].internalSetStyleName("style" + i);
			BaseComposite built = (BaseComposite) builders[i].build(CompositeConstants.getSerializer(kinds[i]).serialize());
			assertEquals("geometry" + i, built.getGeometryName());
			assertEquals("style" + i, built.getStyleName());
		}
	}

	@Test
	public void builtLineKeepsItsFreeSignFollowingTheEnd() throws Exception {
		CompositeLine line = CompositeFactory.newInstance().newCompositeLine(new Line2D(100, 100, 500, 100));
		line.setLabel("free");
		line.setSignVisible(true);
		// The label is placed off the line, at 520, 140, against a line lying at y 100.
		line.layoutLabel(new Coordinate(520, 140));
		CompositeLine built = (CompositeLine) new CompositeLineBuilder().build(new CompositeLineSerializer(line).serialize());
		assertEquals(new Coordinate(520, 140), built.getLabelLocation());
		// After translatePoints, the label is expected 10 further in each direction: 520+10 and
		// 140+10 give 530, 150.
		built.translatePoints(0, 0, 10, 10);
		assertEquals(new Coordinate(530, 150), built.getLabelLocation());
	}

	@Test
	public void builtLabelKeepsItsFirstCharacterMode() throws Exception {
		Composite composite = CompositeFactory.newInstance().newComposite(cs());
		Label2D label = new Label2D(0, 0, 100, 50);
		label.setText("text");
		// Enabling the flag gives the builder a value to restore that a plain label would not
		// have.
		label.enableKeepingFirstCharacter(true);
		composite.addPrimitive(label);
		Composite built = (Composite) new CompositeBuilder().build(new CompositeSerializer(composite).serialize());
		assertTrue(((Label2D) built.getPrimitiveIterator().next()).isKeepingFirstCharacter());
	}

	/** Compares bounding box, primitive formats, attributes and children, recursively. */
	private static void assertSame(String kind, BaseComposite expected, BaseComposite actual) {
		// The class is checked first, so a builder returning the wrong kind fails before any field
		// comparison.
		assertEquals(kind, expected.getClass(), actual.getClass());
		assertEquals(kind + " bounding box", expected.getBoundingBox(), actual.getBoundingBox());
		assertEquals(kind + " formats", formats(expected), formats(actual));
		// Attributes are compared through their toString output, so the printed form of both sets
		// must match exactly.
		assertEquals(kind + " attributes", expected.getAttributes().toString(), actual.getAttributes().toString());
		if (expected instanceof BaseCompositeContainer) {
			BaseCompositeContainer e = (BaseCompositeContainer) expected;
			BaseCompositeContainer a = (BaseCompositeContainer) actual;
			assertEquals(kind + " children", e.getCompositeCount(), a.getCompositeCount());
			// For a table, its cells are compared separately from the iterator children, and the
			// expected table must hold exactly one cell.
			if (expected instanceof CompositeTable) {
				List ec = ((CompositeTable) expected).getModel().getComposites();
				List ac = ((CompositeTable) actual).getModel().getComposites();
				assertEquals(kind + " cells", 1, ec.size());
				assertEquals(kind + " cells", ec.size(), ac.size());
				assertSame(kind + " cell", (BaseComposite) ec.get(0), (BaseComposite) ac.get(0));
			}
			// Walks the built children and steps the expected iterator alongside; the counts were
			// checked equal above, so ei.next() cannot run out.
			BaseCompositeIterator ei = e.getCompositeIterator();
			for (BaseCompositeIterator ai = a.getCompositeIterator(); ai.hasNext();) {
				assertSame(kind + " child", ei.next(), ai.next());
			}
		}
	}

	private static String formats(BaseComposite c) {
		StringBuffer sb = new StringBuffer();
		for (PrimitiveIterator it = c.getPrimitiveIterator(); it.hasNext();) {
			Primitive p = (Primitive) it.next();
			// Writes one line per primitive with its class and its paint, stroke and font strings,
			// so the comparison rests on their toString forms.
			sb.append(p.getClass().getName()).append(' ').append(p.getPaint()).append(' ')
				.append(p.getStroke()).append(' ').append(p.getFont()).append('\n');
		}
		return sb.toString();
	}
}
