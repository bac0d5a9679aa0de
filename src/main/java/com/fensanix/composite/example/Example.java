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
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.device.AWTDevice;
import com.fensanix.graphics.device.SVGDevice;
import com.fensanix.graphics.primitive2D.Line2D;
import com.fensanix.graphics.primitive2D.Rect2D;
import com.fensanix.graphics.render.Renderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The library's start: a view holding a group with two composites, a label, a line joining the
 * two, a table with a header and a swim lane pool with two lanes, drawn to example.png and
 * example.svg, saved with its formats to example.txt and built back. View units are 0.1 mm.
 */
public class Example {

	/**
	 * Runs the example.
	 * @param args the output folder (the current folder if none is given)
	 * @throws Exception if drawing, writing or building back fails
	 */
	public static void main(String[] args) throws Exception {
		// The first argument, if given, is the output folder.
		File dir = new File(args.length > 0 ? args[0] : ".");
		// Parent folders are made as well; a folder that already exists is kept as it is.
		dir.mkdirs();
		CompositeFactory factory = CompositeFactory.newInstance();
		CompositeView view = factory.newCompositeView();
		view.setBoundingBox(0, 800, 0, 600); // left, right, top, bottom: 800 by 600 pixels

		// a group (a grey frame) with two boxes, and a line from the one box to the other
		CompositeGroup group = factory.newCompositeGroup(cs(1000, 500));
		group.setBoundingBox(100, 1100, 100, 600);
		group.addPrimitive(rect(1000, 500, 0xFFEEEEEE));
		for (int i = 0; i < 2; i++) {
			Composite box = factory.newComposite(cs(100, 100));
			box.addPrimitive(rect(100, 100, i == 0 ? 0xFF99CCFF : 0xFFFFCC99));
			// Box one spans 100..400 and box two 600..900 across the group, both 150..350 down.
			box.setBoundingBox(100 + i * 500, 400 + i * 500, 150, 350); // in the group's units
			group.addComposite(box);
		}
		view.addComposite(group);
		// In view units, box one ends at 100 + 400 = 500 and box two starts at 100 + 600 = 700.
		// Height 350 is the boxes' middle: 100 + (150 + 350) / 2.
		view.addComposite(factory.newCompositeLine(new Line2D(500, 350, 700, 350)));

		CompositeLabel label = factory.newCompositeLabel(cs(600, 100));
		label.setText("Composite diagram library");
		label.setBoundingBox(100, 700, 0, 80);
		view.addComposite(label);

		// a table of two columns with a header row and two rows
		CompositeTable table = factory.newCompositeTable(cs(2600, 1400), new Object[] { "Name", "Kind" }, new Object[] { "1", "2" });
		// Only the column header row is shown.
		table.setRowHeadersVisible(false);
		table.setColumnHeaderHeight(150);
		table.setBoundingBox(1250, 2050, 100, 550);
		view.addComposite(table);

		// a pool with its label at the bottom, and two lanes stacked in it
		CompositeSwimLanePool pool = factory.newCompositeSwimLanePool(cs(1850, 700));
		pool.setLabelText("Pool");
		pool.setLabelPosition(CompositeSwimLanePool.LABEL_POSITION_BOTTOM);
		pool.setBoundingBox(100, 1950, 750, 1450);
		view.addComposite(pool);
		for (int i = 1; i <= 2; i++) {
			// a lane is at least 20000 by 3000 units unless told otherwise
			CompositeSwimLane lane = factory.newCompositeSwimLane(cs(20000, 3000));
			lane.setMinimumSize(new Size(1000, 200));
			lane.setTitle("Lane " + i);
			pool.addComposite(lane);
			// The lanes fill 0..300 and 300..600 of the pool's 700 and span its full width of
			// 1850. The bottom 100 stays free.
			lane.layout(0, (i - 1) * 300, 1850, i * 300); // left, top, right, bottom
		}

		// draw on an image and into an SVG document
		BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		AWTDevice awt = AWTDevice.getDevice(image.createGraphics());
		awt.initiate();
		view.draw(new Renderer(), awt, null);
		awt.dispose();
		ImageIO.write(image, "png", new File(dir, "example.png"));
		// The same view is drawn a second time, at the same size.
		SVGDevice svg = new SVGDevice(800, 600);
		view.draw(new Renderer(), svg, null);
		PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "example.svg")));
		out.print(svg.getSVG());
		// Closing flushes the writer; without it the file could stay empty.
		out.close();

		// serialize each composite of the view under its tag, then the formats they use
		AttributeFactory attributes = AttributeFactory.newInstance();
		AttributeList list = attributes.newAttributeList();
		List built = new ArrayList();
		// Each top-level composite gets one entry. collect also counts the composites a group
		// holds, so built can outnumber the entries.
		for (BaseCompositeIterator it = view.getCompositeIterator(); it.hasNext();) {
			BaseComposite c = it.next();
			collect(c, built);
			// The tag chosen here picks the builder in the loop below, so both must keep matching.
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
		out = new PrintWriter(new FileWriter(new File(dir, "example.txt")));
		print(list, "", out);
		print(formats, "", out);
		out.close();
		System.out.println("built " + built.size() + " composites: " + built);

		// read the formats back, then build the composites
		FormatIDMap.clear();
		FormatIDMap.readFormats(formats);
		List back = new ArrayList();
		for (Iterator it = list.iterator(); it.hasNext();) {
			Attribute attribute = (Attribute) it.next();
			String tag = attribute.getName(); // the builder of the tag builds the composite
			// The cast on the last pair gives the nested conditional the type Builder. Any tag not
			// listed falls to CompositeBuilder.
			Builder builder = tag.equals(CompositeConstants.COMPOSITELINE) ? new CompositeLineBuilder()
				: tag.equals(CompositeConstants.COMPOSITETABLE) ? new CompositeTableBuilder()
				: tag.equals(CompositeConstants.COMPOSITEGROUP) ? new CompositeGroupBuilder()
				: tag.equals(CompositeConstants.COMPOSITESWIMLANEPOOL) ? new CompositeSwimLanePoolBuilder()
				: tag.equals(CompositeConstants.COMPOSITELABEL) ? (Builder) new CompositeLabelBuilder() : new CompositeBuilder();
			collect((BaseComposite) builder.build((AttributeList) attribute.getValue()), back);
		}
		System.out.println("built back " + back.size() + " composites: " + back);
	}

	/** A coordinate system from 0 to width and 0 to height. */
	private static CoordinateSystem cs(int width, int height) throws Exception {
		return CoordinateSystemUtilities.createCoordinateSystem(0, width, 0, height);
	}

	/** A filled and outlined rectangle from 0, 0 to width, height. */
	private static Rect2D rect(int width, int height, int color) {
		Rect2D rect = new Rect2D(0, 0, width, height);
		rect.setPaint(new PaintFormat(0, color, 0xFFFFFFFF, 0, 0, null, 0, false));
		rect.setStroke(StrokeFormat.DEFAULT_STROKE_FORMAT);
		return rect;
	}

	/** Adds the kind (class name without Default) of a composite and of those a group holds. */
	private static void collect(BaseComposite c, List kinds) {
		// The greedy ".*\." drops the package and then an optional "Default", so a class named
		// a.b.DefaultTable gives "Table".
		kinds.add(c.getClass().getName().replaceFirst(".*\\.(Default)?", ""));
		if (c instanceof CompositeGroup)
			for (BaseCompositeIterator it = ((CompositeGroup) c).getCompositeIterator(); it.hasNext();)
				collect(it.next(), kinds);
	}

	/** Prints an attribute list as indented lines of name = value. */
	private static void print(AttributeCollection list, String indent, PrintWriter out) {
		for (Iterator it = list.iterator(); it.hasNext();) {
			Attribute attribute = (Attribute) it.next();
			boolean nested = attribute.getValue() instanceof AttributeCollection;
			// A nested collection prints only its name; its own attributes follow one tab further
			// in.
			out.println(indent + attribute.getName() + (nested ? "" : " = " + attribute.getValue()));
			if (nested)
				print((AttributeCollection) attribute.getValue(), indent + "\t", out);
		}
	}
}
