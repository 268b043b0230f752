/*
 * Builds a tree in which addSubElement creates each child and files it under its name. XmlPacker
 * writes children group by group, in the order names were first added. Attributes sit in an
 * unordered map and can only be added from this package, which XmlParser does. The value starts as
 * an empty string rather than null.
 */
package com.iflytek.util.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An XML element: its name, its text, its attributes and its child elements grouped by name in
 * the order their names first appear.
 */
public class XmlElement
{
	private final String mName;
	private String mValue = "";
	private final Map<String, XmlAttribute> mAttributes = new HashMap<String, XmlAttribute>();
	private final LinkedHashMap<String, List<XmlElement>> mSubElements = new LinkedHashMap<String, List<XmlElement>>();

	public XmlElement(String name)
	{
		mName = name;
	}

	public String getName()
	{
		return mName;
	}

	public String getValue()
	{
		return mValue;
	}

	public void setValue(String value)
	{
		mValue = value;
	}

	public XmlAttribute getAttribute(String name)
	{
		return mAttributes.get(name);
	}

	void addAttribute(String name, String value)
	{
		mAttributes.put(name, new XmlAttribute(value));
	}

	public XmlElement addSubElement(String name)
	{
		XmlElement element = new XmlElement(name);
		List<XmlElement> list = mSubElements.get(name);
		if (list == null)
		{
			list = new ArrayList<XmlElement>();
			// Example: adding children a, b, a gives groups a → [a1, a2] and b → [b1], so packing
			// writes a1, a2, b1 rather than the order they were added.
			mSubElements.put(name, list);
		}
		list.add(element);
		return element;
	}

	/** The children of that name, or null when there is none. */
	public List<XmlElement> getSubElement(String name)
	{
		return mSubElements.get(name);
	}

	public LinkedHashMap<String, List<XmlElement>> getSubElements()
	{
		return mSubElements;
	}
}
