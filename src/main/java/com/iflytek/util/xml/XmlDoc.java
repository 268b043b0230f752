/*
 * Holds the root element. addRoot replaces any previous root with a new empty element.
 */
package com.iflytek.util.xml;

/** An XML document: one root element, or none. */
public class XmlDoc
{
	private XmlElement mRoot;

	public XmlElement addRoot(String name)
	{
		mRoot = new XmlElement(name);
		return mRoot;
	}

	public XmlElement getRoot()
	{
		return mRoot;
	}
}
