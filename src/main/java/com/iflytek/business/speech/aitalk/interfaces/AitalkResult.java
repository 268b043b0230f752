/*
 * Carries one locally recognised sentence as public fields. The slot list starts as an empty list,
 * ready to be filled.
 */
package com.iflytek.business.speech.aitalk.interfaces;

import java.util.ArrayList;
import java.util.List;

/** One sentence the local engine recognised: its slots and its confidence (0-100). */
public class AitalkResult
{
	public List<Slot> mSlotList = new ArrayList<Slot>();
	public int mConfidence;
}
