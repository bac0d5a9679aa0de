package com.fensanix.generic.persistence;

import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintParser;
import com.fensanix.generic.constraint.ConstraintParserException;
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
 * Reads XML files in the format of the DTDs in StyleConstantsPersistence and
 * GeometryConstantsPersistence into attribute trees:
 * <pre>
 *   &lt;list&gt;                                   the AttributeList returned
 *     &lt;list name="N"&gt; ... &lt;/list&gt;            attribute N (else "list") holding an AttributeList
 *     &lt;set name="N"&gt; ... &lt;/set&gt;              attribute N holding an AttributeSet
 *     &lt;attribute name="N" value="V" type="T"&gt;  attribute N holding V as a T (Boolean,
 *       &lt;constraint&gt;value &gt;= 1&lt;/constraint&gt;  Color, Double, Integer, String by default),
 *     &lt;/attribute&gt;                           with an optional ConstraintParser expression
 * </pre>
 * Comments are skipped.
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
	 * @throws XMLParseException if the file is no well-formed XML of the format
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
		// read closes the stream on every path, so it is not closed here.
		return read(in, file.toString());
	}

	/**
	 * @param name the resource name, relative to the class's package unless it starts with /
	 * @param c the class beside which the resource lies
	 * @return the attributes of the document element's children
	 * @throws ReadException if the resource cannot be found or read
	 * @throws XMLParseException if the resource is no well-formed XML of the format
	 */
	public static AttributeList readXMLFile(String name, Class c) throws ReadException
	{
		// getResourceAsStream signals a missing resource by returning null, not by throwing.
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
			// what serves as the system id, which is used to resolve relative references such as
			// the DTD.
			Element root = db.parse(in, what).getDocumentElement();
			AttributeList list = AttributeFactory.newInstance().newAttributeList();
			fill(list, root);
			return list;
		}
		catch (ParserConfigurationException e) {
			throw new ReadException("cannot set up an XML parser: " + e.getMessage());
		}
		catch (SAXException e) {
			// XMLParseException is a ReadException, so callers that handle ReadException see parse
			// errors too.
			throw new XMLParseException("cannot parse " + what + ": " + e.getMessage());
		}
		catch (IOException e) {
			throw new ReadException("cannot read " + what + ": " + e.getMessage());
		}
		catch (AttributeException e) {
			throw new XMLParseException("wrong attribute in " + what + ": " + e.getMessage());
		}
		catch (ConstraintViolationException e) {
			throw new XMLParseException("wrong attribute in " + what + ": " + e.getMessage());
		}
		finally {
			// This runs after success and after every failure. A failing close is ignored because
			// the outcome is already decided.
			try {
				in.close();
			}
			catch (IOException e) {
				// already read
			}
		}
	}

	/** Adds the attributes that the child elements of an element stand for. */
	private static void fill(AttributeCollection collection, Element element)
		throws AttributeException, ConstraintViolationException, XMLParseException
	{
		AttributeFactory factory = AttributeFactory.newInstance();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element child = (Element)n;
			String tag = child.getTagName();
			// DOM returns an empty string, not null, for an absent attribute. This holds for name,
			// value and type alike.
			String name = child.getAttribute("name");
			if (tag.equals("list") || tag.equals("set")) {
				// An unnamed collection is named after its tag. For example, an unnamed set
				// element becomes attribute "set".
				if (name.length() == 0)
					name = tag;
				// The cast gives both branches of the conditional the common type
				// AttributeCollection.
				AttributeCollection value = tag.equals("list")
					? (AttributeCollection)factory.newAttributeList() : factory.newAttributeSet();
				// Nested elements are filled before the collection is added. Nesting depth is
				// bounded only by the call stack.
				fill(value, child);
				collection.add(factory.newAttribute(name, value));
			}
			else if (tag.equals("attribute")) {
				Object value = toValue(name, child.getAttribute("value"), child.getAttribute("type"));
				collection.add(factory.newAttribute(name, value, constraintOf(child)));
			}
			else
				throw new XMLParseException("unexpected element <" + tag + ">");
		}
	}

	/** The value of an attribute element's text as the type named. */
	private static Object toValue(String name, String text, String type) throws XMLParseException
	{
		try {
			// A missing type means String. Only String text keeps its surrounding white space; the
			// other types are trimmed.
			if (type.length() == 0 || type.equals("String"))
				return text;
			if (type.equals("Integer"))
				return Integer.valueOf(text.trim());
			if (type.equals("Double"))
				return Double.valueOf(text.trim());
			// Only "true" or "false" are accepted after trimming. Other text, such as "yes", falls
			// through to the exception below.
			if (type.equals("Boolean") && (text.trim().equals("true") || text.trim().equals("false")))
				return Boolean.valueOf(text.trim());
			if (type.equals("Color")) {
				String t = text.trim();
				// A leading '#' means hex, otherwise decimal. Parsing as long and casting to int
				// keeps the low 32 bits, so eight hex digits such as #FF336699 fit even though
				// they exceed Integer.MAX_VALUE.
				return new Color(t.startsWith("#") ? (int)Long.parseLong(t.substring(1), 16) : (int)Long.parseLong(t));
			}
		}
		catch (NumberFormatException e) {
			// reported below
		}
		// This is reached for unknown types, such as "Float", and for unparsable text, such as
		// Integer "1.5".
		throw new XMLParseException("value \"" + text + "\" of attribute \"" + name + "\" is no " + type);
	}

	/** The constraint of the &lt;constraint&gt; child of an attribute element, or null. */
	private static Constraint constraintOf(Element attribute) throws XMLParseException
	{
		// Only the first constraint child counts; any later ones are ignored.
		for (Node n = attribute.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element)n).getTagName().equals("constraint")) {
				try {
					return new ConstraintParser().parse(n.getTextContent().trim());
				}
				catch (ConstraintParserException e) {
					throw new XMLParseException(e.getMessage());
				}
			}
		}
		return null;
	}
}
