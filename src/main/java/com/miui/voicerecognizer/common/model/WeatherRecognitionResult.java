/*
 * Adds the cities and date-times a weather query names to the shared recognition fields; both
 * lists are null until set.
 */
package com.miui.voicerecognizer.common.model;

import java.util.List;

/**
 * A weather query for cities; mDatetimes holds date and time in turn.
 */
public class WeatherRecognitionResult extends RecognitionResult
{
    public List<String> mCities;
    public List<String> mDatetimes;
}
