/*
 * Turns a speech recognizer result into one of the app's RecognitionResult subclasses. parse wraps
 * the result in a VoiceAssistResultFilter, takes the service from result.mFocus and the operation
 * from the filter, and picks a branch by service and then by operation. Each branch copies the
 * filter's lists into the new result's fields. Some branches also build web page URLs from the
 * recognized slots, and the restaurant branch parses the raw XML again to extract a paging
 * parameter. The class holds no state: each call works only on its argument and returns null when
 * no branch builds a result.
 */
package com.miui.voicerecognizer.xunfei;

import com.iflytek.business.speech.RecognizerResult;
import com.miui.voicerecognizer.common.model.AlarmRecognitionResult;
import com.miui.voicerecognizer.common.model.AppRecognitionResult;
import com.miui.voicerecognizer.common.model.ContactRecognitionResult;
import com.miui.voicerecognizer.common.model.ContactSendRecognitionResult;
import com.miui.voicerecognizer.common.model.DialogRecognitionResult;
import com.miui.voicerecognizer.common.model.MapRecognitionResult;
import com.miui.voicerecognizer.common.model.MusicRecognitionResult;
import com.miui.voicerecognizer.common.model.PoiRecognitionResult;
import com.miui.voicerecognizer.common.model.PoiRestaurant;
import com.miui.voicerecognizer.common.model.RecognitionResult;
import com.miui.voicerecognizer.common.model.SmsRecognitionResult;
import com.miui.voicerecognizer.common.model.WeatherRecognitionResult;
import com.miui.voicerecognizer.common.model.WebRecognitionResult;
import com.miui.voicerecognizer.common.util.Util;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XunfeiParser
{
    /**
     * Returns null when mFocus is null, when the service matches no branch, or when a branch that
     * needs a particular operation gets a different one. Most services are compared
     * case-insensitively, but contacts, music and stock use equals, so "Music" falls through to
     * null.
     */
    public static RecognitionResult parse(RecognizerResult result)
    {
        RecognitionResult mResult = null;
        // Every field below is read through this filter. result itself is only read again for
        // mFocus and, in the restaurant branch, for mXmlDoc.
        VoiceAssistResultFilter filter = new VoiceAssistResultFilter(result);
        String service = result.mFocus;
        if (service != null)
        {
            // May be null. The constant-first equalsIgnoreCase checks below then just return
            // false, while the telephone branch tests for null itself.
            String operation = filter.getOperation();
            if (service.equalsIgnoreCase("dialog"))
            {
                DialogRecognitionResult dialog =
                        new DialogRecognitionResult();
                mResult = dialog;
                dialog.mRawText = filter.getRawText();
                dialog.mTip = filter.getTip();
                dialog.mPageUrl = filter.getPageUrl();
                dialog.mAnswer = filter.getAnswer();
                // The answer text is also the text to be spoken.
                dialog.mTtsContent = dialog.mAnswer;
            }
            else if (service.equalsIgnoreCase("telephone"))
            {
                // Only a call operation builds a result; any other telephone operation returns
                // null.
                if (operation != null && operation.equalsIgnoreCase("call"))
                {
                    ContactRecognitionResult telephone =
                            new ContactRecognitionResult();
                    mResult = telephone;
                    telephone.mRawText = filter.getRawText();
                    telephone.mTip = filter.getTip();
                    telephone.mActionType = RecognitionResult.ActionType.AT_CALL;
                    telephone.mNameTo = filter.getContacts();
                    telephone.mNumberTo = filter.getCodes();
                    // The spoken feedback repeats the tip.
                    telephone.mTtsContent = filter.getTip();
                }
            }
            else if (service.equalsIgnoreCase("message"))
            {
                // send builds an SMS-type contact result with recipients and message body. view
                // builds a plain SMS result carrying only raw text and tip. Any other operation
                // returns null.
                if ("send".equalsIgnoreCase(operation))
                {
                    ContactRecognitionResult message =
                            new ContactRecognitionResult();
                    mResult = message;
                    message.mRawText = filter.getRawText();
                    message.mTip = filter.getTip();
                    message.mActionType = RecognitionResult.ActionType.AT_SMS;
                    message.mNameTo = filter.getContacts();
                    message.mNumberTo = filter.getCodes();
                    message.mContent = filter.getContents();
                    message.mTtsContent = filter.getTip();
                }
                else if ("view".equalsIgnoreCase(operation))
                {
                    SmsRecognitionResult message =
                            new SmsRecognitionResult();
                    mResult = message;
                    message.mRawText = filter.getRawText();
                    message.mTip = filter.getTip();
                }
            }
            else if (service.equals("contacts"))
            {
                // Created before the operation is checked, so every contacts request returns this
                // object. An unknown operation leaves it with only raw text and tip.
                ContactSendRecognitionResult contact_send =
                        new ContactSendRecognitionResult();
                mResult = contact_send;
                contact_send.mRawText = filter.getRawText();
                contact_send.mTip = filter.getTip();
                if ("send".equalsIgnoreCase(operation))
                {
                    // For send, the receivers go into mNameTo and the contacts list into
                    // mNameToSend. This method sets no action type in this case.
                    contact_send.mNameTo = filter.getReceivers();
                    contact_send.mNameToSend = filter.getContacts();
                    contact_send.mChannels = filter.getChannelElements();
                }
                else if ("view".equalsIgnoreCase(operation) || "query".equalsIgnoreCase(operation))
                {
                    contact_send.mActionType = RecognitionResult.ActionType.AT_QUERY;
                    contact_send.mNameTo = filter.getContacts();
                }
                else if ("create".equalsIgnoreCase(operation))
                {
                    contact_send.mActionType = RecognitionResult.ActionType.AT_CREATE;
                    contact_send.mNameTo = filter.getContacts();
                    contact_send.mNumberTo = filter.getCodes();
                }
            }
            else if ("app".equalsIgnoreCase(service))
            {
                // Returned for any operation. launch and search both read the app names from the
                // contacts slot and differ only in action type.
                AppRecognitionResult app = new AppRecognitionResult();
                mResult = app;
                app.mRawText = filter.getRawText();
                app.mTip = filter.getTip();
                if ("launch".equalsIgnoreCase(operation))
                {
                    app.mActionType = RecognitionResult.ActionType.AT_LAUNCH;
                    app.mNames = filter.getContacts();
                }
                else if ("search".equalsIgnoreCase(operation))
                {
                    app.mActionType = RecognitionResult.ActionType.AT_SEARCH;
                    app.mNames = filter.getContacts();
                }
            }
            else if ("map".equalsIgnoreCase(service))
            {
                MapRecognitionResult map = new MapRecognitionResult();
                mResult = map;
                map.mRawText = filter.getRawText();
                map.mTip = filter.getTip();
                if ("route".equalsIgnoreCase(operation))
                {
                    map.mActionType = RecognitionResult.ActionType.AT_ROUTE;
                }
                else if ("locate".equalsIgnoreCase(operation))
                {
                    map.mActionType = RecognitionResult.ActionType.AT_LOCATE;
                }
                // Points are copied whatever the operation, even when neither route nor locate
                // matched.
                map.mPoints = filter.getPoints();
            }
            else if ("schedule".equalsIgnoreCase(service))
            {
                // Only create is handled; every other schedule operation returns null.
                if ("create".equalsIgnoreCase(operation))
                {
                    AlarmRecognitionResult xunFeiAlarmResult =
                            new AlarmRecognitionResult();
                    mResult = xunFeiAlarmResult;
                    xunFeiAlarmResult.mRawText = filter.getRawText();
                    xunFeiAlarmResult.mTip = filter.getTip();
                    xunFeiAlarmResult.mActionType = RecognitionResult.ActionType.AT_CREATE;
                    ArrayList<String> clist = filter.getContents();
                    if (clist != null && clist.size() > 0)
                    {
                        // Only the first content entry is kept as the alarm text.
                        xunFeiAlarmResult.mContent = clist.get(0);
                    }
                    ArrayList<String> dlist = filter.getDatetimes();
                    // Datetimes arrive as date and time pairs. [d1, t1, d2, t2] gives start "d1
                    // t1" and end "d2 t2", while two or three entries give only the start.
                    if (dlist.size() >= 4)
                    {
                        xunFeiAlarmResult.mStartTime =
                                dlist.get(0) + " " + dlist.get(1);
                        xunFeiAlarmResult.mEndTime =
                                dlist.get(2) + " " + dlist.get(3);
                    }
                    else if (dlist.size() >= 2)
                    {
                        xunFeiAlarmResult.mStartTime =
                                dlist.get(0) + " " + dlist.get(1);
                    }

                    // 判断是否无效闹钟
                    xunFeiAlarmResult.mOver24h = false;
                    // The joined pair must be in yyyy-MM-dd HH:mm:ss form. Any other shape raises
                    // ParseException, which is logged and skips the timestamps not yet set. Without
                    // a start time there is nothing to parse.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                            Locale.getDefault());
                    if (xunFeiAlarmResult.mStartTime != null)
                    try
                    {
                        long startTimeStamp = formatter.parse(
                                xunFeiAlarmResult.mStartTime).getTime();
                        xunFeiAlarmResult.mStartTimeStamp = startTimeStamp;
                        long curTimeStamp = System.currentTimeMillis();

                        // mOver24h is set when the start has already passed or lies more than
                        // 86,400,000 ms (24 hours) ahead. A start 25 hours out is 90,000,000 ms
                        // away and is flagged; one 2 hours out is not.
                        if (curTimeStamp > startTimeStamp
                                || startTimeStamp - curTimeStamp > 24 * 3600 * 1000)
                        {
                            xunFeiAlarmResult.mOver24h = true;
                        }

                        // The end is parsed only once the start has parsed, because a start
                        // ParseException jumps straight to the catch and leaves both stamps unset.
                        if (xunFeiAlarmResult.mEndTime != null)
                        {
                            xunFeiAlarmResult.mEndTimeStamp = formatter.parse(
                                    xunFeiAlarmResult.mEndTime).getTime();
                        }
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace();
                    }

                    // The first name decides the alarm kind: "clock" in any case gives a clock
                    // alarm, and any other value or a null list gives a calendar entry.
                    ArrayList<String> nlist = filter.getNames();
                    String alarm = nlist != null ? nlist.get(0) : null;
                    if ("clock".equalsIgnoreCase(alarm))
                    {
                        xunFeiAlarmResult.mAlarmType = AlarmRecognitionResult.AlarmType.ALARM_CLOCK;
                    }
                    else
                    {
                        xunFeiAlarmResult.mAlarmType = AlarmRecognitionResult.AlarmType.ALARM_CALENDAR;
                    }
                }
            }
            else if ("website".equalsIgnoreCase(service))
            {
                // Returned for any operation, always with launch as the action. launch takes its
                // URL from the first code and leaves mUrl unset when there is none. Any other
                // operation gets the fixed default URL.
                WebRecognitionResult website = new WebRecognitionResult();
                mResult = website;
                website.mWebType = WebRecognitionResult.WT_TYPE.WT_OUT;
                website.mRawText = filter.getRawText();
                website.mTip = filter.getTip();
                if ("launch".equalsIgnoreCase(operation))
                {
                    website.mActionType = RecognitionResult.ActionType.AT_LAUNCH;
                    ArrayList<String> urllist = filter.getCodes();
                    if (urllist != null && !urllist.isEmpty())
                    {
                        website.mUrl = urllist.get(0);
                    }
                }
                else
                {
                    website.mActionType = RecognitionResult.ActionType.AT_LAUNCH;
                    website.mUrl = "www.xiaomi.com";
                }
            }
            else if ("other".equalsIgnoreCase(service))
            {
                // Only search is handled; the result points to an external page built from the
                // first keyword.
                if ("search".equalsIgnoreCase(operation))
                {
                    WebRecognitionResult other = new WebRecognitionResult();
                    other.mWebType = WebRecognitionResult.WT_TYPE.WT_OUT;
                    other.mRawText = filter.getRawText();
                    other.mTip = filter.getTip();
                    other.mActionType = RecognitionResult.ActionType.AT_LAUNCH;
                    String channel = null;
                    List<String> channels = filter.getChannelElements();
                    if (channels != null && channels.size() > 0)
                    {
                        channel = channels.get(0);
                    }
                    // A missing channel falls back to the default search engine. A channel that is
                    // neither of the two handled names leaves mUrl unset, and so does an empty
                    // keyword list.
                    if (channel == null)
                    {
                        channel = "baidu";
                    }

                    ArrayList<String> keyWords = filter.getNames();
                    if (keyWords != null && keyWords.size() > 0)
                    {
                        String keyWord = keyWords.get(0);
                        if (channel.equalsIgnoreCase("baidu"))
                        {
                            // The one-argument URLEncoder.encode uses the platform default
                            // charset, so non-ASCII keywords are percent-encoded in that charset.
                            other.mUrl = "http://www.baidu.com/s?from=1269a&wd=" + URLEncoder.encode(keyWord);
                        }
                        else if (channel.equalsIgnoreCase("google"))
                        {
                            // The second engine puts the same first keyword into the URL fragment
                            // after #q=.
                            other.mUrl = "http://www.google.com.hk/#q=" + URLEncoder.encode(keyWords.get(0));
                        }
                    }
                    mResult = other;
                }
            }
            else if ("weather".equalsIgnoreCase(service))
            {
                // Only query is handled; cities and dates of interest are passed through
                // unchanged.
                if ("query".equalsIgnoreCase(operation))
                {
                    WeatherRecognitionResult weather =
                            new WeatherRecognitionResult();
                    mResult = weather;
                    weather.mRawText = filter.getRawText();
                    weather.mTip = filter.getTip();
                    weather.mActionType = RecognitionResult.ActionType.AT_QUERY;
                    weather.mCities = filter.getCities();
                    weather.mDatetimes = filter.getIntrestDatetimes();
                }
            }
            else if ("music".equals(service))
            {
                // Returned for any operation, always with play as the action.
                MusicRecognitionResult music = new MusicRecognitionResult();
                mResult = music;
                music.mRawText = filter.getRawText();
                music.mTip = filter.getTip();
                music.mActionType = RecognitionResult.ActionType.AT_PLAY;
                music.mSongs = filter.getSongs();
                music.mArtists = filter.getSingers();
            }
            else if ("stock".equals(service))
            {
                // Only query builds a result: an in-app page for the first code, with the first
                // name as spoken text. If either list is empty, the result has no URL and no TTS
                // text.
                if ("query".equalsIgnoreCase(operation))
                {
                    WebRecognitionResult stock = new WebRecognitionResult();
                    mResult = stock;
                    stock.mWebType = WebRecognitionResult.WT_TYPE.WT_IN;
                    stock.mRawText = filter.getRawText();
                    stock.mTip = filter.getTip();
                    stock.mActionType = RecognitionResult.ActionType.AT_LAUNCH;
                    ArrayList<String> names = filter.getNames();
                    ArrayList<String> codes = filter.getCodes();
                    filter.getCategories();

                    if (names != null && names.size() > 0)
                    {
                        if (codes != null && codes.size() > 0)
                        {
                            String name = names.get(0);

                            stock.mUrl =
                                    "http://stock1.sina.cn/prog/wapsite/stock/v2/daily.php?code="
                                            + codes.get(0);
                            stock.mTtsContent = name;
                        }
                    }
                }
            }
            else if ("flight".equalsIgnoreCase(service))
            {
                // Only query builds a result. It is returned even when fewer than two points leave
                // it without URL and TTS text.
                if ("query".equalsIgnoreCase(operation))
                {
                    WebRecognitionResult allFlightResult =
                            new WebRecognitionResult();
                    allFlightResult.mWebType = WebRecognitionResult.WT_TYPE.WT_IN;
                    allFlightResult.mRawText = filter.getRawText();
                    allFlightResult.mTip = filter.getTip();
                    allFlightResult.mActionType = RecognitionResult.ActionType.AT_LAUNCH;
                    String startLoc = null;
                    String endLoc = null;
                    String beginDate = null;
                    String endDate = null;

                    ArrayList<String> points = filter.getPoints();
                    if (points != null && points.size() >= 2)
                    {
                        // The first two points are the departure and arrival cities; any further
                        // points are ignored.
                        startLoc = points.get(0);
                        endLoc = points.get(1);
                        ArrayList<String> datetimes = filter.getDatetimes();
                        allFlightResult.mTtsContent = filter.getTip();
                        if (datetimes != null && datetimes.size() >= 2)
                        {
                            // The first datetime is the date; the second, stored in endDate, is
                            // the departure time of day.
                            beginDate = datetimes.get(0);
                            endDate = datetimes.get(1);
                        }

                        String url = null;
                        String baseUrl = "http://m.qunar.com/search.action";
                        url = baseUrl + "?begin=" + URLEncoder.encode(startLoc) + "&end="
                                + URLEncoder.encode(endLoc);
                        if (beginDate != null)
                        {
                            // Dashes are removed, so a YYYY-MM-DD date is sent as YYYYMMDD.
                            url += "&date=" + beginDate.replace("-", "");
                        }
                        // map the departure hour to the site's time-of-day slot
                        String timeindex = "0";
                        if (endDate != null)
                        {
                            // The hour is the text before the first colon. "14:30:00" gives 14,
                            // which lies in 13 to 17 and selects slot 3. Hours 6 to 11 give 1, 12
                            // gives 2, and 18 to 23 or 0 to 5 give 4. Slot 0 remains only when no
                            // time was recognized.
                            String[] allh = endDate.split(":");
                            String h = allh[0];
                            int mh = Integer.parseInt(h);
                            if (mh >= 6 && mh < 12)
                            {
                                timeindex = "1";
                            }
                            else if (mh >= 12 && mh < 13)
                            {
                                timeindex = "2";
                            }
                            else if (mh >= 13 && mh < 18)
                            {
                                timeindex = "3";
                            }
                            else if (mh >= 18 || mh < 6)
                            {
                                timeindex = "4";
                            }
                        }

                        url += "&time=" + timeindex;

                        url += "&v=2&f=index&bd_source=";
                        allFlightResult.mUrl = url;
                    }
                    mResult = allFlightResult;
                }
            }
            else if ("train".equalsIgnoreCase(service))
            {
                // Returned for any train operation. With at least two points, the URL carries only
                // the two station names.
                WebRecognitionResult allTrainResult = new WebRecognitionResult();
                mResult = allTrainResult;
                allTrainResult.mWebType = WebRecognitionResult.WT_TYPE.WT_IN;
                allTrainResult.mRawText = filter.getRawText();
                allTrainResult.mTip = filter.getTip();
                allTrainResult.mActionType = RecognitionResult.ActionType.AT_LAUNCH;
                String startLoc = null;
                String endLoc = null;
                String beginDate = null;
                String endDate = null;
                ArrayList<String> points = filter.getPoints();
                if (points != null && points.size() >= 2)
                {
                    startLoc = points.get(0);
                    endLoc = points.get(1);
                    ArrayList<String> datetimes = filter.getDatetimes();
                    allTrainResult.mTtsContent = filter.getTip();
                    if (datetimes != null && datetimes.size() >= 2)
                    {
                        beginDate = datetimes.get(0);
                        endDate = datetimes.get(1);
                    }
                    String url = null;
                    String baseUrl =
                            "http://touch.qunar.com/trainList.jsp?searchType=twoStation";
                    url = baseUrl + "&startstation=" + URLEncoder.encode(startLoc) + "&endstation="
                            + URLEncoder.encode(endLoc);
                    allTrainResult.mUrl = url;
                }
            }
            else if ("translation".equalsIgnoreCase(service))
            {
                // Translations reuse the dialog result. Each translated line is appended with a
                // newline and the trailing one is trimmed, so ["a", "b"] gives "a\nb". mTtsContent
                // is not set here.
                DialogRecognitionResult tranResult = new DialogRecognitionResult();
                mResult = tranResult;

                tranResult.mRawText = filter.getRawText();
                tranResult.mTip = filter.getTip();
                tranResult.mActionType = RecognitionResult.ActionType.AT_TRANSLATE;

                ArrayList<String> tranlist = filter.getTranslateds();
                if (tranlist != null && tranlist.size() > 0)
                {
                    String s = "";
                    for (String tran : tranlist)
                    {
                        s += tran + "\n";
                    }
                    tranResult.mAnswer = s.trim();
                }
            }
            else if ("restaurant".equalsIgnoreCase(service))
            {
                // Built up front but returned only for a query with a non-empty restaurant list;
                // every other case returns null.
                PoiRecognitionResult pois = new PoiRecognitionResult();
                pois.mRawText = filter.getRawText();
                pois.mTip = filter.getTip();
                pois.mPoiProvider = PoiRecognitionResult.PoiProvider.PP_DIANPING;
                pois.mPoiType = PoiRecognitionResult.PoiType.PT_RESTAURANT;
                if ("query".equalsIgnoreCase(operation))
                {
                    pois.mActionType = RecognitionResult.ActionType.AT_QUERY;
                    List<HashMap<String, String>> poisList = filter.getRestaurants();
                    if (poisList != null && poisList.size() != 0)
                    {
                        // the page parameter is the first object without its shop_list elements
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        try
                        {
                            // Rejects documents that declare a DOCTYPE. Such a document then fails
                            // in parse below, the exception is caught, and pageParam stays null.
                            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        }
                        catch (ParserConfigurationException e)
                        {
                            // the platform parser may not support this feature
                        }
                        String pageParam = null;
                        try
                        {
                            DocumentBuilder db = factory.newDocumentBuilder();
                            Document document = db.parse(new ByteArrayInputStream(
                                    result.mXmlDoc.getBytes()));
                            Element root = document.getDocumentElement();

                            NodeList objects = root.getElementsByTagName("object");
                            if (objects.getLength() > 0)
                            {
                                Element object = (Element) objects.item(0);
                                NodeList shopLists = object.getElementsByTagName("shop_list");
                                // getElementsByTagName returns a live list that shrinks as nodes
                                // are removed, so the loop walks from the end to keep the indexes
                                // valid. removeChild only accepts direct children, so a nested
                                // shop_list throws; the catch below handles it and pageParam stays
                                // null.
                                for (int i = shopLists.getLength() - 1; i >= 0; i--)
                                {
                                    object.removeChild(shopLists.item(i));
                                }

                                // The trimmed object is serialized with indentation; a failed
                                // transform also leaves pageParam null.
                                pageParam = Util.xmlToString(object);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        ArrayList<String> pageTotals = filter.getPageTotals();
                        ArrayList<String> serverUrls = filter.getServerUrls();

                        // Defaults to one page when no total was recognized; otherwise the first
                        // total is parsed as an int.
                        int pageTotal = 1;
                        if (pageTotals != null && pageTotals.size() > 0)
                        {
                            pageTotal = Integer.parseInt(pageTotals.get(0));
                        }
                        String serverUrl = null;
                        if (serverUrls != null && serverUrls.size() > 0)
                        {
                            serverUrl = serverUrls.get(0);
                        }

                        pois.mServerUrl = serverUrl;
                        pois.mPageTotal = pageTotal;
                        pois.mPageParam = pageParam;

                        // Each map becomes one PoiRestaurant. Missing keys leave the string fields
                        // null, and coordinates and distance fall back to 0 through the Util
                        // parsers. The phone_numbers value is added as a single list entry, even
                        // when it is null.
                        Iterator<HashMap<String, String>> iterator = poisList.iterator();
                        while (iterator.hasNext())
                        {
                            HashMap<String, String> map = iterator.next();
                            PoiRestaurant item = new PoiRestaurant();
                            item.mId = map.get("id");
                            item.mName = map.get("name");
                            item.mScore = map.get("score");
                            item.mScoreText = map.get("score_text");
                            item.mCategory = map.get("category");
                            item.mAvgPrice = map.get("avg_price");
                            item.mAddress = map.get("address");
                            item.mAddressUrl = map.get("url");
                            item.mPhones.add(map.get("phone_numbers"));
                            item.mLat = Util.stringToDouble(map.get("latitude"));
                            item.mLgt = Util.stringToDouble(map.get("longitude"));
                            item.mDistance = Util.stringToFloat(map.get("distance"));
                            item.mPic = map.get("pic");
                            item.mDishTags = map.get("dish_tags");
                            item.mShopTags = map.get("shop_tags");
                            item.mShopUrl = map.get("shop_url");
                            pois.mPois.add(item);
                        }
                        mResult = pois;
                    }
                }
            }
        }
        return mResult;
    }
}
