/*
 * Holds three lists, each null until set: receivers' names, their numbers, and the message text.
 */
package com.miui.voicerecognizer.common.model;

import java.util.List;

/**
 * A call or a message to contacts: names, numbers and, for a message, its text.
 */
public class ContactRecognitionResult extends RecognitionResult
{
    public List<String> mNameTo;
    public List<String> mNumberTo;
    public List<String> mContent;
}
