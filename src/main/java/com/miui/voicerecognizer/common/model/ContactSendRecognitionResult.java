/*
 * Keeps who receives (mNameTo, mNumberTo) apart from which contacts are sent (mNameToSend); every
 * list is null until set.
 */
package com.miui.voicerecognizer.common.model;

import java.util.List;

/**
 * A contacts request: query or create contacts, or send contacts (mNameToSend) to receivers (mNameTo) over channels.
 */
public class ContactSendRecognitionResult extends RecognitionResult
{
    public List<String> mNameTo;
    public List<String> mNameToSend;
    public List<String> mNumberTo;
    public List<String> mChannels;
}
