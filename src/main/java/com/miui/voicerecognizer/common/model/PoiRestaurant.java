/*
 * Holds one restaurant's details as public fields for the code that fills and shows a result;
 * mPhones starts as an empty list so phones can be added without a null check, while every other
 * field starts null or zero.
 */
package com.miui.voicerecognizer.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One restaurant of a PoiRecognitionResult.
 */
public class PoiRestaurant implements Serializable
{
    public String mId;
    public String mName;
    public String mScore;
    public String mScoreText;
    public String mCategory;
    public String mAvgPrice;
    public String mAddress;
    public String mAddressUrl;
    public List<String> mPhones = new ArrayList<String>();
    public double mLat;
    public double mLgt;
    public float mDistance;
    public String mPic;
    public String mDishTags;
    public String mShopTags;
    public String mShopUrl;
}
