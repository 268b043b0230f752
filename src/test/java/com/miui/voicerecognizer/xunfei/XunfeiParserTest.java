/*
 * Unit tests of XunfeiParser.parse. The parse() helper wraps a focus, an operation and extra
 * result XML in one reply. Every reply has raw text "heard" and a first action whose tip is "tip"
 * and whose channel is "google", handed over in a RecognizerResult. Each test checks which result
 * class and fields come out, and which focus and operation pairs give null. Letter case of the
 * focus matters for some focuses and not for others.
 */
package com.miui.voicerecognizer.xunfei;

import com.iflytek.business.speech.RecognizerResult;
import com.miui.voicerecognizer.common.model.AlarmRecognitionResult;
import com.miui.voicerecognizer.common.model.AppRecognitionResult;
import com.miui.voicerecognizer.common.model.ContactRecognitionResult;
import com.miui.voicerecognizer.common.model.ContactSendRecognitionResult;
import com.miui.voicerecognizer.common.model.DialogRecognitionResult;
import com.miui.voicerecognizer.common.model.MapRecognitionResult;
import com.miui.voicerecognizer.common.model.PoiRecognitionResult;
import com.miui.voicerecognizer.common.model.RecognitionResult;
import com.miui.voicerecognizer.common.model.RecognitionResult.ActionType;
import com.miui.voicerecognizer.common.model.SmsRecognitionResult;
import com.miui.voicerecognizer.common.model.WeatherRecognitionResult;
import com.miui.voicerecognizer.common.model.WebRecognitionResult;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** XunfeiParser's rules, focus by focus, on replies shaped as the cloud sends them. */
public class XunfeiParserTest {
	private static RecognitionResult parse(String focus, String operation, String rest) {
		// rest is placed after the action and inside result, so it can add an object, content, a
		// receiver or a second action.
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><biz_result><rawtext>heard</rawtext><result><focus>" + focus
				+ "</focus><action><operation>" + operation + "</operation><tip>tip</tip><channel>google</channel></action>"
				+ rest + "</result></biz_result>";
		return XunfeiParser.parse(new RecognizerResult("1.1", 0, 0x10, focus, "heard", xml));
	}

	private static String at(long ms) {
		// Formats the attributes a datetime element takes, to the second and in the default time
		// zone, so times parsed back lose their milliseconds.
		return new SimpleDateFormat("'date=\"'yyyy-MM-dd'\" time=\"'HH:mm:ss'\"'").format(new Date(ms));
	}

	@Test
	public void scheduleCreate_alarmTypeFromName_timesAndOver24h() {
		// An hour ahead keeps the alarm in the future and within 24 hours.
		long soon = System.currentTimeMillis() + 3600_000L;
		AlarmRecognitionResult clock = (AlarmRecognitionResult) parse("schedule", "create",
				"<object><name>clock</name><datetime " + at(soon) + "/><datetime " + at(soon + 60_000L) + "/></object><content>wake</content>");
		// The object name clock makes an alarm clock; any other name, or none, makes a calendar
		// entry.
		assertEquals(AlarmRecognitionResult.AlarmType.ALARM_CLOCK, clock.mAlarmType);
		assertEquals(ActionType.AT_CREATE, clock.mActionType);
		assertEquals("wake", clock.mContent);
		// Compared in whole seconds because at() drops milliseconds; the second datetime becomes
		// the end time.
		assertEquals(soon / 1000, clock.mStartTimeStamp / 1000);
		assertEquals(soon / 1000 + 60, clock.mEndTimeStamp / 1000);
		assertFalse(clock.mOver24h);

		// soon minus 2 h is an hour in the past, which the parser flags as over 24 h; a single
		// datetime leaves the end time null.
		AlarmRecognitionResult past = (AlarmRecognitionResult) parse("schedule", "create",
				"<object><name>meeting</name><datetime " + at(soon - 7200_000L) + "/></object>");
		assertEquals(AlarmRecognitionResult.AlarmType.ALARM_CALENDAR, past.mAlarmType);
		assertTrue(past.mOver24h);
		assertNull(past.mEndTime);

		AlarmRecognitionResult bare = (AlarmRecognitionResult) parse("schedule", "create", "");
		assertEquals(AlarmRecognitionResult.AlarmType.ALARM_CALENDAR, bare.mAlarmType);
		assertNull(bare.mStartTime);
		// Only create is accepted for schedule; view gives null.
		assertNull(parse("schedule", "view", ""));
	}

	@Test
	public void telephoneAndMessage() {
		ContactRecognitionResult call = (ContactRecognitionResult) parse("telephone", "call",
				"<object><name>A</name><name>B</name><code>123</code></object>");
		assertEquals(ActionType.AT_CALL, call.mActionType);
		// Every name and code in the object is kept, in order.
		assertEquals(Arrays.asList("A", "B"), call.mNameTo);
		assertEquals(Arrays.asList("123"), call.mNumberTo);
		// The action's tip becomes the text to speak, and rawtext becomes mRawText.
		assertEquals("tip", call.mTtsContent);
		assertEquals("heard", call.mRawText);
		assertNull(parse("telephone", "dial", ""));
		// A second action adds to the first: its operation and tip come first.
		assertEquals("tip", parse("telephone", "call", "<action><operation>dial</operation><tip>tip2</tip></action>").mTip);

		// Message is accepted capitalised here and in lower case below, unlike contacts.
		ContactRecognitionResult sms = (ContactRecognitionResult) parse("Message", "send",
				"<object><name>A</name></object><content>hi</content><content>there</content>");
		assertEquals(ActionType.AT_SMS, sms.mActionType);
		// Each content element is a separate entry.
		assertEquals(Arrays.asList("hi", "there"), sms.mContent);
		assertTrue(parse("message", "view", "") instanceof SmsRecognitionResult);
		// For message, view gives an SmsRecognitionResult and delete gives null.
		assertNull(parse("message", "delete", ""));
	}

	@Test
	public void contactsByOperation_focusMatchedExactly() {
		ContactSendRecognitionResult send = (ContactSendRecognitionResult) parse("contacts", "send",
				"<object><name>C</name></object><receiver>R</receiver>");
		// For send, receiver fills mNameTo, the object names fill mNameToSend and the action
		// channel fills mChannels.
		assertEquals(Arrays.asList("R"), send.mNameTo);
		assertEquals(Arrays.asList("C"), send.mNameToSend);
		assertEquals(Arrays.asList("google"), send.mChannels);
		assertEquals(ActionType.AT_QUERY, parse("contacts", "query", "").mActionType);
		ContactSendRecognitionResult create = (ContactSendRecognitionResult) parse("contacts", "create",
				"<object><name>C</name><code>5</code></object>");
		assertEquals(ActionType.AT_CREATE, create.mActionType);
		assertEquals(Arrays.asList("5"), create.mNumberTo);
		// Contacts with a capital letter is not recognised, because this focus is matched exactly.
		assertNull(parse("Contacts", "query", ""));
	}

	@Test
	public void appMapAndWeb() {
		AppRecognitionResult app = (AppRecognitionResult) parse("app", "search", "<object><name>calc</name></object>");
		assertEquals(ActionType.AT_SEARCH, app.mActionType);
		assertEquals(Arrays.asList("calc"), app.mNames);
		MapRecognitionResult map = (MapRecognitionResult) parse("map", "other", "<object><point>P</point></object>");
		// An unknown map operation still gives a result, with no action type but with the points
		// kept.
		assertNull(map.mActionType);
		assertEquals(Arrays.asList("P"), map.mPoints);

		// A website code is used as the URL; without one, open falls back to a fixed default.
		assertEquals("http://x", ((WebRecognitionResult) parse("website", "launch", "<object><code>http://x</code></object>")).mUrl);
		assertEquals("www.xiaomi.com", ((WebRecognitionResult) parse("website", "open", "")).mUrl);
		// An unknown focus with search builds an external search URL from the object name.
		WebRecognitionResult search = (WebRecognitionResult) parse("other", "search", "<object><name>q</name></object>");
		assertEquals("http://www.google.com.hk/#q=q", search.mUrl);
		assertEquals(WebRecognitionResult.WT_TYPE.WT_OUT, search.mWebType);
		WebRecognitionResult stock = (WebRecognitionResult) parse("stock", "query", "<object><name>S</name><code>600000</code></object>");
		assertEquals("http://stock1.sina.cn/prog/wapsite/stock/v2/daily.php?code=600000", stock.mUrl);
		// The stock's code goes into the URL, and its name becomes the text to speak.
		assertEquals("S", stock.mTtsContent);
		WebRecognitionResult flight = (WebRecognitionResult) parse("flight", "query",
				"<object><point>A</point><point>B</point><datetime date=\"2026-01-02\" time=\"14:30:00\"/></object>");
		// The two points become begin and end, the date is written without dashes, and the 14:30
		// time comes out as time=3.
		assertEquals("http://m.qunar.com/search.action?begin=A&end=B&date=20260102&time=3&v=2&f=index&bd_source=", flight.mUrl);
		WebRecognitionResult train = (WebRecognitionResult) parse("train", "query", "<object><point>A</point></object>");
		assertEquals(WebRecognitionResult.WT_TYPE.WT_IN, train.mWebType);
		// A train query is handled in-app: type WT_IN and no URL.
		assertNull(train.mUrl);
	}

	@Test
	public void weatherTranslationDialogRestaurantAndUnknown() {
		WeatherRecognitionResult weather = (WeatherRecognitionResult) parse("weather", "query",
				"<object><city>X</city><interest_datetime><datetime date=\"2026-01-02\" time=\"00:00:00\"/></interest_datetime></object>");
		assertEquals(Arrays.asList("X"), weather.mCities);
		// Each interest datetime adds its date and its time as two entries.
		assertEquals(Arrays.asList("2026-01-02", "00:00:00"), weather.mDatetimes);
		DialogRecognitionResult tr = (DialogRecognitionResult) parse("translation", "",
				"<object><translated>a</translated><translated>b</translated></object>");
		// Translated parts are joined with newlines.
		assertEquals("a\nb", tr.mAnswer);
		// Dialog is accepted in upper case too, and the answer becomes the text to speak.
		DialogRecognitionResult dialog = (DialogRecognitionResult) parse("DIALOG", "", "<object><answer>yes</answer></object>");
		assertEquals("yes", dialog.mTtsContent);

		PoiRecognitionResult pois = (PoiRecognitionResult) parse("restaurant", "query",
				"<object><page_total>3</page_total><shop_list><shop><name>N</name><latitude>1.5</latitude>"
						+ "<phone_numbers><number>1</number><number>2</number></phone_numbers></shop></shop_list></object>");
		assertEquals(3, pois.mPageTotal);
		assertEquals("N", pois.mPois.get(0).mName);
		assertEquals(1.5, pois.mPois.get(0).mLat, 0);
		// A shop's phone numbers are joined with a space into one entry.
		assertEquals(Arrays.asList("1 2"), pois.mPois.get(0).mPhones);
		assertTrue(pois.mPageParam.contains("page_total"));
		// mPageParam keeps the paging fields but not the shop list.
		assertFalse(pois.mPageParam.contains("shop"));
		// A restaurant reply with no shops gives null, as does the unknown weibo focus.
		assertNull(parse("restaurant", "query", "<object/>"));
		assertNull(parse("weibo", "send", ""));
	}
}
