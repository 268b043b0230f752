/*
 * Static tables describing the TTS voices. Every array is indexed by the voice id, which is also
 * each Resource's local and online id, so all arrays must keep the same order and have at least
 * mCount entries. mPath is the private install folder, mTmpPath the external folder used as meta
 * and download path, mIflytekTTSRoot the remote root, and mSamplePath the folder of bundled
 * samples.
 */
package com.miui.voicerecognizer.xunfei.ui.setting;

import miui.os.Environment;

public class TtsResources {
    public static String mIflytekTTSRoot =
        "http://updates.example/voiceassist/tts/";
    /**
     * This is the loop bound in the adapter's load task, so every array below must have at least
     * this many entries.
     */
    public static int mCount = 10;
    public static String mPath = "/data/data/com.miui.voicerecognizer.xunfei/tts/";
    public static String mTmpPath = Environment.getStorageDirectory().getPath()
        + "/MIUI/voicerecognizer/xunfei/tts/";
    public static String[] mNames = {
        "晓燕(默认)", "嘉嘉", "晓蓉", "晓美", "楠楠", "小峰", "小强", "小坤",
        "大龙", "唐老鸭"
    };
    /**
     * Folder names are used under mTmpPath, mPath and the remote root. Indexes 3 and 8 share a
     * folder, as do 0 and 9, and their entries in mResourceSizes match.
     */
    public static String[] mResources = {
        "xiaoyan", "jiajia", "xiaorong", "xiaomei",
        "nannan", "yufeng", "xiaoqiang", "xiaokun",
        "xiaomei", "xiaoyan"
    };
    public static int[] mResourceSizes = {
        3848902, 2717640, 1802626, 3379294, 2574000,
        2528812, 1924606, 1904366, 3379294, 3848902
    };
    public static String[] mDescriptions = {
        "中英文女声", "中文女声", "四川女声", "粤语女声",
        "中文女童声", "中英文男声", "湖南男声", "河南男声",
        "粤语男声", "卡通"
    };
    public static int[] mLangSupports = {
        3, 1, 1, 1, 1, 3, 1, 1, 1, 3
    };
    public static String mSamplePath = "/data/data/com.miui.voicerecognizer.xunfei/sample/";
    /**
     * Sample file names are appended to mSamplePath to form each voice's built-in preview.
     */
    public static String[] mSamples = {
        "xiaoyan.ogg", "jiajia.ogg", "xiaorong.ogg", "xiaomei.ogg",
        "nannan.ogg", "xiaofeng.ogg", "xiaoqiang.ogg", "xiaokun.ogg",
        "dalong.ogg", "tanglaoya.ogg"
    };
}
