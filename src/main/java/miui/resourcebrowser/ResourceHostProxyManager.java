/*
 * Keeps per-network lists of alternative hosts for resource requests and rewrites a request into
 * an ordered list of candidate URLs. On the first getPreferedUrls call, the manager registers a
 * connectivity receiver and starts a background check. On Wi-Fi this check fetches a host list
 * whenever a new BSSID appears; on mobile data it fetches at most once a day. The fetched bucket
 * arrays go into the HOST enum, whose entries keep host-to-priority maps in their own
 * SharedPreferences files. getPreferedUrls orders hosts by priority, and handleFailed raises a
 * failing host's priority number so it sorts later next time.
 */
package miui.resourcebrowser;

import static miui.resourcebrowser.util.ResourceDebug.CONNECT_STAGING_SERVER;
import static miui.resourcebrowser.util.ResourceDebug.DEBUG;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import miui.resourcebrowser.controller.online.HttpStatusException;
import miui.resourcebrowser.controller.online.NetworkHelper;
import miui.resourcebrowser.controller.online.NetworkHelper.NetworkType;
import miui.resourcebrowser.controller.online.RequestUrl;
import miui.resourcebrowser.controller.online.RequestUrl.HostProxyType;
import miui.resourcebrowser.controller.online.RequestUrl.HttpMethod;
import miui.resourcebrowser.controller.online.RequestUrlHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceHostProxyManager {
    /**
     * Static so that the static methods of the HOST enum can reach it; each constructor call
     * overwrites it with the application context.
     */
    private static Context mContext;
    /**
     * BSSID of the last Wi-Fi network that triggered a fetch; read and written only inside the
     * synchronized shouldUpdateHosts.
     */
    private String mLastWifiBSSID;
    private boolean mIsDataInitialized = false;
    /**
     * Runs the check on every connectivity broadcast; shouldUpdateHosts decides whether anything
     * is fetched.
     */
    private BroadcastReceiver mConnectivityChangedReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            checkHostUpdateIfNeed();
        }
    };
    private SharedPreferences mBasicInfoPref;

    protected ResourceHostProxyManager() {
        mContext = AppInnerContext.getInstance().getApplicationContext();
        // Holds the last mobile-data fetch time and the ISP strings written by parseISP.
        mBasicInfoPref = mContext.getSharedPreferences("pref_host", Context.MODE_PRIVATE);
    }

    @Override
    protected void finalize() throws Throwable {
        // Unregisters the receiver that initContext registers.
        mContext.unregisterReceiver(mConnectivityChangedReceiver);
    }

    private void initContext() {
        if (!mIsDataInitialized) {
            synchronized (this) {
                if (!mIsDataInitialized) {
                    // The flag is set inside the lock before registering, so each instance
                    // registers its receiver and runs the first check only once.
                    mIsDataInitialized = true;
                    // initialize only when we first download something
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    mContext.registerReceiver(mConnectivityChangedReceiver, filter);
                    checkHostUpdateIfNeed();
                }
            }
        }
    }

    private void checkHostUpdateIfNeed() {
        // updateHosts does blocking network I/O, so it runs off the caller's thread; each call
        // starts its own thread.
        new Thread(new Runnable() {
            public void run() {
                NetworkType network = NetworkHelper.getNetworkType(mContext);
                if (shouldUpdateHosts(network)) {
                    updateHosts(network);
                }
            }
        }).start();
    }

    /**
     * Synchronized so two threads started together cannot both claim the same new BSSID and fetch
     * twice.
     */
    private synchronized boolean shouldUpdateHosts(NetworkType networkType) {
        boolean shouldUpdate = false;

        if (networkType == NetworkType.WIFI) {
            // we should do auto update on every unique wifi
            WifiManager wifiManager = (WifiManager) mContext
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // unique id
            String currWifiBSSID = wifiInfo.getBSSID();
            if (!TextUtils.isEmpty(currWifiBSSID)
                    && !TextUtils.equals(currWifiBSSID, mLastWifiBSSID)) {
                // The BSSID is recorded before the fetch, so a failed fetch is not retried on that
                // Wi-Fi until a different BSSID has been seen.
                mLastWifiBSSID = currWifiBSSID;
                // update host if it is a different wifi
                shouldUpdate = true;
            }

        } else if (networkType == NetworkType.DATA) {
            // 24 h is 86,400,000 ms; a missing key reads as 0, so the first mobile-data check
            // always fetches.
            if (System.currentTimeMillis() - mBasicInfoPref.getLong("pref_last_get_host", 0) > 24 * 60 * 60 * 1000) {
                shouldUpdate = true;
            }
        }

        return shouldUpdate;
    }

    /**
     * Builds a signed GET, parses the response's "R" object into host buckets and ISP info, and
     * logs HTTP, JSON and I/O failures instead of throwing them.
     */
    private void updateHosts(NetworkType networkType) {
        if (DEBUG) {
            Log.d("Theme", "update hosts");
        }

        String networkTypeDesc;
        if (networkType == NetworkType.WIFI) {
            networkTypeDesc = "wifi";
        } else {
            // Any type other than WIFI is sent as "wap", and the same string is the key of the
            // bucket object read back.
            networkTypeDesc = "wap";
        }

        String uuid = "0";
        String urlstr = String.format("https://api.chat.example/v2/user/%s/network/bucket", uuid);

        RequestUrl request = new RequestUrl(urlstr);

        request.setHostProxyType(HostProxyType.NONE);
        request.setHttpMethod(HttpMethod.GET);

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("uuid", uuid);
        paramMap.put("typeapi", networkTypeDesc);

        // The signature covers only "uuid" and "typeapi", because "s" is added after it is
        // computed.
        String sig = RequestUrlHelper.generateSignature(null, paramMap, null,
                "YOUR_SIGNATURE_SECRET").toUpperCase();
        paramMap.put("s", sig);

        for (String k : paramMap.keySet()) {
            request.addParameter(k, paramMap.get(k));
        }

        try {
            // A usable response has "S" equal to "ok" in any case and an object "R" holding the
            // bucket object plus the ISP fields.
            JSONObject obj = new JSONObject(RequestUrlHelper.getContent(NetworkHelper.getUrlInputStream(request)));
            if ("ok".equalsIgnoreCase(obj.optString("S")) && obj.optJSONObject("R") != null) {
                obj = obj.getJSONObject("R");
                // getJSONObject throws when the bucket is missing, which skips parseISP and the
                // timestamp, so a mobile-data fetch is retried on a later check.
                JSONObject bucketObj = obj.getJSONObject(networkTypeDesc);
                parseHostJson(bucketObj, networkType);
                parseISP(obj, networkType);
                if (networkType == NetworkType.DATA) {
                    // Only mobile data records the time; Wi-Fi relies on the BSSID instead.
                    mBasicInfoPref.edit().putLong("pref_last_get_host", System.currentTimeMillis()).commit();
                }
            } else {
                Log.e("Theme", "json error while updating hosts");
            }

        } catch (HttpStatusException e) {
            Log.i("Theme", "http status error while updating hosts");
        } catch (JSONException e) {
            Log.i("Theme", "json error while updating hosts");
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("Theme", "io error while updating hosts");
        }
    }

    /**
     * Any missing field throws JSONException, which the caller logs, and then nothing is stored.
     */
    private void parseISP(JSONObject obj, NetworkType networkType) throws JSONException {
        String isp = obj.getString("isp");
        String prov = obj.getString("province");
        String city = obj.getString("city");
        String country = obj.getString("country");
        String ip = obj.getString("ip");
        int tid = obj.getInt("tid");

        // For example, fields a, b, c, d, e and tid 7 give "a_b_c_d_e_7".
        String ispStr = String.format("%s_%s_%s_%s_%s_%d", isp, prov, city, country, ip, tid);
        String s = networkType == NetworkType.DATA ? "pref_isp_data" : "pref_isp_wifi";
        mBasicInfoPref.edit().putString(s, ispStr).commit();
    }

    /**
     * Reads, for each host of the given network type, the host array of its bucket;
     * hosts get their array index as priority.
     */
    private void parseHostJson(JSONObject networkObj, NetworkType networkType) throws JSONException {
        if (networkObj != null) {
            // Every entry uses the same bucket name, so the API and FILE entries of one network
            // type receive the same list and differ only by their path appendix.
            for (HOST currHost : HOST.values()) {
                if (currHost.mNetworkType == networkType) {
                    String bucket = currHost.mBucketName;
                    JSONArray hostArray = networkObj.optJSONArray(bucket);

                    if (hostArray != null && hostArray.length() > 0) {
                        Map<String, Integer> hostMap = new HashMap<String, Integer>(
                                hostArray.length());
                        // Stops before the last element. The array [h0, h1, h2] gives h0:0, h1:1
                        // and h2:MAX_VALUE-1, and a one-element array gives only the default. If a
                        // host appears twice, its later index wins.
                        for (int i = 0; i < hostArray.length() - 1; i++) {
                            String host = hostArray.getString(i);
                            hostMap.put(host, i);
                        }
                        // the last host is the default
                        String host = hostArray.getString(hostArray.length() - 1);
                        // MAX_VALUE-1 sorts this host last and keeps it outside handleFail's
                        // downgrade range.
                        hostMap.put(host, Integer.MAX_VALUE - 1);

                        currHost.updateHosts(hostMap);
                    }
                }
            }
        }
    }

    /**
     * Returns one cloned request per candidate host, in order of preference. The original request
     * is returned alone when its proxy type or network has no HOST entry.
     */
    public List<RequestUrl> getPreferedUrls(RequestUrl originUrl) {
        initContext();

        List<RequestUrl> ret = new ArrayList<RequestUrl>();

        HOST proxyHost = HOST.getHostByProxyType(originUrl.getHostProxyType());

        String originBaseUrl = originUrl.getBaseUrl();
        String originHost = getHostUrl(originBaseUrl);
        // Also covers unparsable URLs (getHostUrl returns null) and the staging-server debug
        // switch.
        if (TextUtils.isEmpty(originHost) || proxyHost == null || CONNECT_STAGING_SERVER) {
            ret.add(originUrl);
        } else {
            List<String> proxyHosts = proxyHost.getPreferedHosts(originHost);

            for (String newHost : proxyHosts) {
                // newHost may carry the entry's path appendix, so the host part of the base URL
                // can gain a path prefix.
                String newBaseUrl = originBaseUrl.replaceFirst(originHost, newHost);

                // Each candidate is a clone, so the caller's request keeps its base URL.
                RequestUrl tmpUrl = originUrl.clone();
                tmpUrl.setBaseUrl(newBaseUrl);

                ret.add(tmpUrl);
            }
        }

        return ret;
    }

    /**
     * Returns null when URI.create rejects the string or the URI has no host.
     */
    private static String getHostUrl(String url) {
        String host = null;
        try {
            host = URI.create(url).getHost();
        } catch (Exception e) {
            Log.e("Theme", "HostProxyManger.getHostUrl() fails : " + url);
            e.printStackTrace();
        }
        return host;
    }

    /**
     * Penalises the failed request's host so that later calls order it further back.
     */
    public void handleFailed(RequestUrl failedUrl) {
        HOST.handleFail(failedUrl);
    }

    /**
     * Each entry is one proxy type on one network type, and owns its own host-priority maps.
     */
    private static enum HOST {
        HOST_API_WIFI("market.xiaomi.com", HostProxyType.API_PROXY, NetworkType.WIFI, ""), HOST_FILE_WIFI(
                "market.xiaomi.com", HostProxyType.FILE_PROXY, NetworkType.WIFI, "/mfc"), HOST_API_DATA(
                "market.xiaomi.com", HostProxyType.API_PROXY, NetworkType.DATA, ""), HOST_FILE_DATA(
                "market.xiaomi.com", HostProxyType.FILE_PROXY, NetworkType.DATA, "/mfc");

        /**
         * Appended only to proxy hosts, never to the request's own default host.
         */
        private String mHostAppendix;

        // (host, priority) map for current valid hosts
        // the smaller the better
        private ConcurrentHashMap<String, Integer> mProxyHosts = new ConcurrentHashMap<String, Integer>();
        // (host, priority) map for the default hosts of requested urls
        private ConcurrentHashMap<String, Integer> mDefaultHosts = new ConcurrentHashMap<String, Integer>();
        // hosts initialized flag
        private boolean mInited;
        // proxy type
        private HostProxyType mHostProxyType;
        // network type
        private NetworkType mNetworkType;
        // name of the bucket
        private String mBucketName;

        // preference key name
        private String mPrefName;

        HOST(String bucket, HostProxyType hostType, NetworkType networkType, String hostAppendix) {
            mBucketName = bucket;
            mHostProxyType = hostType;
            mNetworkType = networkType;

            mHostAppendix = hostAppendix;

            // An enum's toString is its constant name here, so each entry persists to its own
            // preferences file.
            mPrefName = this.toString();
            mInited = false;
        }

        /**
         * Matches against the current network. Returns null for HostProxyType.NONE, which no entry
         * uses, and for networks other than WIFI and DATA.
         */
        public static HOST getHostByProxyType(HostProxyType proxyType) {
            NetworkType currNetworkType = NetworkHelper.getNetworkType(mContext);
            for (HOST host : values()) {
                if (host.mHostProxyType == proxyType && host.mNetworkType == currNetworkType) {
                    return host;
                }
            }

            return null;
        }

        public static void handleFail(RequestUrl failedUrl) {
            String originHost = getHostUrl(failedUrl.getBaseUrl());
            HOST host = getHostByProxyType(failedUrl.getHostProxyType());
            if (!TextUtils.isEmpty(originHost) && host != null) {
                host.handleFail(originHost);
            }
        }

        private void initData() {
            if (!mInited) {
                synchronized (this) {
                    if (!mInited) {
                        loadHostsFromRecord();
                    }
                    // Set even when nothing was stored, so loading is tried only once per process.
                    mInited = true;
                }
            }
        }

        /**
         * Worked example: with proxies {a:0, b:1, c:MAX-1} and a default d at -1, the result is
         * [d, a, b, c], each proxy carrying the appendix. After d fails twice it is at 1, and the
         * result is [a, b, d, c].
         */
        public List<String> getPreferedHosts(String defaultHost) {
            // ensure data already initialized
            initData();

            // will not change the mProxyHosts map
            List<Map.Entry<String, Integer>> entryList = new ArrayList<Map.Entry<String, Integer>>(
                    mProxyHosts.entrySet());

            Collections.sort(entryList, new Comparator<Map.Entry<String, Integer>>() {
                public int compare(Entry<String, Integer> lhs, Entry<String, Integer> rhs) {
                    // Sorts in ascending order, so smaller priority numbers come first.
                    return (lhs.getValue() == rhs.getValue()) ? 0
                            : ((lhs.getValue() > rhs.getValue()) ? 1 : -1);
                }
            });

            // A default host first seen here gets -1, below every proxy priority, so it is tried
            // first until failures raise it. This map is never persisted.
            Integer defaultPriority = mDefaultHosts.get(defaultHost);
            if (defaultPriority == null) {
                defaultPriority = -1;
                mDefaultHosts.put(defaultHost, defaultPriority);
            }

            boolean hasAddDefault = false;
            List<String> ret = new ArrayList<String>(entryList.size() + 1);
            for (int i = 0; i < entryList.size(); i++) {
                Map.Entry<String, Integer> e = entryList.get(i);
                // The default goes just before the first proxy whose priority is strictly greater,
                // so on a tie the proxy comes first.
                if (!hasAddDefault && e.getValue() > defaultPriority) {
                    ret.add(defaultHost);
                    hasAddDefault = true;
                }

                ret.add(e.getKey() + mHostAppendix);
            }

            // The default comes last when no proxy ranks below it, and it is the only host when no
            // proxies are loaded.
            if (!hasAddDefault) {
                ret.add(defaultHost);
            }
            return ret;
        }

        public void updateHosts(Map<String, Integer> host) {
            if (host != null && !host.isEmpty()) {
                // Loads stored hosts first, so that their failure-raised priorities can be carried
                // into the new map.
                initData();
                ConcurrentHashMap<String, Integer> hostsMap = new ConcurrentHashMap<String, Integer>(
                        host);

                // Compared before the priority carry-over, so a list that matches the stored map
                // in both hosts and index-based priorities counts as unchanged.
                boolean changed = !mProxyHosts.equals(hostsMap);

                // it is new hosts
                if (changed) {
                    // host changed
                    // keep the priority level of hosts still present
                    for (String h : mProxyHosts.keySet()) {
                        // A host still present keeps its current priority rather than the fresh
                        // index. For example, stored h0:2 and new h0:0 give h0:2.
                        if (hostsMap.containsKey(h)) {
                            hostsMap.put(h, mProxyHosts.get(h));
                        }
                    }
                    mProxyHosts = hostsMap;
                    persistHosts();

                    if (DEBUG) {
                        Log.d("Theme", "host changed for " + this.toString() + "\n"
                                + toHostsString());
                    }
                }

                Log.d("Theme", "host really changed: " + changed + " for " + this.toString());
            }
        }

        /**
         * Adds one to a failed host's priority, which moves it later in getPreferedHosts.
         */
        public void handleFail(String failedHost) {
            Integer p = mProxyHosts.get(failedHost);
            if (p != null) {
                // Proxy hosts at -1 or MAX_VALUE-1 stay where they are; the others are raised and
                // persisted right away.
                if (-1 < p && p < Integer.MAX_VALUE - 1) {
                    // downgrade
                    mProxyHosts.put(failedHost, p + 1);
                    persistHosts();
                }
            } else {
                p = mDefaultHosts.get(failedHost);
                if (p != null) {
                    // downgrade
                    mDefaultHosts.put(failedHost, p + 1);
                }
            }
        }

        private void persistHosts() {
            SharedPreferences prefHosts = mContext.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
            Editor editor = prefHosts.edit();
            // Clears first, so hosts dropped from mProxyHosts disappear from storage too.
            editor.clear();

            for (Entry<String, Integer> oneHost : mProxyHosts.entrySet()) {
                editor.putInt(oneHost.getKey(), oneHost.getValue());
            }

            // commit the data
            editor.commit();
        }

        @SuppressWarnings({
                "unchecked"
        })
        private void loadHostsFromRecord() {
            SharedPreferences prefHosts = mContext.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
            if (prefHosts != null) {
                Map<String, ?> map = prefHosts.getAll();
                if (map != null && map.size() > 0) {
                    // Stored entries replace the in-memory map only when at least one exists.
                    mProxyHosts.clear();
                    try {
                        for (Entry<String, ?> oneHost : map.entrySet()) {
                            // A value that is not an Integer throws, ending the copy but keeping
                            // the entries already read.
                            mProxyHosts.put(oneHost.getKey(), (Integer) oneHost.getValue());
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        /**
         * Formats one "host:priority" line per host for the debug log.
         */
        private String toHostsString() {
            StringBuilder builder = new StringBuilder();
            for (Entry<String, ?> oneHost : mProxyHosts.entrySet()) {
                builder.append("  ").append(oneHost.getKey()).append(":").append(oneHost.getValue())
                        .append("\n");
            }
            return builder.toString();
        }
    }
}
