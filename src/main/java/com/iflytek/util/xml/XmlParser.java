/*
 * Parses with the platform DOM parser, then copies the tree into XmlElements. Attributes are
 * copied, child elements are grouped by name, and text and CDATA are joined and trimmed into the
 * value; comments and processing instructions are dropped. Any parse error yields an empty
 * document instead of an exception.
 */
package com.iflytek.util.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/** Reads an XML string into an XmlDoc. */
public class XmlParser
{
	/**
	 * Never returns null: empty or malformed text gives a document without a root. A trailing NUL
	 * (as C strings end) is ignored.
	 */
	public static XmlDoc parse(String xml)
	{
		XmlDoc doc = new XmlDoc();
		if (xml == null)
		{
			return doc;
		}
		int end = xml.indexOf('\0');
		// Example: "<a/>\0rest" becomes "<a/>" before parsing.
		xml = (end < 0 ? xml : xml.substring(0, end)).trim();
		if (xml.length() == 0)
		{
			return doc;
		}
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
			copy(root, doc.addRoot(root.getTagName()));
		}
		catch (Exception e)
		{
			// Returns a fresh document because doc may already hold a partly copied root.
			return new XmlDoc();
		}
		return doc;
	}

	private static void copy(Element from, XmlElement to)
	{
		NamedNodeMap attributes = from.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			to.addAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		StringBuilder text = new StringBuilder();
		NodeList children = from.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				copy((Element) child, to.addSubElement(child.getNodeName()));
			}
			else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				text.append(child.getNodeValue());
			}
		}
		// Text around child elements is concatenated: "<a>x<b/>y</a>" gives a the value "xy".
		to.setValue(text.toString().trim());
	}
}
