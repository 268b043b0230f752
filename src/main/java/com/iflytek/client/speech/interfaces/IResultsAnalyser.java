/*
 * Declares how raw output of the cloud, local and wake engines becomes RecognizerResults. Each get
 * method fills the destination list and returns an int. The remaining methods hold the settings
 * that steer this: engine type and scene, minimum confidence, local custom keys and businesses,
 * and telephony-scene checks with a wait time.
 */
package com.iflytek.client.speech.interfaces;

import com.iflytek.business.speech.RecognizerResult;
import com.iflytek.business.speech.aitalk.interfaces.AitalkResult;

import java.util.List;

/**
 * Turns the engines' raw results into RecognizerResults and holds the scene rules.
 */
public interface IResultsAnalyser
{
	void setMscType(String type);

	void setAitalkScene(String scene);

	int getWakeResults(List<RecognizerResult> desResult);

	int getMscResults(byte[] result, List<RecognizerResult> desResult);

	int getAitalkResults(List<AitalkResult> result, List<RecognizerResult> desResult);

	int getAitalkCacheResults(List<RecognizerResult> desResult);

	void setLocalCustomKey(String[] keys);

	void setLocalCustomBusiness(String[] focuses);

	boolean isLocalCustomKeyContained(String text);

	boolean isLocalCustomBusiness(List<RecognizerResult> result);

	boolean isAitalkTelephonyScene();

	int getTelephonySceneWaitTime();

	boolean isAitalkSimpleScene(String scene);

	void setMinConfidence(int confidence);
}
