package com.fensanix.composite.example;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeIterator;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLabel;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeSwimLane;
import com.fensanix.composite.CompositeSwimLanePool;
import com.fensanix.composite.CompositeTable;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.persistence.CompositeBuilder;
import com.fensanix.composite.persistence.CompositeConstants;
import com.fensanix.composite.persistence.CompositeGroupBuilder;
import com.fensanix.composite.persistence.CompositeLabelBuilder;
import com.fensanix.composite.persistence.CompositeLineBuilder;
import com.fensanix.composite.persistence.CompositeLineSerializer;
import com.fensanix.composite.persistence.CompositeSwimLanePoolBuilder;
import com.fensanix.composite.persistence.CompositeTableBuilder;
import com.fensanix.composite.persistence.CompositeTableSerializer;
import com.fensanix.composite.persistence.FormatIDMap;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.persistence.Builder;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.device.AWTDevice;
import com.fensanix.graphics.device.SVGDevice;
import com.fensanix.graphics.primitive2D.Rect2D;
import com.fensanix.graphics.render.Renderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * The library's start: builds a view holding a group with two composites, a label, a line
 * joining the two composites, a table with a header and a swim lane pool with two lanes; draws
 * it to example.png and example.svg; saves its composites (with their formats) as attribute
 * lists to example.txt and builds them back.
 */
public class Example {

	private static final int WIDTH = 800, HEIGHT = 600;

	/**
	 * Runs the example.
	 * @param args the output folder (the current folder if none is given)
	 * @throws Exception if drawing, writing or rebuilding fails
	 */
	public static void main(String[] args) throws Exception {
		File dir = new File(args.length > 0 ? args[0] : ".");
		dir.mkdirs();
		CompositeFactory factory = CompositeFactory.newInstance();
		CompositeView view = factory.newCompositeView();
		view.setBoundingBox(0, WIDTH, 0, HEIGHT);

		// a group with two boxes, and a line joining them
		CompositeGroup group = factory.newCompositeGroup(cs(1000, 500));
		group.setBoundingBox(100, 1100, 100, 600);
		Rect2D frame = new Rect2D(0, 0, 1000, 500);
		frame.setPaint(new PaintFormat(0, 0xFFEEEEEE, 0xFFFFFFFF, 0, 0, null, 0, false));
		frame.setStroke(StrokeFormat.DEFAULT_STROKE_FORMAT);
		group.addPrimitive(frame);
		Composite a = box(factory, 0xFF99CCFF);
		a.setBoundingBox(100, 400, 150, 350);
		Composite b = box(factory, 0xFFFFCC99);
		b.setBoundingBox(600, 900, 150, 350);
		group.addComposite(a);
		group.addComposite(b);
		view.addComposite(group);
		CompositeLine line = factory.newCompositeLine();
		line.setCoordinates(new Coordinate[] { new Coordinate(500, 350), new Coordinate(700, 350) });
		line.setStroke(new StrokeFormat(0, 2, 0xFF000000, null));
		view.addComposite(line);

		CompositeLabel label = factory.newCompositeLabel(cs(600, 100));
		label.setText("Composite diagram library");
		label.setBoundingBox(100, 700, 0, 80);
		view.addComposite(label);

		CompositeTable table = factory.newCompositeTable(cs(2600, 1400), new Object[] { "Name", "Kind" }, new Object[] { "1", "2" });
		table.setRowHeadersVisible(false);
		table.setColumnHeaderHeight(150);
		table.setBoundingBox(1250, 2050, 100, 550);
		view.addComposite(table);

		CompositeSwimLanePool pool = factory.newCompositeSwimLanePool(cs(1850, 700));
		pool.setLabelText("Pool");
		pool.setLabelPosition(CompositeSwimLanePool.LABEL_POSITION_BOTTOM);
		pool.setBoundingBox(100, 1950, 750, 1450);
		view.addComposite(pool);
		for (int i = 1; i <= 2; i++) {
			// lanes are 20000 by 3000 units at least by default; these are smaller
			CompositeSwimLane lane = factory.newCompositeSwimLane(cs(20000, 3000));
			lane.setMinimumSize(new Size(1000, 200));
			lane.setLaneWeight(300);
			lane.setBoundingBox(0, 1850, (i - 1) * 300, i * 300);
			lane.setTitle("Lane " + i);
			pool.addComposite(lane);
		}
		pool.reIndexSwimLanes();
		pool.layoutSwimLanes();

		// draw to a PNG and an SVG
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, WIDTH, HEIGHT);
		AWTDevice awt = AWTDevice.getDevice(g);
		awt.initiate();
		view.draw(new Renderer(), awt, null);
		awt.dispose();
		ImageIO.write(image, "png", new File(dir, "example.png"));
		SVGDevice svg = new SVGDevice(WIDTH, HEIGHT);
		view.draw(new Renderer(), svg, null);
		write(new File(dir, "example.svg"), svg.getSVG());

		// serialize the composites and their formats, and build them back
		AttributeFactory attributes = AttributeFactory.newInstance();
		AttributeList list = attributes.newAttributeList();
		FormatIDMap.clear();
		for (BaseCompositeIterator it = view.getCompositeIterator(); it.hasNext();) {
			BaseComposite c = it.next();
			if (c instanceof CompositeLine)
				list.add(attributes.newAttribute(CompositeConstants.COMPOSITELINE, new CompositeLineSerializer((CompositeLine) c).serialize()));
			else if (c instanceof CompositeTable)
				list.add(attributes.newAttribute(CompositeConstants.COMPOSITETABLE, new CompositeTableSerializer((CompositeTable) c).serialize()));
			else if (c instanceof CompositeGroup)
				list.add(attributes.newAttribute(CompositeConstants.getCompositeGroupTag((CompositeGroup) c), CompositeConstants.getSerializer((CompositeGroup) c).serialize()));
			else
				list.add(attributes.newAttribute(c instanceof CompositeLabel ? CompositeConstants.COMPOSITELABEL : CompositeConstants.COMPOSITE, CompositeConstants.getSerializer((Composite) c).serialize()));
		}
		AttributeList formats = attributes.newAttributeList();
		FormatIDMap.addFormats(formats);
		StringBuffer text = new StringBuffer();
		print(list, "", text);
		print(formats, "", text);
		write(new File(dir, "example.txt"), text.toString());

		FormatIDMap.clear();
		FormatIDMap.readFormats(formats);
		Map kinds = new TreeMap();
		int count = 0;
		for (Iterator it = list.iterator(); it.hasNext();) {
			Attribute attribute = (Attribute) it.next();
			BaseComposite c = (BaseComposite) builder(attribute.getName()).build((AttributeList) attribute.getValue());
			count += count(c, kinds);
		}
		System.out.println("built back " + count + " composites: " + kinds);
	}

	/** A coordinate system of the given range, starting at 0. */
	private static CoordinateSystem cs(int width, int height) throws Exception {
		return CoordinateSystemUtilities.createCoordinateSystem(0, width, 0, height);
	}

	/** A composite showing a filled rectangle. */
	private static Composite box(CompositeFactory factory, int color) throws Exception {
		Composite c = factory.newComposite(cs(100, 100));
		Rect2D rect = new Rect2D(0, 0, 100, 100);
		rect.setPaint(new PaintFormat(0, color, 0xFFFFFFFF, 0, 0, null, 0, false));
		rect.setStroke(StrokeFormat.DEFAULT_STROKE_FORMAT);
		c.addPrimitive(rect);
		return c;
	}

	/** The builder of a tag written above. */
	private static Builder builder(String tag) {
		if (tag.equals(CompositeConstants.COMPOSITELINE))
			return new CompositeLineBuilder();
		if (tag.equals(CompositeConstants.COMPOSITETABLE))
			return new CompositeTableBuilder();
		if (tag.equals(CompositeConstants.COMPOSITEGROUP))
			return new CompositeGroupBuilder();
		if (tag.equals(CompositeConstants.COMPOSITESWIMLANEPOOL))
			return new CompositeSwimLanePoolBuilder();
		if (tag.equals(CompositeConstants.COMPOSITELABEL))
			return new CompositeLabelBuilder();
		return new CompositeBuilder();
	}

	/** Counts a composite and those it holds, by kind (interface name). */
	private static int count(BaseComposite c, Map kinds) {
		Class[] types = { CompositeSwimLanePool.class, CompositeSwimLane.class, CompositeTable.class, CompositeLabel.class,
			CompositeLine.class, CompositeGroup.class, Composite.class };
		int t = 0;
		while (!types[t].isInstance(c))
			t++;
		String kind = types[t].getName().substring(types[t].getName().lastIndexOf('.') + 1);
		Integer n = (Integer) kinds.get(kind);
		kinds.put(kind, new Integer(n == null ? 1 : n.intValue() + 1));
		int count = 1;
		if (c instanceof CompositeGroup)
			for (BaseCompositeIterator it = ((CompositeGroup) c).getCompositeIterator(); it.hasNext();)
				count += count(it.next(), kinds);
		return count;
	}

	/** Writes an attribute list as indented lines of name = value. */
	private static void print(AttributeCollection list, String indent, StringBuffer text) {
		for (Iterator it = list.iterator(); it.hasNext();) {
			Attribute attribute = (Attribute) it.next();
			if (attribute.getValue() instanceof AttributeCollection) {
				text.append(indent).append(attribute.getName()).append('\n');
				print((AttributeCollection) attribute.getValue(), indent + "\t", text);
			} else {
				text.append(indent).append(attribute.getName()).append(" = ").append(attribute.getValue()).append('\n');
			}
		}
	}

	/** Writes a text file. */
	private static void write(File file, String text) throws Exception {
		Writer out = new FileWriter(file);
		out.write(text);
		out.close();
	}
}
