/*
 * Registers one format of each kind (paint, stroke, font and marker) with the static FormatIDMap
 * and writes them all to an attribute list. It then clears the map and reads the list back,
 * expecting each earlier id to give an equal format with the same canonical description. Because
 * the map is static, it is cleared after every test.
 */
package com.fensanix.composite.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.Format;
import com.fensanix.graphics.FormatPool;
import com.fensanix.graphics.MarkerFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.StrokeFormat;

import org.junit.After;
import org.junit.Test;

/**
 * Formats written by FormatIDMap.addFormats are read back by readFormats as equal formats.
 */
public class FormatIDMapTest {

	@After
	public void clear() {
		// FormatIDMap is static, so clearing it keeps ids from this test out of the next one.
		FormatIDMap.clear();
	}

	@Test
	public void formatsSurviveAddAndReadFormats() throws Exception {
		PaintFormat paint = FormatPool.parsePaintFormat(
			PaintFormat.getCanonicalDescription(1, 0x80FF0000, 0xFF00FF00, 2, 3, 40, true));
		StrokeFormat stroke = new StrokeFormat(5, 3, 0xFF123456, new float[] { 6f, 2.5f });
		FontFormat font = FormatPool.parseFontFormat(
			FontFormat.getCanonicalDescription(14, 700, "Serif", 0xFF333333, true, false, true));
		MarkerFormat marker = new MarkerFormat(11, 3, StrokeFormat.DEFAULT_STROKE_FORMAT,
			PaintFormat.DEFAULT_PAINT_FORMAT_BLACK);
		Format[] formats = { paint, stroke, font, marker };
		String[] ids = new String[formats.length];
		for (int i = 0; i < formats.length; i++) {
			// getId registers the format, and addFormats later writes every format registered this
			// way; the ids are kept to look the formats up after reading.
			ids[i] = FormatIDMap.getId(formats[i]);
		}

		AttributeList list = AttributeFactory.newInstance().newAttributeList();
		FormatIDMap.addFormats(list);
		// There is one attribute per registered format, so four distinct formats give four
		// entries.
		assertEquals(formats.length, list.size());

		// Clearing first means the lookups below can only succeed through what readFormats takes
		// from the list.
		FormatIDMap.clear();
		FormatIDMap.readFormats(list);
		for (int i = 0; i < formats.length; i++) {
			Format read = FormatIDMap.getFormat(ids[i]);
			assertNotNull(ids[i], read);
			assertEquals(formats[i], read);
			assertEquals(formats[i].getCanonicalDescription(), read.getCanonicalDescription());
		}
	}
}
