/*
 * Writes the declaration, then each element recursively: open tag, escaped text, children grouped
 * by name, close tag. Attributes are not written, and empty elements still get a full open and
 * close pair.
 */
package com.iflytek.util.xml;

import java.util.List;

/** Writes an XmlDoc as an XML string. */
public class XmlPacker
{
	public static String pack(XmlDoc doc)
	{
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		if (doc.getRoot() != null)
		{
			pack(doc.getRoot(), out);
		}
		return out.toString();
	}

	private static void pack(XmlElement element, StringBuilder out)
	{
		out.append('<').append(element.getName()).append('>');
		if (element.getValue() != null)
		{
			out.append(escape(element.getValue()));
		}
		for (List<XmlElement> children : element.getSubElements().values())
		{
			for (XmlElement child : children)
			{
				pack(child, out);
			}
		}
		out.append("</").append(element.getName()).append('>');
	}

	private static String escape(String text)
	{
		// The ampersand goes first, so the ampersands added for < and > are not escaped a second
		// time.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
