/*
 * Robolectric tests of the SpeechSynthesizer singleton. Every PCM buffer written to an AudioTrack
 * is added to pcmBytes, so the tests can tell how much audio an engine produced. The Listener
 * records its callbacks in order as text and releases latches the tests wait on. tearDown destroys
 * the synthesizer after each test.
 */
package com.iflytek.client.speech.impl;

import android.os.IBinder;

import com.iflytek.business.speech.ITtsListener;
import com.iflytek.business.speech.msc.impl.TtsMscEngine;
import com.iflytek.client.speech.config.TtsMscConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpeechSynthesizerTest {
	private final AtomicInteger pcmBytes = new AtomicInteger();

	private SpeechSynthesizer tts;

	@Before
	public void setUp() {
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcmBytes.addAndGet(data.length));
		tts = SpeechSynthesizer.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		tts.destory();
	}

	@Test
	public void typeOneSpeaksThroughTheCloudEngineAndAnyOtherThroughTheLocalOne() throws Exception {
		tts.initMscTts("appid", 15000); // the local engine stays uncreated

		Listener cloud = new Listener();
		tts.speak("abc", new String[] { "type", "1" }, cloud);
		assertTrue(cloud.done.await(5, TimeUnit.SECONDS));
		assertEquals("begin completed 0 ", cloud.events.toString());
		// The cloud engine wrote three 3840-byte buffers.
		assertEquals(3 * 3840, pcmBytes.get());
		assertTrue(TtsMscConfig.getInstance().getSessionParam(null, 0).endsWith(",vcn=xiaoyan")); // the role set for the session

		Listener local = new Listener();
		tts.speak("abc", new String[] { "type", "0" }, local);
		assertTrue(local.done.await(5, TimeUnit.SECONDS));
		// The local engine reports 32769 and plays nothing, so the byte count stays where the
		// cloud run left it.
		assertEquals("begin completed 32769 ", local.events.toString());
		assertEquals(3 * 3840, pcmBytes.get());
	}

	@Test
	public void aNewTextInterruptsTheCurrentOne() throws Exception {
		assertEquals(0, tts.initAisoundEngine());

		Listener first = new Listener();
		tts.speak("the first text, a long one ".repeat(20), null, first);
		// Waiting for the first text's playback to begin makes the second speak land mid-playback;
		// the repeated text keeps it playing long enough.
		assertTrue(first.begun.await(5, TimeUnit.SECONDS));
		Listener second = new Listener();
		tts.speak("next", null, second);

		assertTrue(second.done.await(5, TimeUnit.SECONDS));
		// The interrupted text gets no completed callback.
		assertEquals("begin interrupted ", first.events.toString());
		assertEquals("begin completed 0 ", second.events.toString());
	}

	@Test
	public void theCloudEngineWithoutItsConfigReportsNotInitialized() {
		// A bare engine, built without the config the synthesizer sets up, refuses to speak with
		// 10111.
		assertEquals(10111, new TtsMscEngine().speak("abc", null, TtsMscEngine.MODE_ASYN));
	}

	private static class Listener implements ITtsListener {
		/**
		 * A synchronized StringBuffer, as callbacks may arrive on another thread than the test's.
		 */
		final StringBuffer events = new StringBuffer();

		final CountDownLatch begun = new CountDownLatch(1);

		/**
		 * Released by either completion or interruption, so a wait on it ends either way.
		 */
		final CountDownLatch done = new CountDownLatch(1);

		@Override
		public void onPlayBeginCallBack() {
			events.append("begin ");
			begun.countDown();
		}

		@Override
		public void onPlayCompletedCallBack(int errCode) {
			events.append("completed ").append(errCode).append(' ');
			done.countDown();
		}

		@Override
		public void onInterruptedCallback() {
			events.append("interrupted ");
			done.countDown();
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}
}
