package com.iflytek.aisound;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the native local TTS engine (Aisound). JniCreate pulls the voice data through the
 * callback: plain text lines, "name=<voice>" and "pitch=<base tone in Hz>" (the form of
 * assets/Resource.mp3 and of the voice files the voice screen downloads). JniSpeak turns the text
 * into 16 kHz mono 16-bit PCM, one short tone per character (silence for spaces and punctuation),
 * handed out one character per chunk through the output callback until done or JniStop.
 */
public class Aisound {
	private static final String TAG = "Aisound";

	private static final int SAMPLE_RATE = 16000;

	private static final int HEAD_SIZE = 256;

	/** JniSpeak before a successful JniCreate. */
	private static final int ERR_NOT_CREATED = 32769;

	/** The voice data is missing or empty. */
	private static final int ERR_NO_RESOURCE = 32776;

	/** The voice data was not handed over or names no pitch. */
	private static final int ERR_BAD_RESOURCE = 32777;

	public interface IAisoundCallback {
		void onReadResCallBack(int fileOffset, int length);

		void onWatchCallBack(int type);

		void onOutPutCallBack(int length, byte[] data);
	}

	private static IAisoundCallback sCallback;

	private static byte[] sResCopy;

	/** Base tone of the voice in Hz; 0 while no engine is created. */
	private static int sBasePitch;

	private static volatile boolean sStop;

	public static void setAisoundCallbak(IAisoundCallback callback) {
		sCallback = callback;
	}

	public static int JniCreate() {
		sBasePitch = 0;
		sResCopy = null;
		if (sCallback != null) {
			sCallback.onReadResCallBack(0, HEAD_SIZE);
		}
		if (sResCopy == null) {
			return ERR_BAD_RESOURCE;
		}
		String data = new String(sResCopy, StandardCharsets.UTF_8);
		if (data.indexOf('\0') >= 0) {
			data = data.substring(0, data.indexOf('\0'));
		}
		data = data.trim();
		Log.i(TAG, "voice data read: " + (data.isEmpty() ? "none" : data.replace('\n', ' ')));
		if (data.isEmpty()) {
			return ERR_NO_RESOURCE;
		}
		for (String line : data.split("\n")) {
			if (line.trim().startsWith("pitch=")) {
				try {
					sBasePitch = Integer.parseInt(line.trim().substring(6));
				} catch (NumberFormatException e) {
					sBasePitch = 0;
				}
			}
		}
		return sBasePitch > 0 ? 0 : ERR_BAD_RESOURCE;
	}

	/** The engine's copy of the range it asked for in onReadResCallBack. */
	public static int JniReadResCopy(int length, byte[] buff) {
		sResCopy = Arrays.copyOf(buff, length);
		return 0;
	}

	/**
	 * Speed and pitch come scaled to -32768..32767, 0 being the voice's own; each doubles or
	 * halves at the ends. Blocks until the text is spoken or JniStop is called.
	 */
	public static int JniSpeak(String text, int roleCn, int roleEn, int effect, int speed, int pitch) {
		if (sBasePitch == 0) {
			return ERR_NOT_CREATED;
		}
		sStop = false;
		int samples = (int) (SAMPLE_RATE * 0.12 / Math.pow(2, speed / 32768.0));
		int fade = SAMPLE_RATE / 200;
		for (int i = 0; i < text.length() && !sStop; i++) {
			char c = text.charAt(i);
			sCallback.onWatchCallBack(i);
			byte[] pcm = new byte[samples * 2];
			if (Character.isLetterOrDigit(c)) {
				int semitone = (c + (c < 0x80 ? roleEn : roleCn)) % 12;
				double freq = sBasePitch * Math.pow(2, pitch / 32768.0 + semitone / 12.0);
				for (int n = 0; n < samples; n++) {
					double amp = 8000 * Math.min(1.0, Math.min(n, samples - n) / (double) fade);
					if (effect != 0) {
						amp *= 0.75 + 0.25 * Math.sin(2 * Math.PI * 6 * n / SAMPLE_RATE);
					}
					short s = (short) (amp * Math.sin(2 * Math.PI * freq * n / SAMPLE_RATE));
					pcm[2 * n] = (byte) s;
					pcm[2 * n + 1] = (byte) (s >> 8);
				}
			}
			sCallback.onOutPutCallBack(pcm.length, pcm);
		}
		return 0;
	}

	public static int JniStop() {
		sStop = true;
		return 0;
	}

	public static int JniDestory() {
		sBasePitch = 0;
		sResCopy = null;
		return 0;
	}
}
