/*
 * Robolectric tests of speech recognition end to end, with the geocoder and permission checks
 * replaced by host shadows. bind() points the MSC layer at a reply file through a system property,
 * sets up the platform with recorded audio and contacts, and binds the service.
 * RecognizeJob.listen then drives one session and returns a Client holding the events, the results
 * bundle or the error code. MSC.received() is a transcript of what the engine was sent, which the
 * tests search. The last tests drive MscRecognizer directly through the Worker listener, and
 * ResultsAnalyser on its own.
 */
package com.miui.voicerecognizer.xunfei;

import android.speech.IRecognitionService;
import android.speech.SpeechRecognizer;

import com.iflytek.business.speech.RecognizerResult;
import com.iflytek.business.speech.aitalk.interfaces.AitalkResult;
import com.iflytek.business.speech.aitalk.interfaces.Slot;
import com.iflytek.business.speech.msc.impl.MscRecognizer;
import com.iflytek.business.speech.msc.interfaces.IMscListener;
import com.iflytek.client.speech.config.ResultsAnalyser;
import com.iflytek.client.speech.config.VaMscConfig;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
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
		// Fixes the reported location: latitude, longitude, city and street.
		RecognizeJob.locate(new String[] { "39.9", "116.4", "北京市", "中关村大街" });
		// The second and third arguments time a stop and a cancel, -1 for none, as the recorded
		// (stop) and (cancel) events show.
		RecognizeJob.Client client = RecognizeJob.listen(service, 500, -1);

		assertTrue(client.events.toString(), client.events.containsAll(Arrays.asList("beginningOfSpeech", "(stop)", "endOfSpeech")));
		assertEquals("schedule", client.results.getString("focus"));
		// The parsed result travels as a Serializable under the standard results key, beside the
		// raw focus.
		AlarmRecognitionResult alarm = (AlarmRecognitionResult) client.results.getSerializable("android.speech.extra.RESULTS");
		assertEquals(AlarmRecognitionResult.AlarmType.ALARM_CLOCK, alarm.mAlarmType);
		assertEquals("起床", alarm.mContent);
		AddressInfo address = client.results.getParcelable("address", AddressInfo.class);
		assertEquals("北京市", address.mAddress.getLocality());
		assertEquals(39.9, address.mLocation.getLatitude(), 1e-9);
		// The city and street from the location, and the contact names, reach the engine.
		assertTrue(MSC.received(), MSC.received().contains("vacity=北京市,vastreet=中关村大街"));
		assertTrue(MSC.received(), MSC.received().contains("upload contacts (sub=iat,dtt=contact): [张三, 李四]"));
		// Another start: a street whose suffix has two characters is kept whole.
		RecognizeJob.bind();
		RecognizeJob.locate(new String[] { "31.2", "121.5", "上海市", "世纪大道" });
		assertEquals("世纪大道", Setting.getInstance().getString("VaStreet"));
	}

	@Test
	public void silenceGivesNoSpeechError_thenTheNextStartWorks() throws Exception {
		IRecognitionService service = bind("silence.pcm", "app.xml");
		RecognizeJob.Client first = RecognizeJob.listen(service, -1, -1);
		// Silence ends the session with a speech timeout.
		assertEquals(SpeechRecognizer.ERROR_SPEECH_TIMEOUT, first.error);

		// New audio for the same bound service shows that a failed session leaves it usable.
		RecognizeJob.setUpPlatform(RecognizeJob.readPcm(new File(DATA + "speech.wav")), new String[0]);
		RecognizeJob.Client second = RecognizeJob.listen(service, -1, -1);
		// The first event and the one before last are checked, leaving the last free.
		assertEquals(Arrays.asList("beginningOfSpeech", "endOfSpeech"),
				Arrays.asList(second.events.get(0), second.events.get(second.events.size() - 2)));
		assertEquals("app", second.results.getString("focus"));
	}

	@Test
	public void cancelEndsTheSessionWithoutCallbacks() throws Exception {
		IRecognitionService service = bind("speech.wav", "call.xml");
		RecognizeJob.Client client = RecognizeJob.listen(service, -1, 400);
		// The cancel is the last event, and no results bundle arrives.
		assertEquals("(cancel)", client.events.get(client.events.size() - 1));
		assertEquals(null, client.results);
	}

	@Test
	public void cloudWorker_uploadWhileTheResultIsAwaitedRuns_trafficIsCounted() throws Exception {
		System.setProperty(MSC.REPLY_PROPERTY, DATA + "app.xml");
		Worker worker = new Worker("flow");
		MscRecognizer msc = worker.start();
		msc.beginRecognize("all", null, 16000);
		// Four bytes of audio, which the traffic count must report as sent.
		msc.putRecordData(new byte[] { 0, 0x40, 0, 0x40 }, 4);
		msc.stopRecognize();
		// The worker is now parked in setLastTrafficFlow, so the upload is issued while the result
		// is still awaited.
		assertTrue(worker.held.await(5, TimeUnit.SECONDS));
		msc.uploadContact(new String[] { "张三" });
		// Releasing the worker lets the upload proceed; a grammar id with error 0 shows it ran.
		worker.release.countDown();

		assertTrue(worker.grammar.await(5, TimeUnit.SECONDS));
		assertEquals(4, worker.up);
		assertTrue(String.valueOf(worker.down), worker.down > 0);
	}

	@Test
	public void cloudWorker_uninitializeInASessionThenInitialize_initsTheEngineAgain() throws Exception {
		Worker worker = new Worker("begin");
		MscRecognizer msc = worker.start();
		// split with limit -1 keeps trailing empty strings, so the length is one more than the
		// number of inits; for example, one earlier init gives 2.
		int inits = MSC.received().split("init: ", -1).length;
		msc.beginRecognize("all", null, 16000);
		// The worker is held in onSessionBegin, so uninitialize and initialize happen inside the
		// open session.
		assertTrue(worker.held.await(5, TimeUnit.SECONDS));
		msc.uninitialize();
		msc.initialize("appid", 1000);
		worker.release.countDown();

		// Polls up to 50 times at 100 ms for the extra init.
		for (int i = 0; i < 50 && MSC.received().split("init: ", -1).length == inits; i++) {
			Thread.sleep(100);
		}
		assertEquals(inits + 1, MSC.received().split("init: ", -1).length);
	}

	/** Listens to the cloud worker, holding it in one callback ("begin" or "flow") until released. */
	private static class Worker implements IMscListener {
		final String holdIn;

		/**
		 * held marks the worker parked, release frees it, and grammar marks a successful contact
		 * upload.
		 */
		final CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1), grammar = new CountDownLatch(1);

		/**
		 * volatile, as they are written on the worker's callback thread and read by the test.
		 */
		volatile int up, down;

		Worker(String holdIn) {
			this.holdIn = holdIn;
		}

		MscRecognizer start() throws InterruptedException {
			MscRecognizer msc = new MscRecognizer(RuntimeEnvironment.getApplication(), this);
			msc.setMscConfig(VaMscConfig.createInstance(RuntimeEnvironment.getApplication()));
			msc.initialize("appid", 1000);
			// Waits until initialisation finishes before handing the recognizer out.
			while (!msc.isIdle()) {
				Thread.sleep(10);
			}
			return msc;
		}

		private void hold(String callback) {
			if (callback.equals(holdIn)) {
				held.countDown();
				try {
					// Waits at most 5 s, so a test that never releases still ends; an interrupt
					// also ends the wait.
					release.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		}

		public void onSessionBegin() {
			hold("begin");
		}

		public void setLastTrafficFlow(int up, int down) {
			this.up = up;
			this.down = down;
			hold("flow");
		}

		public void onContactGrammarID(String grammarId, int errorCode) {
			if (grammarId != null && errorCode == 0) {
				grammar.countDown();
			}
		}

		public void onError(int errorCode) {
		}

		public void onResult(byte[] result, boolean last) {
		}

		public void onSearchResult(byte[] result, int errorCode) {
		}
	}

	@Test
	public void aZeroTimeoutWaitsForSpeech() throws Exception {
		IRecognitionService service = bind("speech.wav", "app.xml");
		// The third VAD value, 0, is the zero timeout under test.
		com.iflytek.client.speech.impl.SpeechRecognizer.getInstance().setVadParams(3000, 2000, 0);
		RecognizeJob.Client client = RecognizeJob.listen(service, -1, -1);
		assertEquals("app", client.results.getString("focus"));
		// The greedy (?s).* makes the match land on the last up count in the transcript.
		Matcher up = Pattern.compile("(?s).*, up (\\d+) bytes").matcher(MSC.received());
		assertTrue(MSC.received(), up.find() && Integer.parseInt(up.group(1)) >= 21760); // the last session heard all 0.68 s of speech
	}

	@Test
	public void aLowLocalResultAfterAHighOneLeavesTheHighOnesFocusAndText() {
		// Two local results: a high-confidence one first and a lower one after it.
		List<AitalkResult> local = Arrays.asList(localResult(80, 90001, "相机"), localResult(40, 50001, "张三"));
		List<RecognizerResult> results = new ArrayList<>();
		new ResultsAnalyser(RuntimeEnvironment.getApplication()).getAitalkResults(local, results);
		// The first output keeps the high result's focus, text and confidence.
		assertEquals("app 相机 80", results.get(0).mFocus + " " + results.get(0).mContent + " " + results.get(0).mConfidence);
	}

	private static AitalkResult localResult(int confidence, int id, String text) {
		// One slot with one item id and one text.
		Slot slot = new Slot();
		slot.mItemIds = new int[] { id };
		slot.mItemTexts = new String[] { text };
		AitalkResult result = new AitalkResult();
		result.mSlotList.add(slot);
		result.mConfidence = confidence;
		return result;
	}
}
