/*
 * Holds engine type codes and resource paths; DATA_RES_PATH is Aisound's default resource
 * location.
 */
package com.iflytek.client.speech.impl;

public class TtsConstant {
	public final static int TTS_MSC_ENGINE = 0;
	public final static int TTS_LOCAL_ENGINE = 1;
		
	public static final String SDCARD_RES_PATH = "/ViaFly/res/tts_res_1048.zip";
	public static final String DATA_RES_PATH = "/data/data/test.speech.demo/";
}
