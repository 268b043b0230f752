/*
 * Holds a slot's candidates in two arrays that share one index.
 */
package com.iflytek.business.speech.aitalk.interfaces;

/** One slot of a local result: parallel n-best item ids and texts, best first. */
public class Slot
{
	public int[] mItemIds;
	public String[] mItemTexts;
}
