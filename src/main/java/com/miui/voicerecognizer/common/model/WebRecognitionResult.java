/*
 * Adds the page address and where to open it to the shared recognition fields; both start null
 * until set.
 */
package com.miui.voicerecognizer.common.model;

/**
 * A web page to open, inside the app (WT_IN) or in the browser (WT_OUT).
 */
public class WebRecognitionResult extends RecognitionResult
{
    public enum WT_TYPE
    {
        WT_IN, WT_OUT
    }

    public WT_TYPE mWebType;
    public String mUrl;
}
