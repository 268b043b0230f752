package com.miui.voicerecognizer.common.model;

/**
 * A request to view messages.
 */
public class SmsRecognitionResult extends RecognitionResult
{
}
