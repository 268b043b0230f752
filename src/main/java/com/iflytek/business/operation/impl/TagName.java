/*
 * Holds shared tag and parameter names as string constants; fields declared in an interface are
 * implicitly public, static and final, so the modifiers written here change nothing.
 * OperationResultFactory uses them as keys into its flattened reply map, either alone, such as
 * status, or joined around an index, such as skin plus 0 plus id giving skin0id. Map lookups are
 * case-sensitive, so each value, not the field name, must match the XML tag exactly.
 */
package com.iflytek.business.operation.impl;

/**
 * 请求参数标签
 */
public interface TagName
{
    /**
     * Read by every reply builder except the version one; a missing or empty value makes those
     * builders return null.
     */
    final static String status = "status";
    /**
     * Compared with equalsIgnoreCase, so SUCCESS or Success also count as success.
     */
    final static String success = "success";
    final static String id = "id";
    /**
     * Used for both news categories and skins, giving keys such as newscategory0name and
     * skin0name.
     */
    final static String name = "name";
    final static String IMEI = "imei";
    final static String IMSI = "imsi";
    final static String action = "action";
    final static String appType = "apptype";
    final static String Uid = "uid";
    final static String cmd = "cmd";
    final static String language = "language";
    final static String result = "result";
    final static String descinfo = "descinfo";
    final static String biz_result = "biz_result";
    final static String hand9 = "hand9";
    final static String py9 = "pinyin9";
    final static String recommend = "recommend";
    final static String haschild = "haschild";
    final static String baseurl = "baseurl";
    final static String category = "category";
    final static String categoryid = "categoryid";
    final static String categoryids = "categoryids";
    final static String news = "news";
    final static String newscategory = "newscategory";
    final static String focus = "focus";
    final static String searchUrl = "search_url";
    final static String title = "title";
    final static String source = "source";
    final static String content = "content";
    final static String sourceUrl = "sourceurl";
    final static String dictURL = "dicturl";
    final static String feeUrl = "feeurl";
    final static String feeType = "feetype";
    final static String feeDesc = "feedesc";
    final static String base = "base";
    final static String categorytype = "categorytype";
    final static String sms = "sms";
    final static String smscategory = "smscategory";
    final static String Number = "number";
    final static String time = "time";
    final static String skin = "skin";
    /**
     * Its text is passed to Integer.parseInt, so when present it must hold a decimal integer.
     */
    final static String count = "count";
    /**
     * The value "1" maps to a recommended update and "2" to a forced one; anything else, or
     * absence, means no update.
     */
    final static String needupdate = "needupdate";
    final static String updateinfo = "updateinfo";
    final static String updateversion = "updateversion";
    final static String downloadurl = "downloadurl";
    final static String ap = "ap";
    final static String linkurl = "linkurl";
    final static String logo = "logourl";
    final static String hrefText = "hrefText";
    final static String moreId = "moreid";
    final static String rdtitle = "rdtitle";
    final static String rddesc = "rddesc";
    final static String rdlinkurl = "rdlinkurl";
    final static String downloadFrom = "downfrom";
    final static String downfromname = "downfromname";
    final static String toptitle = "toptitle";
    final static String downfromdesc = "downfromdesc";
    final static String abouttitle = "abouttitle";
    final static String upgradeinfo = "upgradeinfo";
    final static String date = "date";
    final static String author = "author";
    final static String desc = "desc";
    final static String filename = "filename";
    final static String ResType = "restype";
    final static String total = "total";
    final static String object = "object";
    final static String log = "log";
    final static String adscontent = "adscontent";
    final static String adstitle = "adstitle";
    final static String sysmsg = "sysmsg";
    final static String sid = "sid";
    final static String osid = "osid";
    final static String Info = "info";
    /**
     * Differs from descinfo only in case. The builders read descinfo, and the two are distinct map
     * keys.
     */
    final static String descInfo = "descInfo";
    final static String resolution = "resolution";
    final static String usedapp = "usedapp";
    final static String starttime = "starttime";
    final static String Endtime = "endtime";
    final static String oplog = "oplog";
    final static String isshowcontent = "isshowcontent";
    final static String datetime = "datetime";
    final static String os = "os";
    final static String usetime = "usetime";
    final static String ShowID = "showid";
    final static String TypeID = "typeid";
    final static String Gid = "gid";
    /**
     * Prefix for greeting groups, as in greeting0gid. A group is kept only when its content, gid,
     * typeid and showid are all non-empty.
     */
    final static String Greeting = "greeting";
    final static String request = "request";
    final static String Username = "username";
    final static String password = "password";
    final static String EMail = "email";
    final static String Contact = "contact";
    final static String param = "param";
    final static String opcode = "opcode";
    final static String Mode = "mode";
    final static String skinId = "skinid";
    final static String Sex = "sex";
    final static String Aid = "aid";
    final static String Nickname = "nickname";
    final static String marktitle = "marktitle";
    final static String markcontent = "markcontent";
    final static String Type = "type";
    final static String operation = "operation";
    final static String Caller = "caller";
    final static String answer = "answer";
    final static String Ua = "ua";
    final static String rawtext = "rawtext";
    final static String question = "question";
    final static String df = "df";
    /**
     * The value is lowercase, so it yields per-skin keys such as skin0version.
     */
    final static String Version = "version";
    final static String Code = "code";
    final static String userinfo = "userinfo";
    final static String landmark = "landmark";
    final static String py26 = "pinyin26";
    final static String newsid = "newsid";
    final static String imglinkurl = "imglinkurl";
    final static String hand26 = "hand26";
}
