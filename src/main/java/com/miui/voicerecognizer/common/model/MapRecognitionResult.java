/*
 * Holds the named points of a route or place query; the list is null until set.
 */
package com.miui.voicerecognizer.common.model;

import java.util.List;

/**
 * A route between points or the location of a point.
 */
public class MapRecognitionResult extends RecognitionResult
{
    public List<String> mPoints;
}
