/*
 * Holds a dialog-type recognition result: a page URL, an answer, a stay-in flag and a suggestion
 * list. The constructor fixes the command type to dialog and starts with an empty list.
 */
package com.miui.voicerecognizer.common.model;

import java.util.ArrayList;
import java.util.List;

public class DialogRecognitionResult extends RecognitionResult
{
    public String mPageUrl;
    public String mAnswer;
    public boolean mStayIn;
    public List<String> mSuggest;

    public DialogRecognitionResult()
    {
        super();
        this.mStayIn = false;
        this.mSuggest = new ArrayList<String>();
        this.mCommandType = CommandType.CT_DIALOG;
    }
}
