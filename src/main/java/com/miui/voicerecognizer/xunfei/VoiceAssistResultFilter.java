/*
 * Parses one recognizer result once, in the constructor, and exposes getters for the fields of the
 * voice-assistant XML. The constructor caches the parsed document, the root, the result list and
 * the object elements of the first result. Most getters then read a named child list of the first
 * object element; receivers and contents come from the first result instead, and channels, tips
 * and operations from every action of every result. Getters differ on absence: some return null,
 * most return an empty list. Only getOperation stores what it finds.
 */
package com.miui.voicerecognizer.xunfei;

import com.iflytek.business.speech.RecognizerResult;
import com.iflytek.util.xml.XmlDoc;
import com.iflytek.util.xml.XmlElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VoiceAssistResultFilter extends RecognizeFilter {

	/**
	 * Cached navigation chain; a later link is null whenever an earlier one is, so the getters
	 * check before use.
	 */
	private XmlDoc xmldoc;
	private XmlElement rootelement;
	private List<XmlElement> resultElements;
	private List<XmlElement> objectElements;

	/**
	 * Holds the first operation once found; it stays null when none exists, so each getOperation
	 * call then searches again.
	 */
	private String operation = null;

	public VoiceAssistResultFilter(RecognizerResult recoResult) {
		super();
		// Each step consumes the previous step's output, so the order is fixed; a null result
		// leaves all four fields null.
		xmldoc = filterXmlDoc(recoResult);

		// Get resultroot node
		rootelement = getRootElement(xmldoc);
		resultElements = getResultElements(rootelement);
		objectElements = getObjElements(resultElements);
	}

	/**
	 * Looks only at the first object element; a non-null object list is taken to have at least one
	 * entry.
	 */
	protected List<XmlElement> getNameElements() {

		List<XmlElement> nameElements = null;

		if (objectElements != null) {
			nameElements = objectElements.get(0).getSubElement("name");
		}

		return nameElements;
	}
	
	/**
	 * Unlike its neighbours this returns strings, collected from the channel children of every
	 * action in every result.
	 */
	protected List<String> getChannelElements() {
		List<String> channelElements = filterChannelResult(resultElements);
		return channelElements;
	}
	protected List<XmlElement> getCodeElements() {

		List<XmlElement> codeElements = null;
		if (objectElements != null) {
			codeElements = objectElements.get(0).getSubElement("code");
		}

		return codeElements;
	}
	protected List<XmlElement> getTranslatedElements() {

		List<XmlElement> translatedElements = null;
		if (objectElements != null) {
			translatedElements = objectElements.get(0).getSubElement("translated");
		}

		return translatedElements;
	}
	/**
	 * Reads receiver children of the first result element itself rather than of its first object.
	 */
	protected List<XmlElement> getReceiverElements() {

		List<XmlElement> receiverElements = null;
		if (resultElements != null) {
			receiverElements = resultElements.get(0).getSubElement("receiver");
		}

		return receiverElements;
	}


	protected List<XmlElement> getSingerElements() {

		List<XmlElement> singerElements = null;
		if (objectElements != null) {
			singerElements = objectElements.get(0).getSubElement("singer");
		}

		return singerElements;
	}
	protected List<XmlElement> getSongElements() {

		List<XmlElement> songElements = null;
		if (objectElements != null) {
			songElements = objectElements.get(0).getSubElement("song");
		}

		return songElements;
	}

	protected List<XmlElement> getcategoryElements() {

		List<XmlElement> categoryElements = null;
		if (objectElements != null) {
			categoryElements = objectElements.get(0).getSubElement("category");
		}

		return categoryElements;
	}

	protected List<XmlElement> getAnswerElements() {

		List<XmlElement> answerElements = null;
		if (objectElements != null) {
			answerElements = objectElements.get(0).getSubElement("answer");
		}

		return answerElements;
	}

	protected List<XmlElement> getCityElements() {

		List<XmlElement> cityElements = null;
		if (objectElements != null) {
			cityElements = objectElements.get(0).getSubElement("city");
		}

		return cityElements;
	}
	/**
	 * Two levels deep: the datetime children of the first interest_datetime element, or null if
	 * either level is missing.
	 */
	protected List<XmlElement> getIntrestDatetimeElements() {

		List<XmlElement> datetimeElements = null;
		
		if (objectElements != null) {
			List<XmlElement> intrestElements = objectElements.get(0).getSubElement("interest_datetime");
					
			if(intrestElements != null)
			{
				datetimeElements = intrestElements.get(0).getSubElement("datetime");			
			}
		}

		return datetimeElements;
	}
	protected List<XmlElement> getPageTotalElements() {

		List<XmlElement> pageTotalElements = null;
		if (objectElements != null) {
			pageTotalElements = objectElements.get(0).getSubElement("page_total");
		}

		return pageTotalElements;
	}
	protected List<XmlElement> getServerUrlElements() {

		List<XmlElement> serverUrlElements = null;
		if (objectElements != null) {
			serverUrlElements = objectElements.get(0).getSubElement("server_url");
		}

		return serverUrlElements;
	}
	protected List<XmlElement> getPageUrlElements() {

		List<XmlElement> pageUrlElements = null;
		if (objectElements != null) {
			pageUrlElements = objectElements.get(0).getSubElement("page_url");
		}

		return pageUrlElements;
	}
	/**
	 * Reads datetime children directly under the first object, not the nested interest_datetime
	 * ones.
	 */
	protected List<XmlElement> filterDatetimes() {
		List<XmlElement> datetimeElements = null;

		if (objectElements != null) {
			datetimeElements = objectElements.get(0).getSubElement("datetime");
		}

		return datetimeElements;
	}
	protected List<XmlElement> filterPointTextResult() {
		List<XmlElement> pointElements = null;

		if (objectElements != null) {
			pointElements = objectElements.get(0).getSubElement("point");
		}

		return pointElements;
	}
	/**
	 * get Content element results
	 */
	protected List<String> filterContentTextResult() {
		List<String> strArrayList = new ArrayList<String>();

		// Content children sit directly under the first result; the name check keeps only elements
		// named content.
		if (resultElements != null && resultElements.get(0) != null) {
			List<XmlElement> contentElements = resultElements.get(0)
					.getSubElement("content");

			if (contentElements != null && contentElements.size() > 0) {
				for (XmlElement contentElement : contentElements) {
					if (contentElement.getName().equals("content")) {
						strArrayList.add(contentElement.getValue());
					}
				}
			}
		}
		return strArrayList;
	}

	/**
	 * Public functions
	 */
	public String getRawText() {
		// Returns the first rawtext value, or an empty string rather than null when the root has
		// none.
		List<String> rawTextlist = filterRawTextResult(rootelement);
		String rwaText;
		if ( rawTextlist != null && rawTextlist.size()>0 ) { 
			rwaText = rawTextlist.get(0);
		}
		else {rwaText ="";}

		return rwaText;
	}
	public String getAnswer() {
		// The first answer value, or null when the first object has no answer children.
		List<String> answer = filterSubElements(getAnswerElements());
		return (answer != null && answer.size() > 0) ? answer.get(0) : null;
	}

	public String getTip() {
		String tipResult = null;

		// With no result elements this returns null at once; otherwise the tip list is built, then
		// built again to take its first entry.
		if(null == resultElements  || resultElements.size() <= 0)
			return tipResult;
		List<String> tiplist = filterTipResult(resultElements);
		if ( tiplist != null && tiplist.size()>0 )
		{
			tipResult = filterTipResult(resultElements).get(0);
		}

		return tipResult; 
	}
	
	public String getOperation() {

		// The cached value short-circuits the search; otherwise the first operation across all
		// actions is stored and returned.
		if(null == operation )
		{
			List<String> operationlist = filterOperationResult(resultElements);
			if ( operationlist != null && operationlist.size()>0 )
			{
				operation = filterOperationResult(resultElements).get(0);
			}
		}
		return  operation; 
	}


	public ArrayList<String> getContacts() {
		// Copies the name values into a new list sized to match, returning null rather than an
		// empty list when there are no names; getNames below does exactly the same.
		ArrayList<String> contactArrayList = null;
		List<String> contactStringList1 = filterSubElements(getNameElements());

		if (contactStringList1 != null && contactStringList1.size() > 0) {
			contactArrayList = new ArrayList<String>(contactStringList1.size());
			for (int index = 0; index < contactStringList1.size(); index++) {
				contactArrayList.add(contactStringList1.get(index));
			}
		}
		return contactArrayList;
	}
	public ArrayList<String> getNames() {
		ArrayList<String> contactArrayList = null;
		List<String> contactStringList1 = filterSubElements(getNameElements());

		if (contactStringList1 != null && contactStringList1.size() > 0) {
			contactArrayList = new ArrayList<String>(contactStringList1.size());
			for (int index = 0; index < contactStringList1.size(); index++) {
				contactArrayList.add(contactStringList1.get(index));
			}
		}
		return contactArrayList;
	}
	public ArrayList<String> getCodes() {
		// The cast holds because filterSubElements always builds an ArrayList, so this never
		// returns null, only an empty list when there are no codes.
		return (ArrayList<String>) filterSubElements(getCodeElements());
	}
	public ArrayList<String> getContents() {
		// Same cast reasoning: filterContentTextResult always returns a new ArrayList.
		return (ArrayList<String>) filterContentTextResult();
	}
	
	public ArrayList<String> getReceivers() {
		return (ArrayList<String>) filterSubElements(getReceiverElements());
	}
	
	public ArrayList<String> getPoints() {
		// Unlike getContacts, this returns an empty list rather than null when the first object
		// has no point children.
		ArrayList<String> pointArrayList = new ArrayList<String>();

		List<XmlElement> point = filterPointTextResult();
		if (point != null) {
			for (XmlElement pointElement : point) {
				pointArrayList.add(pointElement.getValue());
			}
		}
		return pointArrayList;
	}
	public ArrayList<String>  getDatetimes() {
		
		// Flattens each datetime element into two entries, its date attribute then its time
		// attribute, either of which may be null. One element with only a date yields [date,
		// null], so the list length is twice the element count.
		ArrayList<String> datetimeArrayList = new ArrayList<String>();
		List<XmlElement> datetimeElements = filterDatetimes();
		
		if (datetimeElements != null) {
			for (XmlElement datetime : datetimeElements) {
				String  date = null;
				if(datetime.getAttribute("date") != null)
				{
					date = datetime.getAttribute("date").getValue();
				}
				String  time = null;
				if(datetime.getAttribute("time") != null)
				{
					time = datetime.getAttribute("time").getValue();
				}
				
				datetimeArrayList.add(date);
				datetimeArrayList.add(time);
			}
		}
		return datetimeArrayList;
	}
	public ArrayList<String>  getIntrestDatetimes() {
		
		// Same pairing as getDatetimes, applied to the nested interest datetimes.
		ArrayList<String> datetimeArrayList = new ArrayList<String>();
		List<XmlElement> datetimeElements = getIntrestDatetimeElements();
		
		if (datetimeElements != null) {
			for (XmlElement datetime : datetimeElements) {
				String  date = null;
				if(datetime.getAttribute("date") != null)
				{
					date = datetime.getAttribute("date").getValue();
				}
				String  time = null;
				if(datetime.getAttribute("time") != null)
				{
					time = datetime.getAttribute("time").getValue();
				}
				
				datetimeArrayList.add(date);
				datetimeArrayList.add(time);
				
			}
		}
		return datetimeArrayList;
	}
	
	
	public ArrayList<String> getCategories() {
		// This getter and the ones below through getServerUrls return an empty list, never null,
		// when the first object lacks the named children.
		ArrayList<String> categoryArrayList = new ArrayList<String>();

		List<XmlElement> categories = getcategoryElements();
		if (categories != null) {
			for (XmlElement categoryElement : categories) {
				categoryArrayList.add(categoryElement.getValue());
			}
		}
		return categoryArrayList;
	}
	public ArrayList<String> getTranslateds() {
		ArrayList<String> translatedArrayList = new ArrayList<String>();

		List<XmlElement> translateds = getTranslatedElements();
		if (translateds != null) {
			for (XmlElement translatedElement : translateds) {
				translatedArrayList.add(translatedElement.getValue());
			}
		}
		return translatedArrayList;
	}
	public ArrayList<String> getCities() {
		ArrayList<String> cityArrayList = new ArrayList<String>();

		List<XmlElement> cities = getCityElements();
		if (cities != null) {
			for (XmlElement cityElement : cities) {
				cityArrayList.add(cityElement.getValue());
			}
		}
		return cityArrayList;
	}
	public ArrayList<String> getSingers() {
		ArrayList<String> singerArrayList = new ArrayList<String>();

		List<XmlElement> singers = getSingerElements();
		if (singers != null) {
			for (XmlElement singerElement : singers) {
				singerArrayList.add(singerElement.getValue());
			}
		}
		return singerArrayList;
	}

	public ArrayList<String> getSongs() {
		ArrayList<String> songArrayList = new ArrayList<String>();

		List<XmlElement> songs = getSongElements();
		if (songs != null) {
			for (XmlElement songElement : songs) {
				songArrayList.add(songElement.getValue());
			}
		}
		return songArrayList;
	}
	public ArrayList<String> getPageTotals() {
		ArrayList<String> pageTotalArrayList = new ArrayList<String>();

		List<XmlElement> pageTotals = getPageTotalElements();
		if (pageTotals != null) {
			for (XmlElement pageTotalElement : pageTotals) {
				pageTotalArrayList.add(pageTotalElement.getValue());
			}
		}
		return pageTotalArrayList;
	}
	public ArrayList<String> getServerUrls() {
		ArrayList<String> serverUrlArrayList = new ArrayList<String>();

		List<XmlElement> serverUrls = getServerUrlElements();
		if (serverUrls != null) {
			for (XmlElement serverUrlElement : serverUrls) {
				serverUrlArrayList.add(serverUrlElement.getValue());
			}
		}
		return serverUrlArrayList;
	}
	
	public String getPageUrl() {
		// Returns the value of the first page_url element, since the loop exits on its first pass;
		// null when there is none.
		List<XmlElement> pageurls = getPageUrlElements();
		if (pageurls != null) {
			Iterator<XmlElement> iterator = pageurls.iterator();
			while (iterator.hasNext()) {
				XmlElement pageurlElem = iterator.next();
				return pageurlElem.getValue();
			}
		}
		return null;
	}

	public List<HashMap<String, String>> getRestaurants() {
			
		// Only the first shop_list is read. Each shop under it becomes a map from child element
		// name to the value of the first child with that name.
		List<HashMap<String, String>> restaurantVector = new java.util.ArrayList<HashMap<String, String>>();
		List<XmlElement> shoplistElements = null;
		if (objectElements != null) {
		    shoplistElements = objectElements.get(0)
					.getSubElement("shop_list");
		}
		if (shoplistElements != null) {
			List<XmlElement> shopElements = shoplistElements.get(0)
					.getSubElement("shop");
			if ( shopElements != null )
			{
				for ( XmlElement shop : shopElements )
				{
					LinkedHashMap<String, List<XmlElement>> lhm = shop.getSubElements();//get all shops
					HashMap<String, String> restaurant= new HashMap<String, String>();
					Iterator<Map.Entry<String, List<XmlElement>>> iter = lhm.entrySet().iterator();//get all keys of each shop 
					while(iter.hasNext()){
						Map.Entry<String, List<XmlElement>> entry = iter.next();
						// phone_numbers is flattened: the number values of its first child are
						// joined with single spaces and trimmed, so numbers A and B become "A B",
						// and no numbers give an empty string.
						if ( entry.getKey().equalsIgnoreCase("phone_numbers") )
						{
							List<XmlElement> phonenumbersList = entry.getValue().get(0).getSubElement("number");
							String phone = "";
							if ( phonenumbersList != null )
							for (XmlElement pn : phonenumbersList )
							{
								phone += pn.getValue()+" ";
							}
							restaurant.put(entry.getKey(),phone.trim() );
						}
						else
						restaurant.put(entry.getKey(),entry.getValue().get(0).getValue());
					}
					// One map is added per shop in document order; a shop with no children gives
					// an empty map.
					restaurantVector.add(restaurant);
				}
				
			}
			
		}
		return restaurantVector;
	}
	
}
