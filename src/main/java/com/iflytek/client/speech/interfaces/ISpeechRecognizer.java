/*
 * Exposes only the lexicon, grammar update and grammar build calls, each returning the engine's
 * outcome.
 */
package com.iflytek.client.speech.interfaces;

/**
 * The local grammar side of the recognizer, as the lexicon and grammar helpers use it.
 */
public interface ISpeechRecognizer
{
	int addLexicon(String kind, String[] words, int baseId);

	int updateGrammar(String scene);

	boolean buildGrammar(byte[] bnf);
}
