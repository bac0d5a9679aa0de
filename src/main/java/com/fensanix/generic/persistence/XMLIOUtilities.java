package com.fensanix.generic.persistence;

import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.constraint.ConstraintViolationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads XML files into attribute trees. The document element stands for the list returned:
 * each child element becomes an attribute named by its tag, holding an AttributeList of its
 * own child elements if it has any, else its trimmed text.
 */
public final class XMLIOUtilities
{
	private XMLIOUtilities()
	{
	}

	/**
	 * @param file the XML file
	 * @return the attributes of the document element's children
	 * @throws ReadException if the file cannot be read
	 * @throws XMLParseException if the file is no well-formed XML
	 */
	public static AttributeList readXMLFile(File file) throws ReadException
	{
		InputStream in;
		try {
			in = new FileInputStream(file);
		}
		catch (IOException e) {
			throw new ReadException("cannot read " + file + ": " + e.getMessage());
		}
		return read(in, file.toString());
	}

	/**
	 * @param name the resource name, relative to the class's package unless it starts with /
	 * @param c the class beside which the resource lies
	 * @return the attributes of the document element's children
	 * @throws ReadException if the resource cannot be found or read
	 * @throws XMLParseException if the resource is no well-formed XML
	 */
	public static AttributeList readXMLFile(String name, Class c) throws ReadException
	{
		InputStream in = c.getResourceAsStream(name);
		if (in == null)
			throw new ReadException("resource " + name + " not found beside " + c.getName());
		return read(in, name);
	}

	private static AttributeList read(InputStream in, String what) throws ReadException
	{
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setIgnoringComments(true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// errors are raised as exceptions, not printed
			db.setErrorHandler(new DefaultHandler());
			Element root = db.parse(in, what).getDocumentElement();
			return toList(root);
		}
		catch (ParserConfigurationException e) {
			throw new ReadException("cannot set up an XML parser: " + e.getMessage());
		}
		catch (SAXException e) {
			throw new XMLParseException("cannot parse " + what + ": " + e.getMessage());
		}
		catch (IOException e) {
			throw new ReadException("cannot read " + what + ": " + e.getMessage());
		}
		catch (AttributeException e) {
			throw new XMLParseException("cannot take " + what + ": " + e.getMessage());
		}
		catch (ConstraintViolationException e) {
			throw new XMLParseException("cannot take " + what + ": " + e.getMessage());
		}
		finally {
			try {
				in.close();
			}
			catch (IOException e) {
				// already read
			}
		}
	}

	/** The attributes of an element's child elements. */
	private static AttributeList toList(Element element) throws AttributeException, ConstraintViolationException
	{
		AttributeFactory factory = AttributeFactory.newInstance();
		AttributeList list = factory.newAttributeList();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element child = (Element)n;
				Object value = hasChildElements(child) ? (Object)toList(child) : child.getTextContent().trim();
				list.add(factory.newAttribute(child.getTagName(), value));
			}
		}
		return list;
	}

	private static boolean hasChildElements(Element element)
	{
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element)
				return true;
		}
		return false;
	}
}
