/*
 * Holds one attribute value, fixed when XmlParser creates it.
 */
package com.iflytek.util.xml;

/** An attribute of an XmlElement. */
public class XmlAttribute
{
	private final String mValue;

	public XmlAttribute(String value)
	{
		mValue = value;
	}

	public String getValue()
	{
		return mValue;
	}
}
