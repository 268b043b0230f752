/*
 * Holds one page of places found by a provider. mPois starts as an empty list, unlike the null
 * lists of the other results. mPageTotal, mServerUrl and mPageParam are plain values the caller
 * fills in for requesting further pages. Each enum has a single value.
 */
package com.miui.voicerecognizer.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Places found by a provider, with the paging data to ask for more.
 */
public class PoiRecognitionResult extends RecognitionResult
{
    public enum PoiProvider
    {
        PP_DIANPING
    }

    public enum PoiType
    {
        PT_RESTAURANT
    }

    public PoiProvider mPoiProvider;
    public PoiType mPoiType;
    public List<PoiRestaurant> mPois = new ArrayList<PoiRestaurant>();
    public int mPageTotal;
    public String mServerUrl;
    public String mPageParam;
}
