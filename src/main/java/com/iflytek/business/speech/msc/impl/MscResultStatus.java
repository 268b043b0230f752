/*
 * Names the four outcomes a poll of the cloud engine can report.
 */
package com.iflytek.business.speech.msc.impl;

/** What a result poll of the cloud engine found. */
public enum MscResultStatus
{
	noResult, hasResult, resultOver, error
}
