package com.miui.voicerecognizer.xunfei;

import com.iflytek.business.speech.RecognizerResult;
import com.iflytek.util.xml.XmlDoc;
import com.iflytek.util.xml.XmlElement;
import com.iflytek.util.xml.XmlParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers for walking the recognizer's XML result: root, then result elements, then object
 * elements. Each step returns null when its input is null, so a missing result yields nulls down
 * the chain.
 */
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
	 * Only the first result element is used. Its "object" children are returned, or null when
	 * there are no results.
	 */
	protected List<XmlElement> getObjElements(List<XmlElement> resultElements){
		List<XmlElement> objectElements = null;
		if(resultElements != null && resultElements.size() > 0){
			Iterator<XmlElement> resultElement1 = resultElements.iterator();
			if (resultElement1.hasNext()) {
				objectElements = resultElement1.next().getSubElement("object");
			}
		}
		return objectElements;
	}
	
	protected List<XmlElement> getResultElements(XmlElement rootElement){
		List<XmlElement> rootElements = null;
		if(rootElement != null){
			rootElements = rootElement.getSubElement("result");
		}
		return rootElements;
	}
	
	/**
	 * first way to get Rawtext element results
	 */
	protected List<String>  filterRawTextResult(XmlElement rootElement) {
		// Never returns null; a missing root gives an empty list.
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
		List<String> tipArrrayList = new ArrayList<String>();
		
		if (resultElements != null && resultElements.size()>0){			
			for (XmlElement resultElement1: resultElements) {
				List<XmlElement> tip_sub_Elements = resultElement1.getSubElement("action");
				if ( tip_sub_Elements != null && tip_sub_Elements.size() > 0 )
				{
					for ( XmlElement temp : tip_sub_Elements )
					{
						List<XmlElement> opertion_sub_Elements = temp.getSubElement("tip");
						tipArrrayList.addAll(filterSubElements(opertion_sub_Elements));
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
		List<String> operationArrayList = new ArrayList<String>();
		
		if (resultElements != null && resultElements.size()>0){			
			for (XmlElement resultElement1: resultElements) {
				List<XmlElement> opertion_sub_Elements = resultElement1.getSubElement("action");
				if ( opertion_sub_Elements != null && opertion_sub_Elements.size() > 0 )
				{
					for ( XmlElement temp : opertion_sub_Elements )
					{
						List<XmlElement> opertion_xsub_Elements = temp.getSubElement("operation");
						operationArrayList.addAll(filterSubElements(opertion_xsub_Elements));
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
		// Gathers channel values from every action of every result, in document order.
		List<String> channelArrayList = new ArrayList<String>();
		
		if (resultElements != null && resultElements.size()>0){			
			for (XmlElement resultElement1: resultElements) {
				List<XmlElement> channel_sub_Elements = resultElement1.getSubElement("action");
				if ( channel_sub_Elements != null && channel_sub_Elements.size() > 0 )
				{
					for ( XmlElement temp : channel_sub_Elements )
					{
						List<XmlElement> channel_xsub_Elements = temp.getSubElement("channel");
						if ( channel_xsub_Elements != null && channel_xsub_Elements.size() > 0 )
						{
							for ( XmlElement temp1 : channel_xsub_Elements )
							{
								channelArrayList.add(temp1.getValue());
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
		List<String> subArrayList = new ArrayList<String>();
		if(subElements != null && subElements.size() > 0){
			for(XmlElement subElement : subElements)
				subArrayList.add(subElement.getValue());  
		}
		return subArrayList;
	}
	
}
