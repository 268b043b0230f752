/*
 * Base of the recognition results: subclasses add fields for their own kind of request, and
 * mActionType and mCommandType tell the reader which kind an instance carries.
 */
package com.miui.voicerecognizer.common.model;

import java.io.Serializable;

/**
 * What the user asked for, as parsed from a recognition result: the text heard, the engine's tip,
 * what to speak back, and the kind of action.
 */
public class RecognitionResult implements Serializable
{
    public enum ActionType
    {
        AT_CALL, AT_SMS, AT_QUERY, AT_CREATE, AT_LAUNCH, AT_SEARCH, AT_ROUTE, AT_LOCATE, AT_TRANSLATE, AT_PLAY
    }

    public enum CommandType
    {
        CT_DIALOG
    }

    public String mRawText;
    public String mTip;
    public String mTtsContent;
    public ActionType mActionType;
    public CommandType mCommandType;

    /**
     * Leaves every field null; whoever builds the result sets them.
     */
    public RecognitionResult()
    {
    }
}
