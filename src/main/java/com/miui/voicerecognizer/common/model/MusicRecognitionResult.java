/*
 * Holds song and artist lists side by side; both are null until set.
 */
package com.miui.voicerecognizer.common.model;

import java.util.List;

/**
 * Play songs or artists.
 */
public class MusicRecognitionResult extends RecognitionResult
{
    public List<String> mSongs;
    public List<String> mArtists;
}
