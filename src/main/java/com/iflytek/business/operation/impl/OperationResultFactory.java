/*
 * Turns an XML reply string into a typed result object, chosen by an integer command code. obtain
 * sends the code to one private builder. Each builder first calls parseResult, which flattens the
 * XML tree below the root into a map from composed tag keys to leaf text, and then reads fixed
 * keys built from TagName constants. Most builders return null when the reply is empty, cannot be
 * parsed or lacks a non-empty status; otherwise they mark success by a case-insensitive match of
 * status against "success". Repeated groups are read by probing indexed keys from 0 upward until
 * the first gap.
 */
package com.iflytek.business.operation.impl;

import com.iflytek.business.operation.entity.AboutInfo;
import com.iflytek.business.operation.entity.BasicInfo;
import com.iflytek.business.operation.entity.CustomizeInfo;
import com.iflytek.business.operation.entity.DownResInfo;
import com.iflytek.business.operation.entity.FeeInfo;
import com.iflytek.business.operation.entity.GreetingInfo;
import com.iflytek.business.operation.entity.GreetingItem;
import com.iflytek.business.operation.entity.HotWordInfo;
import com.iflytek.business.operation.entity.LoginInfo;
import com.iflytek.business.operation.entity.NetworkSkinInfo;
import com.iflytek.business.operation.entity.NetworkSkinInfoItem;
import com.iflytek.business.operation.entity.News;
import com.iflytek.business.operation.entity.NewsSourceOrCategory;
import com.iflytek.business.operation.entity.RecommendInfo;
import com.iflytek.business.operation.entity.RecommendItem;
import com.iflytek.business.operation.entity.RunConfigInfo;
import com.iflytek.business.operation.entity.StrokeInfo;
import com.iflytek.business.operation.entity.UpdateInfo;
import com.iflytek.business.operation.entity.UpdateType;
import com.iflytek.business.operation.entity.UserDictInfo;
import com.iflytek.business.operation.interfaces.OperationInfo;
import com.iflytek.util.StringUtil;
import com.iflytek.util.log.Logging;
import com.iflytek.util.xml.XmlDoc;
import com.iflytek.util.xml.XmlElement;
import com.iflytek.util.xml.XmlParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 协议结果解析器，根据相关接口生成指定的结果类对象
 */
public final class OperationResultFactory
{
    /**
     * 日志标识
     */
    final static String TAG = "OperationResultFactory";
    /**
     * 获取接口结果
     * @param iCmdType 协议命令字
     * @param result 接口结果字符串
     * @return OperationInfo 结果对象
     */
    static OperationInfo obtain(int iCmdType, String result)
    {
    	// A null or empty reply ends here before the command code is checked, so every builder
    	// reached through obtain receives a non-empty string.
    	if ( null == result || 0 >= result.length() )
		{
			return null;
		}
        //生成不同类型的结果对象
        switch (iCmdType)
		{
		// Codes not listed, such as 0, 17 or any value above 25, fall to the default branch and
		// yield null, the same value an unparseable reply gives, so callers cannot tell the two
		// apart from the return value.
		case 1:
			return getRunConfig(result);
		case 2:
			return getLoginResult(result);
			//BasicInfo
		case 3:
		case 5:
		case 7:
		case 9:
		case 10:
		case 11:
		case 12:
		case 22:
		case 25:
			// These nine codes share getBasicResult, which keeps only status and descinfo, so any
			// other fields in those replies are dropped.
			return getBasicResult(result);
		case 4:
			return getVersionResult(result);
		case 6:
			return getFeeInfoResult(result);
		case 8:
			return getUserDictResult(result);
		case 13:
			return getRecommendInfo(result);
		case 14:
			return getCustomizeInfo(result);
		case 15:
			return getAboutInfo(result);
		case 16:
			return getStrokeInfo(result);
		case 18:
			return getSkinInfo(result);
		case 19:
			return getHotWord(result);
		case 20:
			return getNewsCategory(result);
		case 21:
			return getNews(result);
		case 23:
			return getDownResInfo(result);
		case 24:
			return getGreeting(result);
		default:
			return null;
		}
    }
    
    //获取问候语接口结果
    private static GreetingInfo getGreeting(String result)
    {
        if(null == result || 0 == result.length())
            return null;
        GreetingInfo result_info = null;
        final HashMap<String,String> mapValues = parseResult(result);
        if(mapValues == null)
            return null;
        String sStatus = mapValues.get(TagName.status);
        if(null == sStatus || 0 == sStatus.length())
            return null;
        result_info = new GreetingInfo();
        // Any non-empty status other than a case-insensitive "success", for example "fail", still
        // yields an object with successful set to false rather than null.
        result_info.setSuccessful(sStatus.equalsIgnoreCase(TagName.success));
        result_info.setDesc(mapValues.get(TagName.descinfo));
        String tmp_content;
        String tmp_gid;
        String tmp_typeid;
        String tmp_showid;
        // Items are read as greeting0content, greeting0gid, greeting1content and so on, the keys
        // parseResult gives to repeated greeting groups. The loop ends at the first index where
        // any of the four values is empty or absent, so a group missing only its showid also hides
        // every later group.
        for(int i = 0;;i++)
        {
            tmp_content = mapValues.get(TagName.Greeting + i + TagName.content);
            tmp_gid = mapValues.get(TagName.Greeting + i + TagName.Gid);
            tmp_typeid = mapValues.get(TagName.Greeting + i + TagName.TypeID);
            tmp_showid = mapValues.get(TagName.Greeting + i + TagName.ShowID);
            if(StringUtil.isEmpty(tmp_content) || StringUtil.isEmpty(tmp_gid) 
                    || StringUtil.isEmpty(tmp_typeid) || StringUtil.isEmpty(tmp_showid))
            {
                break;
            }
            GreetingItem item = new GreetingItem(tmp_content, tmp_gid, tmp_typeid, tmp_showid);
            result_info.addGreetingList(item);
        }
        return result_info;
    }
    
    //获取下载资源接口结果
    private static DownResInfo getDownResInfo(String result)
    {
        if(null == result || 0 == result.length())
            return null;
        DownResInfo result_info = null;
        final HashMap<String,String> mapValues = parseResult(result);
        if(mapValues == null)
            return null;
        String sStatus = mapValues.get(TagName.status);
        if(null == sStatus || 0 == sStatus.length())
            return null;
        result_info = new DownResInfo();
        result_info.setSuccessful(sStatus.equalsIgnoreCase(TagName.success));
        result_info.setDesc(mapValues.get(TagName.descinfo));
        // The download url stays null when the reply has no top-level linkurl, even if status is
        // success.
        result_info.setDownloadUrl(mapValues.get(TagName.linkurl));
        return result_info;
    }
    
    /**
     * Unlike most builders here, a reply whose status is not success still returns an object, with
     * mStatus false and empty lists. Only a missing status or a parse failure gives null.
     */
    private static News getNews(String sResult)
    {
        if(sResult == null || sResult.equals(""))
        {
            return null;
        }
        News result = new News();
        final HashMap<String, String> mapValues = parseResult(sResult);
        if ( null == mapValues )
        {
            return null;
        }
        String sStatus = mapValues.get(TagName.status);
        if(sStatus == null || sStatus.equals(""))
        {
            return null;
        }
        
        boolean bStatus = sStatus.equalsIgnoreCase(TagName.success);
        if(bStatus)
        {
            String tmp_title;
            String tmp_source;
            String tmp_newsId;
            // Title, source and newsid must all be present to go on; the loop stops at the first
            // index that lacks any of them.
            for(int i=0; ;i++)
            {
                tmp_title = mapValues.get(TagName.news+i+TagName.title);
                tmp_source = mapValues.get(TagName.news+i+TagName.source);
                tmp_newsId = mapValues.get(TagName.news+i+TagName.newsid);
                if(null == tmp_title || null == tmp_source || null == tmp_newsId)
                {
                    break;
                }
                result.mNewsIdList.add(tmp_newsId);
                result.mSourceList.add(tmp_source);
                result.mTitleList.add(tmp_title);
                // content, marktitle and markcontent are optional and are added even when null, so
                // all six lists keep the same length and index i in each refers to the same news
                // item.
                String tmp_cotent = mapValues.get(TagName.news+i+TagName.content);
                String tmp_mark_title = mapValues.get(TagName.news+i+TagName.marktitle);
                String tmp_mark_content = mapValues.get(TagName.news+i+TagName.markcontent);
                result.mContentList.add(tmp_cotent);
                result.mMarkTitleList.add(tmp_mark_title);
                result.mMarkContentList.add(tmp_mark_content);
            }
            result.mStatus = true;
            return result;
        }
        else
        {
            result.mStatus = false;
        }
        return result;
    }
    
    /**
     * A failure status gives null here, whereas getNews returns an object flagged false for the
     * same reply.
     */
    private static NewsSourceOrCategory getNewsCategory(String sResult)
    {
        if(sResult == null || sResult.equals(""))
        {
            return null;
        }
        final HashMap<String, String> mapValues = parseResult(sResult);
        if ( null == mapValues )
        {
            return null;
        }
        String sStatus = mapValues.get(TagName.status);
        if(sStatus == null || sStatus.equals(""))
        {
            return null;
        }
        boolean bStatus = sStatus.equalsIgnoreCase(TagName.success);
        if(!bStatus)
        {
            return null;
        }
        NewsSourceOrCategory result = new NewsSourceOrCategory();
        String name;
        String categoryid;
        for(int i=0; ;i++)
        {
            name = mapValues.get(TagName.newscategory+i+TagName.name);
            categoryid = mapValues.get(TagName.newscategory+i+TagName.categoryid);
            // The loop stops only when both name and categoryid are empty at index i. If just one
            // is present, the entry is still added, with null or empty text in the other list,
            // which keeps the two lists aligned.
            if(null==name||name.length()==0)
            {
                if(null==categoryid||categoryid.length()==0)
                {
                    break;
                }
            }
            result.mNameList.add(name);
            result.mIdList.add(categoryid);
        }
        return result;
    }
    
    //获取笔画接口结果
    private static StrokeInfo getStrokeInfo(String result)
    {
    	if(null == result || 0 == result.length())
    		return null;
    	StrokeInfo result_info = null;
    	final HashMap<String,String> mapValues = parseResult(result);
		if(mapValues == null)
			return null;
		String sStatus = mapValues.get(TagName.status);
		if(null == sStatus || 0 == sStatus.length())
			return null;
		result_info = new StrokeInfo();
		result_info.setSuccessful(sStatus.equalsIgnoreCase(TagName.success));
		result_info.setDesc(mapValues.get(TagName.descinfo));
		result_info.setLinkUrl(mapValues.get(TagName.linkurl));
		return result_info;
    }
    
    //获取皮肤接口接口结果
    private static NetworkSkinInfo getSkinInfo(String result)
    {
    	if(null == result || 0 == result.length())
    		return null;
    	NetworkSkinInfo result_info = null;
    	final HashMap<String,String> mapValues = parseResult(result);
		if(mapValues == null)
			return null;
		String sStatus = mapValues.get(TagName.status);
		if(null == sStatus || 0 == sStatus.length())
			return null;
		result_info = new NetworkSkinInfo();
		result_info.setSuccessful(sStatus.equalsIgnoreCase(TagName.success));
		result_info.setDesc(mapValues.get(TagName.descinfo));
		// A reply without a count, such as a failure reply, leaves the total at 0.
		String sCount = mapValues.get(TagName.count);
		// Integer.parseInt is not guarded, so a non-numeric count throws NumberFormatException out
		// of this method and out of obtain.
		if(sCount != null)
		{
			result_info.setTotal(Integer.parseInt(sCount));
		}
		int i = 0;
		String tid;
		while(true)
		{
			tid = mapValues.get(TagName.skin+i+TagName.id);
			int id = 0;
			// A skin group without an id keeps id 0; a non-numeric id throws, as a non-numeric
			// count does.
			if(tid != null)
			{
				id = Integer.parseInt(tid);
			}
			String fileName = mapValues.get(TagName.skin+i+TagName.filename);
			String name = mapValues.get(TagName.skin+i+TagName.name);
			String author = mapValues.get(TagName.skin+i+TagName.author);
			String desc = mapValues.get(TagName.skin+i+TagName.desc);
			String imgLinkUrl = mapValues.get(TagName.skin+i+TagName.imglinkurl);
			String linkUrl = mapValues.get(TagName.skin+i+TagName.linkurl);
			String version = mapValues.get(TagName.skin+i+TagName.Version);
			// A group counts as present if any one of filename, linkurl or name is non-empty;
			// author, desc, imglinkurl and version are optional. For example, skin0name alone
			// still adds an item, and the loop then probes skin1.
			if((fileName==null||fileName.length()==0)
					&&(linkUrl==null||linkUrl.length()==0)
					&&(name==null||name.length()==0))
			{
				break;
			}
			final NetworkSkinInfoItem info = new NetworkSkinInfoItem();
			info.setAuthor(author);
			info.setDesc(desc);
			info.setFileName(fileName);
			info.setId(id);
			info.setImageUrl(imgLinkUrl);
			info.setName(name);
			info.setSkinUrl(linkUrl);
			info.setVersion(version);
			result_info.addSkinInfoList(info);
			i++;
		}
		return result_info;
    }
    
    //获取运行配置接口结果
    private static RunConfigInfo getRunConfig(String result)
    {
        // There is no empty check here; parseResult returns null for a null or empty reply, and
        // that ends this method as well.
        final HashMap<String,String> mapValues = parseResult(result);
        if(mapValues == null)
            return null;
        String sStatus = mapValues.get(TagName.status);
        if(sStatus == null || sStatus.equals(""))
            return null;
        final boolean bStatus = sStatus.equalsIgnoreCase(TagName.success);
        // A failure status gives null instead of an object flagged unsuccessful.
        if(!bStatus)
            return null;
        final RunConfigInfo info = new RunConfigInfo();
        info.setUserInfo(mapValues.get(TagName.userinfo));
        
        info.setAdsTitle(mapValues.get(TagName.adstitle));
        info.setAdsContent(mapValues.get(TagName.adscontent));
        info.setSysMessage(mapValues.get(TagName.sysmsg));
        
        info.setSid(mapValues.get(TagName.sid));
        // An empty sid element is stored as null, so callers can test for a session id with a
        // single null check.
        if(info.getSid() != null && info.getSid().length() == 0)
        	info.setSid(null);
        info.setUid(mapValues.get(TagName.Uid));
        
        info.setUpdateType(getUpdateType(mapValues.get(TagName.needupdate)));
        // The update text, version and download url are read only when needupdate is "1" or "2";
        // otherwise they stay unset even if the reply contains them.
        if ( UpdateType.NoNeed != info.getUpdateType() )
        {
            info.setUpdateInfo(mapValues.get(TagName.updateinfo));
            info.setUpdateVesion(mapValues.get(TagName.updateversion));
            info.setDownloadUrl(mapValues.get(TagName.downloadurl));
        }
        
        return info;
    }
    
    //获取登录接口结果
    private static LoginInfo getLoginResult(String result)
    {
        if(null == result || 0 == result.length())
            return null;
        LoginInfo result_info = null;
        final HashMap<String,String> mapValues = parseResult(result);
        if(mapValues == null)
            return null;
        String sStatus = mapValues.get(TagName.status);
        if(null == sStatus || 0 == sStatus.length())
            return null;
        boolean bResult = sStatus.equalsIgnoreCase(TagName.success);
        // Failures return null here, so any LoginInfo this method returns has successful set to
        // true.
        if(!bResult)
            return null;
        result_info = new LoginInfo();
        result_info.setSuccessful(bResult);
        result_info.setDesc(mapValues.get(TagName.descinfo));
        result_info.setSid(mapValues.get(TagName.sid));
        return result_info;
    }
    
    //获取未作为返回参数的接口结果
    private static BasicInfo getBasicResult(String result)
    {
    	if(null == result || 0 == result.length())
    		return null;
    	BasicInfo result_info = null;
    	final HashMap<String,String> mapValues = parseResult(result);
		if(mapValues == null)
			return null;
		String sStatus = mapValues.get(TagName.status);
		if(null == sStatus || 0 == sStatus.length())
			return null;
		result_info = new BasicInfo();
		result_info.setSuccessful(sStatus.equalsIgnoreCase(TagName.success));
		result_info.setDesc(mapValues.get(TagName.descinfo));
		return result_info;
    }
    
    //获取推荐信息接口结果
    private static RecommendInfo getRecommendInfo(String result)
    {
    	if(null == result || 0 == result.length())
    		return null;
    	RecommendInfo result_info = null;
    	final HashMap<String,String> mapValues = parseResult(result);
		if(mapValues == null)
			return null;
		String sStatus = mapValues.get(TagName.status);
		if(null == sStatus || 0 == sStatus.length())
			return null;
		result_info = new RecommendInfo();
		result_info.setSuccessful(sStatus.equalsIgnoreCase(TagName.success));
		result_info.setDesc(mapValues.get(TagName.descinfo));
		result_info.setTime(mapValues.get(TagName.time));
		// Groups are probed as recommend0rdtitle, recommend0rddesc, recommend0rdlinkurl, then
		// recommend1 and so on. A group is kept when any one of its three values is non-empty, and
		// the loop stops at the first index where all three are empty.
		int i = 0;
		while(true)
		{
			String rdTitle = mapValues.get(TagName.recommend+i+TagName.rdtitle);
			String rdDesc = mapValues.get(TagName.recommend+i+TagName.rddesc);
			String rdLinkUrl = mapValues.get(TagName.recommend+i+TagName.rdlinkurl);
			if((rdTitle==null||rdTitle.length()==0)
			&&(rdDesc==null||rdDesc.length()==0)
			&&(rdLinkUrl==null||rdLinkUrl.length()==0))
			{
				break;
			}
			final RecommendItem info = new RecommendItem();
			info.setTitle(rdTitle);
			info.setSummary(rdDesc);
			info.setLinkUrl(rdLinkUrl);
			
			result_info.addRecommendItem(info);
			i++;
		}
		return result_info;
    }
    
    //获取定制信息接口结果
    private static CustomizeInfo getCustomizeInfo(String result)
    {
    	if(null == result || 0 == result.length())
    		return null;
    	CustomizeInfo result_info = null;
    	// The whole raw reply goes to Logging.d before parsing, whatever its status.
    	Logging.d(TAG, "getCustomizeInfo result : " + result);
    	final HashMap<String,String> mapValues = parseResult(result);
		if(mapValues == null)
			return null;
		String sStatus = mapValues.get(TagName.status);
		if(null == sStatus || 0 == sStatus.length())
			return null;
		result_info = new CustomizeInfo();
		result_info.setSuccessful(sStatus.equalsIgnoreCase(TagName.success));
		result_info.setDesc(mapValues.get(TagName.descinfo));
		result_info.setTime(mapValues.get(TagName.time));
		result_info.setName(mapValues.get(TagName.downfromname));
		result_info.setTitle(mapValues.get(TagName.toptitle));
		result_info.setSummary(mapValues.get(TagName.downfromdesc));
		result_info.setLogoUrl(mapValues.get(TagName.logo));
		result_info.setLinkText(mapValues.get(TagName.hrefText));
		result_info.setLinkUrl(mapValues.get(TagName.linkurl));
		return result_info;
    }
    //获取关于信息接口结果
    private static AboutInfo getAboutInfo(String result)
    {
    	if(null == result || 0 == result.length())
    		return null;
    	AboutInfo result_info = null;
    	Logging.d(TAG, "getAboutInfo result : " + result);
    	final HashMap<String,String> mapValues = parseResult(result);
		if(mapValues == null)
			return null;
		String sStatus = mapValues.get(TagName.status);
		if(null == sStatus || 0 == sStatus.length())
			return null;
		result_info = new AboutInfo();
		result_info.setSuccessful(sStatus.equalsIgnoreCase(TagName.success));
		result_info.setDesc(mapValues.get(TagName.descinfo));
		result_info.setTime(mapValues.get(TagName.time));
		result_info.setTitle(mapValues.get(TagName.abouttitle));
		result_info.setLinkUrl(mapValues.get(TagName.linkurl));
		return result_info;
    }
    
  //获取热词接口结果
    private static HotWordInfo getHotWord(String result)
    {
    	if(null == result || 0 == result.length())
    		return null;
    	HotWordInfo result_info = null;
    	Logging.d(TAG, "getHotWordInfo result : " + result);
    	final HashMap<String,String> mapValues = parseResult(result);
		if(mapValues == null)
			return null;
		String sStatus = mapValues.get(TagName.status);
		if(null == sStatus || 0 == sStatus.length())
			return null;
		result_info = new HotWordInfo();
		result_info.setSuccessful(sStatus.equalsIgnoreCase(TagName.success));
		// descinfo is not read for this command, so only status, time, linkurl and upgradeinfo
		// reach the object.
		result_info.setTime(mapValues.get(TagName.time));
		result_info.setLinkUrl(mapValues.get(TagName.linkurl));
		result_info.setUpgradeInfo(mapValues.get(TagName.upgradeinfo));
		return result_info;
    }
  
    /**
     * No status is read, so any reply that parses returns an UpdateInfo. A reply without
     * needupdate gives type NoNeed with no other fields set.
     */
    private static UpdateInfo getVersionResult(String sResult)
    {
        final HashMap<String,String> mapValues = parseResult(sResult);
        if(mapValues == null)
            return null;
        
        final UpdateInfo result = new UpdateInfo();
        result.setUpdateType(getUpdateType(mapValues.get(TagName.needupdate)));
        if ( UpdateType.NoNeed != result.getUpdateType() )
        {
            result.setUpdateInfo(mapValues.get(TagName.updateinfo));
            result.setUpdateVersion(mapValues.get(TagName.updateversion));
            result.setDownloadUrl(mapValues.get(TagName.downloadurl));
        }
        return result;
    }
    
    private static FeeInfo getFeeInfoResult(String result)
    {
        if(null == result || 0 == result.length())
            return null;
        FeeInfo result_info = null;
        final HashMap<String,String> mapValues = parseResult(result);
        if(mapValues == null)
            return null;
        String sStatus = mapValues.get(TagName.status);
        if(null == sStatus || 0 == sStatus.length())
            return null;
        result_info = new FeeInfo();
        result_info.setSuccessful(sStatus.equalsIgnoreCase(TagName.success));
        result_info.setDesc(mapValues.get(TagName.descinfo));
        result_info.setFeeUrl(mapValues.get(TagName.feeUrl));
        result_info.setFeeType(mapValues.get(TagName.feeType));
        result_info.setFeeDesc(mapValues.get(TagName.feeDesc));
        return result_info;
    }
    
    private static UserDictInfo getUserDictResult(String result)
    {
        if(null == result || 0 == result.length())
            return null;
        UserDictInfo result_info = null;
        final HashMap<String,String> mapValues = parseResult(result);
        if(mapValues == null)
            return null;
        String sStatus = mapValues.get(TagName.status);
        if(null == sStatus || 0 == sStatus.length())
            return null;
        result_info = new UserDictInfo();
        result_info.setSuccessful(sStatus.equalsIgnoreCase(TagName.success));
        result_info.setDictUrl(mapValues.get(TagName.dictURL));
        result_info.setDesc(mapValues.get(TagName.descinfo));
        return result_info;
    }
    
    /**
     * Builds the flat map for one reply; the root element's own tag never appears in the keys,
     * only its descendants do. Any exception thrown while parsing or walking the tree is caught
     * and turned into null, so malformed XML looks the same to callers as an empty reply.
     */
    private static HashMap<String, String> parseResult(String sResult)
    {
        if ( null == sResult || 0 >= sResult.length() )
        {
            return null;
        }
        try
        {
            final HashMap<String, String> mapValues = new HashMap<String, String>();
            
            final XmlDoc doc = XmlParser.parse(sResult);
            final XmlElement root = doc.getRoot();
            final LinkedHashMap<String, List<XmlElement>> lstElements = root.getSubElements();
            parseResult("", mapValues, lstElements);
            return mapValues;
        } 
        catch (Exception e)
        {
        }
        
        return null;
    }
    
    /**
     * Walks one level of children and writes leaf text into mapValues under the given key prefix.
     * A leaf whose tag occurs once among its siblings is stored as prefix plus tag, and repeated
     * leaves get their position appended. An element with children always adds its position, even
     * when its tag is unique, and recurses with that as the new prefix. For example, a root
     * holding status and two greeting elements, each with content, gives status, greeting0content
     * and greeting1content.
     */
    private static void parseResult(String key, final HashMap<String, String> mapValues, final LinkedHashMap<String, List<XmlElement>> lstElements )
    {
    	final Iterator<?> it = lstElements.entrySet().iterator();
    	Map.Entry<String, List<XmlElement>> entry;
    	for ( int i = 0; i < lstElements.size() ; i++)
    	{
    	    // The loop counts up to the map size and advances the iterator itself, so each entry
    	    // is visited once, in the insertion order that LinkedHashMap keeps.
    	    entry = (Map.Entry<String, List<XmlElement>>) it.next();
    		for ( int j = 0; j < entry.getValue().size(); j++ )
    		{
    			final LinkedHashMap<String, List<XmlElement>> lstSubElements = entry.getValue( ).get( j ).getSubElements( );
    			if ( null == lstSubElements || 0 >= lstSubElements.size( ) )
    			{
    				// If a leaf such as status were repeated, it would be stored as status0 and
    				// status1, so a lookup of status returns null and the builders treat the reply
    				// as having no status.
    				if ( 1 == entry.getValue( ).size( ) )
    				{
    	                mapValues.put( key + entry.getKey( ), entry.getValue( ).get( j ).getValue( ) );
    				}
    				else
    				{
    	                mapValues.put( key + entry.getKey( ) + j, entry.getValue( ).get( j ).getValue( ) );
    			    }
    			}
    			else
    			{
    				final String sKey = key + entry.getKey() + j;
    				parseResult( sKey, mapValues, lstSubElements );
    			}
    		}
    	}
    }
    
    /**
     * 获取升级类型
     * @param value 服务端返回的升级类型
     * @return 升级类型
     */
    private static UpdateType getUpdateType(String value)
    {
        // Matching is exact: "1" gives Recommend, "2" gives Force, and null or any other text,
        // such as "0" or " 1", gives NoNeed.
        if ( null == value )
        {
            return UpdateType.NoNeed;
        }
        if ( value.equals( "1" ) )
        {
            return UpdateType.Recommend;
        }
        else if ( value.equals( "2" ) )
        {
            return UpdateType.Force;
        }
        else
        {
            return UpdateType.NoNeed;
        }
    }
}
