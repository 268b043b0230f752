package com.miui.voicerecognizer.common.model;

import android.location.Address;
import android.location.Location;

import java.io.Serializable;

/**
 * Plain data holder for one point of interest, used with PoiRecognitionResult.PoiProvider.
 */
public class PoiObject implements Serializable {
    public String mId;
    public String mName;
    public PoiRecognitionResult.PoiProvider mProvider;
    public Address mAddress;
    public Location mLocation;
    public float mDistance;
}
