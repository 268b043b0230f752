package com.iflytek.aitalk;

import com.iflytek.business.speech.aitalk.interfaces.AitalkResult;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the native local grammar recogniser (Aitalk 4). It keeps the grammars, lexicons
 * and scenes it is given (they outlive the engine, as the native engine's files do), takes the
 * audio of a session, and finds no match: the cloud's answer decides.
 */
public class Aitalk4
{
	private static final int ERROR_NO_ENGINE = 800012;

	private static boolean sResourceVersion2;
	private static int sEngineType;
	private static final List<String> sGrammars = new ArrayList<String>();
	private static final Map<String, List<String>> sLexicons = new HashMap<String, List<String>>();
	private static final Set<String> sUpdatedScenes = new HashSet<String>();
	private static String sScene;
	private static int sAudioBytes;

	public static synchronized void setReourceVesion2()
	{
		sResourceVersion2 = true;
	}

	public static synchronized int createEngine(int type)
	{
		sEngineType = type;
		return 0;
	}

	public static synchronized void destroyEngine()
	{
		sEngineType = 0;
		sScene = null;
	}

	public static synchronized int buildGrammar(byte[] bnf)
	{
		if (sEngineType == 0 || bnf == null || bnf.length == 0)
		{
			return ERROR_NO_ENGINE;
		}
		sGrammars.add(new String(bnf, StandardCharsets.UTF_8));
		return 0;
	}

	/** Keeps the words of a lexicon kind; returns how many there are. */
	public static synchronized int addLexicon(String kind, String[] words, int baseId)
	{
		if (sEngineType == 0 || words == null)
		{
			return 0;
		}
		sLexicons.put(kind, new ArrayList<String>(Arrays.asList(words)));
		return words.length;
	}

	public static synchronized int updateGrammar(String scene)
	{
		if (sEngineType == 0)
		{
			return ERROR_NO_ENGINE;
		}
		sUpdatedScenes.add(scene);
		return 0;
	}

	public static synchronized int start(String scene)
	{
		if (sEngineType == 0)
		{
			return ERROR_NO_ENGINE;
		}
		sScene = scene;
		sAudioBytes = 0;
		return 0;
	}

	public static synchronized int appendData(byte[] data, int length)
	{
		sAudioBytes += length;
		return 0;
	}

	/** Ends the session's audio; no sentence of the grammars is matched, so no result is added. */
	public static synchronized int endData(List<AitalkResult> results)
	{
		sScene = null;
		return 0;
	}

	public static synchronized void stop()
	{
		sScene = null;
	}
}
