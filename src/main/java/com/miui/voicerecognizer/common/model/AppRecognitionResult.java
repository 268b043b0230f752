/*
 * Holds the application names of one request; the list is null until set.
 */
package com.miui.voicerecognizer.common.model;

import java.util.List;

/**
 * Launch or search for applications by name.
 */
public class AppRecognitionResult extends RecognitionResult
{
    public List<String> mNames;
}
