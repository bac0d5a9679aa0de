package com.fensanix.generic.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;

import org.junit.Test;

/**
 * XMLIOUtilities turns a file into the tree the builders read through BuilderUtilities.
 */
public class XMLIOUtilitiesTest
{
	private static final String XML =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<!DOCTYPE Styles [ <!ENTITY red \"-65536\"> ]>\n"
		+ "<Styles>\n"
		+ "  <!-- a comment is no attribute -->\n"
		+ "  <StyleItem>\n"
		+ "    <Name> Box </Name>\n"
		+ "    <Type>Rectangle</Type>\n"
		+ "    <Attributes>\n"
		+ "      <Fill><Color>&red;</Color></Fill>\n"
		+ "      <Border><Width>2</Width></Border>\n"
		+ "    </Attributes>\n"
		+ "  </StyleItem>\n"
		+ "  <StyleItem><Name>Empty</Name><Type>Label</Type><Attributes/></StyleItem>\n"
		+ "  <StyleDescriptor><Name>D</Name></StyleDescriptor>\n"
		+ "</Styles>\n";

	private static File write(String text) throws Exception
	{
		File f = File.createTempFile("xmlio", ".xml");
		f.deleteOnExit();
		Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
		w.write(text);
		w.close();
		return f;
	}

	@Test
	public void readsElementsAsAttributeTree() throws Exception
	{
		AttributeList root = XMLIOUtilities.readXMLFile(write(XML));
		assertEquals(3, root.size());
		Iterator items = root.get("StyleItem");
		AttributeList box = (AttributeList)((Attribute)items.next()).getValue();
		AttributeList empty = (AttributeList)((Attribute)items.next()).getValue();
		assertFalse(items.hasNext());
		assertTrue(root.get("StyleDescriptor").hasNext());

		assertEquals("Box", BuilderUtilities.getAttributeValue(box, "Name", String.class));
		AttributeSet attributes = (AttributeSet)BuilderUtilities.getAttributeValue(box, "Attributes", AttributeSet.class);
		AttributeSet fill = (AttributeSet)attributes.get("Fill").getValue();
		assertEquals("-65536", fill.get("Color").getValue());
		Iterator width = attributes.find("Border:Width");
		assertEquals("2", ((Attribute)width.next()).getValue());
		assertFalse(width.hasNext());

		AttributeSet none = (AttributeSet)BuilderUtilities.getAttributeValueMayBeNull(empty, "Attributes", AttributeSet.class);
		assertEquals(0, none.size());
		assertEquals(null, BuilderUtilities.getAttributeValueMayBeNull(empty, "Missing", String.class));
		try {
			BuilderUtilities.getAttributeValue(empty, "Missing", String.class);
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
	public void refusesMalformedXml() throws Exception
	{
		try {
			XMLIOUtilities.readXMLFile(write("<Styles><StyleItem></Styles>"));
			fail("malformed XML must raise XMLParseException");
		}
		catch (XMLParseException expected) {
		}
		try {
			XMLIOUtilities.readXMLFile("no-such-file.xml", XMLIOUtilitiesTest.class);
			fail("a missing resource must raise ReadException");
		}
		catch (ReadException expected) {
		}
	}
}
