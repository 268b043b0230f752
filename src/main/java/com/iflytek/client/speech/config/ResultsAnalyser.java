/*
 * Turns speech recognition output into RecognizerResult objects that carry a packed XML
 * description of the recognized intent. Network (MSC) output arrives as bytes and is decoded as
 * UTF-8. It is then read as JSON dictation in the SMS scene, or as XML in any other scene. Local
 * (Aitalk) output arrives as slot lists, which are mapped to a service, an operation and a list of
 * names. Local results below the confidence threshold but above a floor are kept in a cache
 * instead of being returned, and changing the Aitalk scene clears that cache. The inherited scene
 * fields mAitalkScene and mMscType steer both paths.
 */
package com.iflytek.client.speech.config;

import android.content.Context;

import com.iflytek.business.speech.RecognizerResult;
import com.iflytek.business.speech.aitalk.interfaces.AitalkResult;
import com.iflytek.business.speech.aitalk.interfaces.Slot;
import com.iflytek.client.speech.impl.ResultsAnalyserNormal;
import com.iflytek.util.log.Logging;
import com.iflytek.util.xml.XmlDoc;
import com.iflytek.util.xml.XmlElement;
import com.iflytek.util.xml.XmlPacker;
import com.iflytek.util.xml.XmlParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ResultsAnalyser extends ResultsAnalyserNormal {
	
	private static final String TAG = "ViaFly_ActionAnalyser";
	public static final String RECOGN_VERSION = "1.1";

	/**
	 * Threshold for a local result to count as high confidence. setMinConfidence replaces it, and
	 * getAitalkResults reads it once per call.
	 */
	private int mMinConfidence = 60;
	/**
	 * Exclusive floor: local results at or below it are dropped, while those above it but under
	 * mMinConfidence are cached.
	 */
	private static final int MIN_CACHE_CONFIDENCE = 30;
	private static final int MIN_SUB_CONFIDENCE = 55;
	private static final int MIN_SELECT_CONFIDENCE = 30;
	private static final int MIN_MENU_OFFLINE_CONFIDENCE = 55;
	
	/**
	 * Milliseconds returned by getTelephonySceneWaitTime; the call scene gets the shorter wait.
	 */
	private static final int WAIT_NETWORK_RESULT_TIME_CALL = 2000;
	private static final int WAIT_NETWORK_RESULT_TIME_SMS = 15000;
	
	/**
	 * Substrings matched by isLocalCustomKeyContained; it stays null until a non-empty array is
	 * set.
	 */
	private String[] mLocalCustomKey;
	/**
	 * Focus values matched by isLocalCustomBusiness; it stays null until a non-empty array is set.
	 */
	private String[] mLocalCustomBusiness;
	
	//主要是为了缓存部分结果
	private ArrayList<RecognizerResult> mAitalkCacheResults = new ArrayList<RecognizerResult>();
	
	private final String mIgnoreActionKey = null;
	
	/**
	 * Static, so it is shared by all instances and holds the last non-null result produced by
	 * getMscResults.
	 */
	public static RecognizerResult mLastMscResult;
	
	
	public ResultsAnalyser(Context context){
		
	}
	
	@Override
	public void setAitalkScene(String topic){
		super.setAitalkScene(topic);
		
		// Cached low-confidence results belong to the previous scene, so they are discarded
		// whenever the scene changes.
		resetAitalkCache();
	}
	
	/**
	 * 通过现场获取本地识别结果的缓存结果。
	 */
	@Override
	public int getAitalkCacheResults(List<RecognizerResult> desResult){
		// Copies the cache entries without removing them from the cache. The return value is the
		// total size of desResult, so it also counts entries the list already held.
		if ( desResult != null ){
			for (RecognizerResult r : this.mAitalkCacheResults){
				desResult.add(r);
			}

			return desResult.size();
		}else{
			return 0;
		}
	}

	/**
	 * 是否是电话和短信的场景
	 * 
	 * @return
	 */
	@Override
	public boolean isAitalkTelephonyScene() {
		return AitalkManager.SCENE_CALL.equals(mAitalkScene)
				|| AitalkManager.SCENE_SMS.equals(mAitalkScene);
	}
	
	@Override
	public boolean isAitalkSimpleScene(String topic){
		return AitalkManager.SCENE_CALL.equals(topic)
		|| AitalkManager.SCENE_APP.equals(topic)
		|| AitalkManager.SCENE_SMS.equals(topic);
	}

	@Override
	public int getTelephonySceneWaitTime() {
	
		// Any scene other than call gets the 15000 ms SMS wait, including the SMS scene itself and
		// an unset scene.
		int time = WAIT_NETWORK_RESULT_TIME_SMS;
		
		if ( AitalkManager.SCENE_CALL.equals(mAitalkScene) ){
			time = ResultsAnalyser.WAIT_NETWORK_RESULT_TIME_CALL;
		}else if ( AitalkManager.SCENE_SMS.equals(mAitalkScene)){
			
		}
		return time;
	}
	
	
	/**
	 * 处理MSC返回的识别结果。
	 *             
	 * @return
	 */
	@Override
	public int getMscResults(byte[] result,List<RecognizerResult> desResult) {
		
		// If either the input or the output list is null, the method returns 0 and adds nothing.
		if ( result != null && desResult != null ){
			
			String resultString = null;
			
			try {
				// If the charset is unsupported, 0 is returned and desResult is left untouched.
				resultString = new String(result,"UTF-8");
				Logging.e(TAG,"getMscResults result  " + resultString);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				return 0;
			}
			
			RecognizerResult recognizerResult = null;
			
			// In the SMS scene the payload is JSON dictation; in every other scene it is parsed as
			// XML.
			if (VaMscConfig.SCENE_SMS.equals(mMscType)){
				recognizerResult = getSmsResult(resultString);
			}else{
				recognizerResult = getActionResult(resultString);
			}
			
			// A payload that yields no result leaves desResult unchanged, but the method still
			// returns its current size.
			if ( recognizerResult != null){
				ResultsAnalyser.mLastMscResult = recognizerResult;
				desResult.add(recognizerResult);
			}

			return desResult.size();
			
		}else{
			Logging.e(TAG, "getMscResults result or desResult null.");
			return 0;
		}
		
	}


	@Override
	public void setLocalCustomKey(String[] keyArray){
		// Null or empty arrays are ignored, so the previously set keys stay in force.
		if ( keyArray != null && keyArray.length > 0){
			mLocalCustomKey = keyArray;
		}
	}
	

	@Override
	public boolean isLocalCustomKeyContained(String seText) {
		boolean isContained = false;
		// Plain substring test. It returns true on the first key found in seText, and false if no
		// keys are set.
		if ( mLocalCustomKey != null){
			for (int i = 0 ; i < mLocalCustomKey.length ; i++){
				if ( seText.indexOf(mLocalCustomKey[i]) != -1){
					isContained = true;
					break;
				}
			}
		}
		
		return isContained;
	}
	
	
	

	@Override
	public void setLocalCustomBusiness(String[] focusArray){
		if ( focusArray != null && focusArray.length > 0){
			mLocalCustomBusiness = focusArray;
		}
	}
	

	@Override
	public boolean isLocalCustomBusiness(List<RecognizerResult> result){
		
		boolean isCusBusiness = false;
		
		// A result whose focus equals any configured value makes this true. A null focus matches
		// only a null entry, and with no configured values the answer is false.
		if ( mLocalCustomBusiness != null){
			for ( RecognizerResult r : result){
				for ( int i = 0 ; i < mLocalCustomBusiness.length ; i++){
					if ( r.mFocus == null ? mLocalCustomBusiness[i] == null : r.mFocus.equals(mLocalCustomBusiness[i])){
						isCusBusiness = true;
						break;
					}
				}
			}
		}
		
		return isCusBusiness;
	}
	
	/**
	 * Reads rawtext as a direct child of the root and focus under the root's result element;
	 * missing elements leave empty strings. If parsing gives no root, the result is null.
	 * Confidence is 0 and the flag is 0x10, the same values getSmsResult uses, and the original
	 * text is kept as the content.
	 */
	private RecognizerResult getActionResult(String result){
		String rawText = "";
		String focus = "";
		String version = ResultsAnalyser.RECOGN_VERSION;
		
		XmlDoc xmlDoc = XmlParser.parse(result);
		
		RecognizerResult recognizerResult;
		
		if ( xmlDoc.getRoot() != null){
			List<XmlElement> tempList = xmlDoc.getRoot().getSubElements().get("rawtext");
			if ( tempList != null && tempList.size() > 0){
				rawText = tempList.get(0).getValue();
			}
			
			XmlElement resultElement = null;
			tempList = xmlDoc.getRoot().getSubElements().get("result");
			if ( tempList != null && tempList.size() > 0){
				resultElement = tempList.get(0);
			}
			
			//解析focus
			if ( resultElement != null ){
				tempList = resultElement.getSubElements().get("focus");
				if ( tempList != null && tempList.size() > 0){
					focus = tempList.get(0).getValue();
				}
			}
			
			//获取action的结果
			recognizerResult = new RecognizerResult(version, 0, 0x10, focus, rawText, result);
			
		}else{
			recognizerResult = null;
			Logging.e(TAG, "getActionResult failed");
		}
		
		return recognizerResult;
		
	}
	
	private RecognizerResult getSmsResult(String msgResult){

		String content = "";
		JSONObject json_msg = null;
		JSONTokener jsonTokener = new JSONTokener(msgResult);
		try {
			json_msg = new JSONObject(jsonTokener);
		} catch (JSONException e) {
			json_msg = null;
		}

		if (json_msg != null) {
			try {
				JSONObject cntObject = null;
				try {
					// If there is no "cnt" object, the parsed root itself is used as the object
					// that holds "ws".
					cntObject = json_msg.getJSONObject("cnt");
				} catch (Exception e) {
					cntObject = new JSONObject(new JSONTokener(msgResult));
				}
				JSONArray jsonArray = cntObject.getJSONArray("ws");
				content = "";
				// Joins the first candidate word "w" of each "ws" entry's "cw" array. For example,
				// ws [{cw:[{w:"a"}]},{cw:[]},{cw:[{w:"b"}]}] gives "ab", because empty candidate
				// lists are skipped.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					JSONArray array = jsonObject.getJSONArray("cw");

					if (array.length() > 0) {
						JSONObject obj = array.getJSONObject(0);
						content += obj.getString("w");
					}
				}
				Logging.d(TAG, "getMscResults content = " + content);
			} catch (JSONException e1) {
				// A malformed entry stops the loop, but the words joined before it are kept.
				e1.printStackTrace();
			}
		}
		
		RecognizerResult recognizerResult;
		// Empty content gives no result, whether the JSON could not be parsed or it held no words.
		if ( content.length() == 0 ){
			recognizerResult = null;
		}else{
			
			// Packs the text as an XML message intent with focus message, operation send and the
			// text as content. The RecognizerResult keeps the plain text as its raw text and the
			// XML as its content.
			XmlDoc doc = new XmlDoc();
	
			XmlElement rootElement = doc.addRoot("result");
	
			rootElement.addSubElement("version").setValue(
					ResultsAnalyser.RECOGN_VERSION);
			rootElement.addSubElement("focus").setValue("message");
            
			XmlElement actionElement = rootElement.addSubElement("action");
			actionElement.addSubElement("operation").setValue("send");
			rootElement.addSubElement("content").setValue(content);
			
			String sendContent = XmlPacker.pack(doc);
			Logging.d(TAG,"content = " + content);
			recognizerResult = new RecognizerResult(ResultsAnalyser.RECOGN_VERSION, 0, 0x10, "message", content, sendContent);
		}

		return recognizerResult;
	}
	
	
	@Override
	public int getAitalkResults(List<AitalkResult> aitalkResults, List<RecognizerResult> desResult){

        // A null input or output list returns 0 before any result is examined.
        if ( aitalkResults != null && desResult != null ){
			
		}else{
			Logging.e(TAG, "getAitalkResult result or desResult null.");
			return 0;
		}
        // 高置信度的名字
        ArrayList<String> arrayItemName = new ArrayList<String>();
        // 中置信度的名字
        ArrayList<String> arrayItemNameLow = new ArrayList<String>();
        boolean isNeedCache = false;
        int confidence = 0;
        int minConfidence = getAitalkMinConfidence();

        String service = "";
        String action = "";
        String rawText = "";
        
        // Each result is mapped to a service, an operation, a display text (answer) and candidate
        // names. Results without a usable mapping are skipped.
        for (AitalkResult aitalkResult : aitalkResults){
	        // 当前结果的业务、动作和文本
	        String curService = "";
	        String curAction = "";
	        String answer = "";
	        String[] name;
	        
	        List<Slot> slot_list = aitalkResult.mSlotList;
	
	        // Marker slots are removed first, so a result made only of markers counts as empty and
	        // is skipped.
	        removeInvalidSlot(slot_list);
	        
	        // 判断结果是否为空
	        if (slot_list == null || slot_list.size() < 1 ) {
	            Logging.e(TAG, "getAitalkResults Slot ERROR.");
	            continue;
	        }
	
	        // 判断第一个槽位类型
	        int slot_first_id = slot_list.get(0).mItemIds[0];
	        
	        // The first item id of the first remaining slot picks the pattern. The exact ids in
	        // the case labels are matched before the ranges checked in default.
	        switch (slot_first_id) {
	            // 对于单槽位内的结果（联系人结果和应用列表），对相应节点进行赋值处理
	            default:
	                // Range checks: [MAIN_CONTACT_BASE, MAIN_APP_BASE) is a contact, at or above
	                // MAIN_APP_BASE is an app, and below MAIN_CALL_FRONT is a custom select entry.
	                // Any other id sets name to null, and the result is then skipped.
	                if (slot_first_id >= AitalkManager.MAIN_CONTACT_BASE && slot_first_id < AitalkManager.MAIN_APP_BASE) {
	                    curService = "contacts";    
	                    //如果是短信和电话场景，则赋值为电话和短信
	                    if ( AitalkManager.SCENE_SMS.equals(mAitalkScene)){
	                    	curService = "message";
	                    }else if ( AitalkManager.SCENE_CALL.equals(mAitalkScene)){
	                    	curService = "telephone";
	                    }
	                    
	                    name = slot_list.get(0).mItemTexts;
	                    answer = name[0];
	                    curAction = "";
	
	                } else if (slot_first_id >= AitalkManager.MAIN_APP_BASE) {// 如果是应用
	                    curService = "app";
	                    curAction = "launch";
	                    name = slot_list.get(0).mItemTexts;
	                    answer = name[0];
	                    if ( isIgnoreActionKey(name[0])){
	                    	name = null;
	                    	Logging.d(TAG, "getAitalkResult ingore "+answer);
	                    }
	                } else if (slot_first_id < AitalkManager.MAIN_CALL_FRONT) {//如果是自定义
	                    curService = "select";                   
	                    name = slot_list.get(0).mItemTexts;

	                    answer = name[0];
	                    
	                } else {
	                	
	                	name = null;
	                }
	                break;
	
	            // 对于电话交互中的结果的处理
	            case AitalkManager.MAIN_CALL_FRONT:
	            case AitalkManager.MAIN_CALL_MIDDLE:
	                curService = "telephone";
	                curAction = "call";
	                // Two-slot pattern: slot 0 is the verb text and slot 1 holds the candidate
	                // names. answer joins the verb with the first name, and a single slot gives no
	                // names.
	                if (slot_list.size() > 1) {
	                    name = slot_list.get(1).mItemTexts;
	                    answer = slot_list.get(0).mItemTexts[0] + name[0];
	                } else {
	                	name = null;
	                    answer = "";
	                }
	                break;
	
	            case AitalkManager.MAIN_SMS_FRONT:
	            case AitalkManager.MAIN_SMS_MIDDLE:
	                curService = "message";
	                curAction = "send";
	                if (slot_list.size() > 1) {
	                    name = slot_list.get(1).mItemTexts;
	                    answer = slot_list.get(0).mItemTexts[0] + name[0];
	                } else {
	                	name = null;
	                    answer = "";
	                }
	                break;
	
	
	            // 对于应用交互中结果的处理。
	            case AitalkManager.MAIN_OPEN_APP:
	                curService = "app";
	                curAction = "launch";
	                if (slot_list.size() > 1) {
	                    name = slot_list.get(1).mItemTexts;
	                    answer = slot_list.get(0).mItemTexts[0] + name[0];
	                    
	                } else {
	                    answer = "";
	                	name = null;
	                }
	                break;	               
	            case AitalkManager.MAIN_TOWARD:
	                // Three-slot pattern in which slot 2's id chooses telephone call or message
	                // send; answer joins the texts of all three slots.
	                if (slot_list.size() == 3) {
	                    if (slot_list.get(2).mItemIds[0] == AitalkManager.MAIN_CALL_FRONT) {
	                        curService = "telephone";
	                        curAction = "call";
	                    } else {
	                        curService = "message";
	                        curAction = "send";
	                    }
	
	
	                    name = slot_list.get(1).mItemTexts;
	                    answer = slot_list.get(0).mItemTexts[0] + name[0]
	                            + slot_list.get(2).mItemTexts[0];
	                } else {
	                	name = null;
	                    answer = "";
	                }
	                break;
	            case AitalkManager.MAIN_WB_FRONT:// 微博+默认动作
	                if (slot_list.size() == 3) {
	                    // Only a trailing slot with id MAIN_WB_BACK gives weibo visit. Otherwise
	                    // service and operation stay empty, but names are still collected.
	                    if (slot_list.get(2).mItemIds[0] == AitalkManager.MAIN_WB_BACK) {
	                    	curService = "weibo";
	                        curAction = "visit";
	                    } else {
	                        curService = "";
	                        curAction = "";
	                    }
	                    name = slot_list.get(1).mItemTexts;
	                    answer = slot_list.get(0).mItemTexts[0] + name[0]
	                            + slot_list.get(2).mItemTexts[0];
	                } else {
	                	name = null;
	                    answer = "";
	                }
	                break;
	        }
	
	        
	        if ( name == null){
	        	Logging.d(TAG, "getAitalkResult unkown slot_first_id " + slot_first_id);
	        	continue;
	        }

	        // 如果置信度较小且大于一定数值的情况下
	        if (aitalkResult.mConfidence < minConfidence
	                && aitalkResult.mConfidence > MIN_CACHE_CONFIDENCE) { // 30
	        	Logging.d(TAG, "getAitalkResult Confidence " 
	        			+aitalkResult.mConfidence + " < min_confidence "+minConfidence);
	        	

				// The first result of a tier sets confidence, text, service and action, unless a
				// high one already did. Later ones only add names, and only if their service matches.
				if (arrayItemNameLow.size() == 0 && arrayItemName.size() == 0) {
					confidence = aitalkResult.mConfidence;

					rawText = answer;
					service = curService;
					action = curAction;

				} else {
					
					// Example with minConfidence 60: a result at 50 (contacts) followed by one at
					// 40 (app) keeps only the contacts names, because the second service differs
					// and that result is skipped.
					if ( !service.equals(curService)){
						Logging.d(TAG, "getAitalkResult focus different."+curService);
						continue;
					}
				}
				
				int len = name.length;
				for (int i = 0; i < len; i++) {
					arrayItemNameLow.add(name[i]);
				}
	        	
	        } else if (aitalkResult.mConfidence >= minConfidence) {

				// A high result replaces the confidence, text, service and operation set by
				// earlier medium results, because only the high list's emptiness is checked here.
				if (arrayItemName.size() == 0) {
					
					confidence = aitalkResult.mConfidence;

					rawText = answer;
					service = curService;
					action = curAction;
					
				} else {
					if ( !service.equals(curService)){
						Logging.d(TAG, "getAitalkResult focus different."+curService);
						continue;
					}
				}
				
				int len = name.length;
				for (int i = 0; i < len; i++) {
					arrayItemName.add(name[i]);
				}
	        }        
        }
               
        // If any high-tier names exist, they win and the medium names are discarded. If there are
        // only medium names, the result is cached. If there are neither, the method returns 0.
        if (arrayItemName.size() != 0) {
			isNeedCache = false;
			arrayItemNameLow = arrayItemName;
		} else if (arrayItemNameLow.size() > 0) {
			isNeedCache = true;
		} else {
			// 没有有效结果，则返回为空
			return 0;
		}
				
		XmlDoc doc = new XmlDoc();
		XmlElement rootElement = doc.addRoot("biz_result");
		rootElement.addSubElement("version").setValue(RECOGN_VERSION);
		rootElement.addSubElement("rawtext").setValue(rawText);
		rootElement.addSubElement("status").setValue("success");
		XmlElement resultElement = rootElement.addSubElement("result");
		resultElement.addSubElement("focus").setValue(service);
		// action is always a string at this point, so an operation element is always written, even
		// when it is empty.
		if (action != null)
			resultElement.addSubElement("action").addSubElement("operation")
					.setValue(action);

		XmlElement objectElement = resultElement.addSubElement("object");
		// After the swap above, this list holds the high-tier names if there are any, and the
		// medium ones otherwise.
		for (String str : arrayItemNameLow) {
			objectElement.addSubElement("name").setValue(str);
		}
		
		String sendContent = XmlPacker.pack(doc);
		
		Logging.d(TAG, "getAitalkResult xml:" + sendContent +" is_need_cache="+isNeedCache);
		
		// The built result carries the confidence of the result that set the text and service,
		// plus flag 0x1.
		RecognizerResult recognizerResult = new RecognizerResult(
				ResultsAnalyser.RECOGN_VERSION, confidence, 0x1, service,
				rawText, sendContent);
		
		// A cached result is not added to desResult, so the returned count excludes it. It can be
		// reached only through getAitalkCacheResults until the next scene change.
		if ( isNeedCache ){
			this.mAitalkCacheResults.add(recognizerResult);
		}else{
			desResult.add(recognizerResult);
		}

		return desResult.size();

	}

	private boolean isIgnoreActionKey(String string) {

		return (string != null && mIgnoreActionKey != null && mIgnoreActionKey.indexOf(string) >= 0);
	}

	/**
	 * 封装唤醒的结果
	 */
	@Override
	public int getWakeResults(List<RecognizerResult> desResult) {
		// Builds a fixed result with focus wake, empty raw text and no action, then appends it;
		// desResult must not be null.
		XmlDoc doc = new XmlDoc();

		XmlElement rootElement = doc.addRoot("biz_result");
		rootElement.addSubElement("version").setValue(RECOGN_VERSION);
		rootElement.addSubElement("rawtext").setValue("");
		rootElement.addSubElement("status").setValue("success");
		XmlElement resultElement = rootElement.addSubElement("result");
		resultElement.addSubElement("focus").setValue("wake");

		String sendContent = XmlPacker.pack(doc);

		Logging.d(TAG, "getAitalkResult xml:" + sendContent);

		RecognizerResult recognizerResult = new RecognizerResult(
				RECOGN_VERSION, 0, 0x1, "wake", "WAKE", sendContent);

		desResult.add(recognizerResult);

		return desResult.size();
	}

	/**
	 * Drops slots whose first text is the marker "<s>" or ends with "</s>". Walking from the end
	 * means a removal never shifts a slot that has not been visited yet. The list is changed in
	 * place, so the caller's AitalkResult loses those slots too.
	 */
	private void removeInvalidSlot(List<Slot> slot_list) {
		if ( slot_list != null){
			
			for (int i = slot_list.size()-1; i >=0; i--) {
				Slot slot = slot_list.get(i);
				if ( "<s>".equals(slot.mItemTexts[0]) || slot.mItemTexts[0].endsWith("</s>") ){
					slot_list.remove(i);
				}
			}
		}
	}

	@Override
	public void setMinConfidence(int confidence){
		this.mMinConfidence = confidence;
	}
	private int getAitalkMinConfidence() {
		Logging.d(TAG, "getAitalkMinConfidence=" + mMinConfidence);
		return mMinConfidence;
	}
	private void resetAitalkCache() {

        // Empties the shared cache list in place rather than replacing it.
        while (!this.mAitalkCacheResults.isEmpty()) {
        	this.mAitalkCacheResults.remove(0);
		}
	}

}
