/*
 * Reads XML written to temporary files through XMLIOUtilities.readXMLFile into an AttributeList
 * tree, then reads values back through BuilderUtilities and AttributeSet lookups. Nested list
 * elements become attributes whose values are AttributeLists. Set elements become AttributeSet
 * values. Attribute elements carry a value parsed from their type, plus any constraint given as a
 * child element. A second test expects XMLParseException for malformed or invalid content and
 * ReadException for a missing resource.
 */
package com.fensanix.generic.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.constraint.ConstraintViolationException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;

import org.junit.Test;

/**
 * XMLIOUtilities reads the list/set/attribute format of the persistence DTDs into the tree that
 * the builders read through BuilderUtilities.
 */
public class XMLIOUtilitiesTest
{
	/**
	 * The internal DTD entity "red" is expanded inside an attribute value. The comment node yields
	 * no attribute. Attributes without a type, such as Name, are read back as String.
	 */
	private static final String XML =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<!DOCTYPE list [ <!ENTITY red \"#FFFF0000\"> ]>\n"
		+ "<list>\n"
		+ "  <!-- a comment is no attribute -->\n"
		+ "  <list name=\"StyleItem\">\n"
		+ "    <attribute name=\"Name\" value=\"Box\"/>\n"
		+ "    <attribute name=\"Type\" value=\"Rectangle\" type=\"String\"/>\n"
		+ "    <set name=\"Attributes\">\n"
		+ "      <set name=\"Fill\"><attribute name=\"foreground\" value=\"&red;\" type=\"Color\"/></set>\n"
		+ "      <set name=\"Border\">\n"
		+ "        <attribute name=\"weight\" value=\"2\" type=\"Integer\"><constraint>value >= 1</constraint></attribute>\n"
		+ "        <attribute name=\"transparent\" value=\"false\" type=\"Boolean\"/>\n"
		+ "        <attribute name=\"scale\" value=\"0.5\" type=\"Double\"/>\n"
		+ "      </set>\n"
		+ "    </set>\n"
		+ "  </list>\n"
		+ "  <list name=\"StyleItem\"><attribute name=\"Name\" value=\"Empty\"/><set name=\"Attributes\"/></list>\n"
		+ "  <list name=\"StyleDescriptor\"><attribute name=\"Name\" value=\"D\"/></list>\n"
		+ "</list>\n";

	private static File write(String text) throws Exception
	{
		// deleteOnExit removes the file when the JVM exits. The text is written as UTF-8 to agree
		// with the XML declaration.
		File f = File.createTempFile("xmlio", ".xml");
		f.deleteOnExit();
		Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
		w.write(text);
		// Closing flushes the writer, so the whole text is on disk before it is read.
		w.close();
		return f;
	}

	@Test
	public void readsListsSetsAndTypedAttributes() throws Exception
	{
		AttributeList root = XMLIOUtilities.readXMLFile(write(XML));
		// Two StyleItem lists and one StyleDescriptor list; the comment does not count.
		assertEquals(3, root.size());
		// get(name) iterates over every attribute of that name in document order. Each value is
		// the nested AttributeList, so the first is "Box" and the second "Empty".
		Iterator items = root.get("StyleItem");
		AttributeList box = (AttributeList)((Attribute)items.next()).getValue();
		AttributeList empty = (AttributeList)((Attribute)items.next()).getValue();
		assertFalse(items.hasNext());
		assertTrue(root.get("StyleDescriptor").hasNext());

		assertEquals("Box", BuilderUtilities.getAttributeValue(box, "Name", String.class));
		assertEquals("Rectangle", BuilderUtilities.getAttributeValue(box, "Type", String.class));
		AttributeSet attributes = (AttributeSet)BuilderUtilities.getAttributeValue(box, "Attributes", AttributeSet.class);
		AttributeSet fill = (AttributeSet)attributes.get("Fill").getValue();
		// "&red;" expanded to #FFFF0000, which the Color type turns into an opaque red.
		assertEquals(new Color(0xFFFF0000), fill.get("foreground").getValue());

		// find takes a colon-separated path, set name then attribute name, and here yields exactly
		// one match.
		Iterator found = attributes.find("Border:weight");
		Attribute weight = (Attribute)found.next();
		assertFalse(found.hasNext());
		assertEquals(new Integer(2), weight.getValue());
		try {
			// The constraint read from the file stays on the attribute, so setValue checks it: 0
			// fails "value >= 1".
			weight.setValue(new Integer(0));
			fail("the constraint read from the file must refuse 0");
		}
		catch (ConstraintViolationException expected) {
		}
		AttributeSet border = (AttributeSet)attributes.get("Border").getValue();
		assertEquals(Boolean.FALSE, border.get("transparent").getValue());
		assertEquals(new Double(0.5), border.get("scale").getValue());

		// An empty set element still yields an AttributeSet, of size 0.
		AttributeSet none = (AttributeSet)BuilderUtilities.getAttributeValueMayBeNull(empty, "Attributes", AttributeSet.class);
		assertEquals(0, none.size());
		// The MayBeNull form returns null for an absent name. The plain form throws
		// BuildException, both for an absent name and for a value of another type.
		assertNull(BuilderUtilities.getAttributeValueMayBeNull(empty, "Type", String.class));
		try {
			BuilderUtilities.getAttributeValue(empty, "Type", String.class);
			fail("a missing mandatory attribute must raise BuildException");
		}
		catch (BuildException expected) {
		}
		try {
			BuilderUtilities.getAttributeValue(box, "Type", Integer.class);
			fail("\"Rectangle\" is no Integer");
		}
		catch (BuildException expected) {
		}
	}

	@Test
	public void refusesBrokenFiles() throws Exception
	{
		// An unclosed root, an initial value breaking its constraint, non-numeric text for
		// Integer, and a name repeated within one set.
		String[] broken = {
			"<list><list name=\"StyleItem\"></list>",
			"<list><attribute name=\"weight\" value=\"0\" type=\"Integer\"><constraint>value >= 1</constraint></attribute></list>",
			"<list><attribute name=\"weight\" value=\"two\" type=\"Integer\"/></list>",
			"<list><set name=\"S\"><attribute name=\"a\" value=\"1\"/><attribute name=\"a\" value=\"2\"/></set></list>",
		};
		for (int i = 0; i < broken.length; i++) {
			try {
				XMLIOUtilities.readXMLFile(write(broken[i]));
				fail("read " + broken[i]);
			}
			catch (XMLParseException expected) {
			}
		}
		try {
			// This overload resolves the name as a resource relative to the given class.
			XMLIOUtilities.readXMLFile("no-such-file.xml", XMLIOUtilitiesTest.class);
			fail("a missing resource must raise ReadException");
		}
		catch (ReadException expected) {
		}
	}
}
