/*
 * Turns a recognizer result's XML string into a parsed tree and pulls element text out of it for
 * subclasses. The navigation helpers are meant to be chained: filterXmlDoc, then getRootElement,
 * getResultElements and getObjElements. Each returns null when handed null, so a missing result
 * flows through as null instead of throwing. The filter methods walk result and action children
 * and gather values into fresh lists, returning an empty list rather than null when nothing
 * matches. No state is kept between calls.
 */
package com.miui.voicerecognizer.xunfei;

import com.iflytek.business.speech.RecognizerResult;
import com.iflytek.util.xml.XmlDoc;
import com.iflytek.util.xml.XmlElement;
import com.iflytek.util.xml.XmlParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class RecognizeFilter {

	protected XmlDoc filterXmlDoc(RecognizerResult recoResult){
		XmlDoc xmlDocument = null;
		if(recoResult != null){
			String pszXmlDoc = recoResult.mXmlDoc;
			xmlDocument = XmlParser.parse(pszXmlDoc);
		}
		return xmlDocument;
	}
	
	protected XmlElement getRootElement(XmlDoc xmlDocument){
		XmlElement rootElement = null;
		if(xmlDocument != null){
			rootElement = xmlDocument.getRoot();
		}
		return rootElement;
	}
	
	/**
	 * Only the first result element is used, so object children of any later result are ignored;
	 * null comes back when there are no results or no object children.
	 */
	protected List<XmlElement> getObjElements(List<XmlElement> resultElements){
		List<XmlElement> objectElements = null;
		if(resultElements != null && resultElements.size() > 0){
			Iterator<XmlElement> iterator = resultElements.iterator();
			if (iterator.hasNext()) {
				objectElements = iterator.next().getSubElement("object");
			}
		}
		return objectElements;
	}
	
	protected List<XmlElement> getResultElements(XmlElement rootElement){
		List<XmlElement> resultElements = null;
		if(rootElement != null){
			resultElements = rootElement.getSubElement("result");
		}
		return resultElements;
	}
	
	/**
	 * first way to get Rawtext element results
	 */
	protected List<String>  filterRawTextResult(XmlElement rootElement) {
		// Reads rawtext children directly under the root rather than under a result element, in
		// document order.
		List<String> strArrayList = new ArrayList<String>();
		
		if (rootElement != null) {
			List<XmlElement> rawtextElements = rootElement
					.getSubElement("rawtext");
			if (rawtextElements != null && rawtextElements.size() > 0) {
				for (XmlElement rawtextElement : rawtextElements) {					
					if (rawtextElement.getName().equals("rawtext")) {
						strArrayList.add(rawtextElement.getValue());
					}
				}
			}

		}
		return strArrayList;
	}

	/**
	 * filter tip results
	 */
	@SuppressWarnings("unchecked")
	protected List<String> filterTipResult(List<XmlElement> resultElements)
	{
		// Gathers every tip value from every action of every result, in document order; for two
		// results each holding one action with one tip, the list has two entries, the first
		// result's tip coming first.
		List<String> tipArrrayList = new ArrayList<String>();
		
		if (resultElements != null && resultElements.size()>0){			
			for (XmlElement resultElement: resultElements) {
				List<XmlElement> actionElements = resultElement.getSubElement("action");
				if ( actionElements != null && actionElements.size() > 0 )
				{
					for ( XmlElement actionElement : actionElements )
					{
						List<XmlElement> tipElements = actionElement.getSubElement("tip");
						tipArrrayList.addAll(filterSubElements(tipElements));
					}
				}
			}
		}
		return tipArrrayList;
	}
	/**
	 * filter operation results
	 */
	@SuppressWarnings("unchecked")
	protected List<String> filterOperationResult(List<XmlElement> resultElements)
	{
		// Same walk as the tip filter but over operation children, so the first entry comes from
		// the earliest action that has one.
		List<String> operationArrayList = new ArrayList<String>();
		
		if (resultElements != null && resultElements.size()>0){			
			for (XmlElement resultElement: resultElements) {
				List<XmlElement> actionElements = resultElement.getSubElement("action");
				if ( actionElements != null && actionElements.size() > 0 )
				{
					for ( XmlElement actionElement : actionElements )
					{
						List<XmlElement> operationElements = actionElement.getSubElement("operation");
						operationArrayList.addAll(filterSubElements(operationElements));
					}
				}
				
			}
		}
		return operationArrayList;
	}
	
	
	
	/**
	 * filter channel results
	 */
	@SuppressWarnings("unchecked")
	protected List<String> filterChannelResult(List<XmlElement> resultElements)
	{
		List<String> channelArrayList = new ArrayList<String>();
		
		if (resultElements != null && resultElements.size()>0){			
			for (XmlElement resultElement: resultElements) {
				List<XmlElement> actionElements = resultElement.getSubElement("action");
				if ( actionElements != null && actionElements.size() > 0 )
				{
					for ( XmlElement actionElement : actionElements )
					{
						List<XmlElement> channelElements = actionElement.getSubElement("channel");
						// Channel values are read inline rather than through filterSubElements,
						// with the same null and empty handling.
						if ( channelElements != null && channelElements.size() > 0 )
						{
							for ( XmlElement channelElement : channelElements )
							{
								channelArrayList.add(channelElement.getValue());
							}
						}
					}
				}
				
			}
		}
		return channelArrayList;
	}
	
	
	/**
	 * filter results in the format of <atomic_element>value</atomic_element>
	 */
	protected List<String> filterSubElements(List<XmlElement> subElements){
		// Returns an ArrayList in every case, empty for null or empty input, which callers rely on
		// when they cast the result to ArrayList.
		List<String> subArrayList = new ArrayList<String>();
		if(subElements != null && subElements.size() > 0){
			for(XmlElement subElement : subElements)
				subArrayList.add(subElement.getValue());  
		}
		return subArrayList;
	}
	
}
