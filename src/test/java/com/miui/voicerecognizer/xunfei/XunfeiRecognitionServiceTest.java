package com.miui.voicerecognizer.xunfei;

import android.speech.IRecognitionService;
import android.speech.SpeechRecognizer;

import com.iflytek.business.speech.RecognizerResult;
import com.iflytek.business.speech.aitalk.interfaces.AitalkResult;
import com.iflytek.business.speech.aitalk.interfaces.Slot;
import com.iflytek.client.speech.config.ResultsAnalyser;
import com.iflytek.msc.MSC;
import com.miui.voicerecognizer.common.location.AddressInfo;
import com.miui.voicerecognizer.common.model.AlarmRecognitionResult;
import com.miui.voicerecognizer.xunfei.host.HostGeocoder;
import com.miui.voicerecognizer.xunfei.host.HostPermissionChecker;
import com.miui.voicerecognizer.xunfei.host.RecognizeJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The recognize job: the service found through the manifest, listened to through its binder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostGeocoder.class, HostPermissionChecker.class })
public class XunfeiRecognitionServiceTest {
	private static final String DATA = "src/test/resources/recognize/";

	private static IRecognitionService bind(String audio, String reply, String... contacts) throws Exception {
		System.setProperty(MSC.REPLY_PROPERTY, DATA + reply);
		RecognizeJob.setUpPlatform(RecognizeJob.readPcm(new File(DATA + audio)), contacts);
		return RecognizeJob.bind();
	}

	@Test
	public void stopGivesParsedResultWithAddress_cloudGetsCityStreetAndContacts() throws Exception {
		IRecognitionService service = bind("speech.wav", "schedule.xml", "张三", "李四");
		RecognizeJob.locate(new String[] { "39.9", "116.4", "北京市", "中关村大街" });
		RecognizeJob.Client client = RecognizeJob.listen(service, 500, -1);

		assertTrue(client.events.toString(), client.events.containsAll(Arrays.asList("beginningOfSpeech", "(stop)", "endOfSpeech")));
		assertEquals("schedule", client.results.getString("focus"));
		AlarmRecognitionResult alarm = (AlarmRecognitionResult) client.results.getSerializable("android.speech.extra.RESULTS");
		assertEquals(AlarmRecognitionResult.AlarmType.ALARM_CLOCK, alarm.mAlarmType);
		assertEquals("起床", alarm.mContent);
		AddressInfo address = client.results.getParcelable("address", AddressInfo.class);
		assertEquals("北京市", address.mAddress.getLocality());
		assertEquals(39.9, address.mLocation.getLatitude(), 1e-9);
		assertTrue(MSC.received(), MSC.received().contains("vacity=北京市,vastreet=中关村大街"));
		assertTrue(MSC.received(), MSC.received().contains("upload contacts (sub=iat,dtt=contact): [张三, 李四]"));
	}

	@Test
	public void silenceGivesNoSpeechError_thenTheNextStartWorks() throws Exception {
		IRecognitionService service = bind("silence.pcm", "app.xml");
		RecognizeJob.Client first = RecognizeJob.listen(service, -1, -1);
		assertEquals(SpeechRecognizer.ERROR_SPEECH_TIMEOUT, first.error);

		RecognizeJob.setUpPlatform(RecognizeJob.readPcm(new File(DATA + "speech.wav")), new String[0]);
		RecognizeJob.Client second = RecognizeJob.listen(service, -1, -1);
		assertEquals(Arrays.asList("beginningOfSpeech", "endOfSpeech"),
				Arrays.asList(second.events.get(0), second.events.get(second.events.size() - 2)));
		assertEquals("app", second.results.getString("focus"));
	}

	@Test
	public void cancelEndsTheSessionWithoutCallbacks() throws Exception {
		IRecognitionService service = bind("speech.wav", "call.xml");
		RecognizeJob.Client client = RecognizeJob.listen(service, -1, 400);
		assertEquals("(cancel)", client.events.get(client.events.size() - 1));
		assertEquals(null, client.results);
	}

	@Test
	public void aZeroTimeoutWaitsForSpeech() throws Exception {
		IRecognitionService service = bind("speech.wav", "app.xml");
		com.iflytek.client.speech.impl.SpeechRecognizer.getInstance().setVadParams(3000, 2000, 0);
		RecognizeJob.Client client = RecognizeJob.listen(service, -1, -1);
		assertEquals("app", client.results.getString("focus"));
		Matcher up = Pattern.compile("(?s).*, up (\\d+) bytes").matcher(MSC.received());
		assertTrue(MSC.received(), up.find() && Integer.parseInt(up.group(1)) >= 21760); // the last session heard all 0.68 s of speech
	}

	@Test
	public void aLowLocalResultAfterAHighOneLeavesTheHighOnesFocusAndText() {
		List<AitalkResult> local = Arrays.asList(localResult(80, 90001, "相机"), localResult(40, 50001, "张三"));
		List<RecognizerResult> results = new ArrayList<>();
		new ResultsAnalyser(RuntimeEnvironment.getApplication()).getAitalkResults(local, results);
		assertEquals("app 相机 80", results.get(0).mFocus + " " + results.get(0).mContent + " " + results.get(0).mConfidence);
	}

	private static AitalkResult localResult(int confidence, int id, String text) {
		Slot slot = new Slot();
		slot.mItemIds = new int[] { id };
		slot.mItemTexts = new String[] { text };
		AitalkResult result = new AitalkResult();
		result.mSlotList.add(slot);
		result.mConfidence = confidence;
		return result;
	}
}
