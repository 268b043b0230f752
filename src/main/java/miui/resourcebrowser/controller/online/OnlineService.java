/*
 * Builds the RequestUrl objects that the resource browser sends to its online API, along with the
 * device and user values attached to those requests. Static getters work out device, system
 * version, capability, app version and IMEI strings and keep them in static fields.
 * getVersionParameters gathers those strings into one map together with the logged-in user.
 * Instance methods fill URL templates with the resource stamp of the ResourceContext given to the
 * constructor, then set parameters, the POST method and a cache-type flag. Detail, download,
 * update and order requests also get analytics parameters through the two addAnalyticsInfoToUrl
 * overloads. checkResourceBoughtState is the one method that sends a request itself and parses the
 * JSON reply.
 */
package miui.resourcebrowser.controller.online;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import miui.drm.DrmManager;
import miui.resourcebrowser.AppInnerContext;
import miui.resourcebrowser.LoginManager;
import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.util.AnalyticsHelper;
import miui.resourcebrowser.util.ResourceDebug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnlineProtocolConstants so that URL templates such as URL_DETAIL can be used without
 * qualification.
 */
public class OnlineService implements OnlineProtocolConstants {

    /**
     * Supplies the resource stamp that fills every per-instance URL template, page key and
     * analytics category.
     */
    private ResourceContext context;

    public OnlineService(ResourceContext context) {
        this.context = context;
    }

    /**
     * Builds a new map on each call, so callers may change it freely. Every value comes from the
     * getters below, so repeated calls are cheap once those getters have stored their results.
     */
    public static Map<String, String> getVersionParameters() {
        Map<String, String> versionSuffixParams = new HashMap<String, String>();
        versionSuffixParams.put("device", getDevice());
        versionSuffixParams.put("system", getSystemType());
        versionSuffixParams.put("version", getSystemVersion());
        versionSuffixParams.put("language", getLanguage());
        versionSuffixParams.put("capability", getCapability());
        versionSuffixParams.put("apk", getApkVersion());
        versionSuffixParams.put("imei", getImei());
        // The user is read from the login manager on every call rather than stored, so a login or
        // logout shows up in the next map.
        versionSuffixParams.put("user", AppInnerContext.getInstance().getLoginManager().getUser());
        if (versionSuffixParams.get("imei") == null) {
            versionSuffixParams.put("imei", getImei());
        }
        return versionSuffixParams;
    }

    /**
     * Holds the device name after the first lookup and is never reset while the process lives.
     */
    private static String sDevice;

    private static String getDevice() {
        if (sDevice == null) {
            sDevice = SystemProperties.get("ro.product.mod_device", null);
            // Falls back to Build.DEVICE when the mod_device property is unset or empty, so
            // sDevice is non-null before toLowerCase runs.
            sDevice = TextUtils.isEmpty(sDevice) ? Build.DEVICE : sDevice;
            // Matches only when "alpha" starts after the first character, because indexOf must
            // return a value greater than 0. For example, "xalpha" becomes "aries", while "alpha"
            // alone is left as it is.
            if (sDevice.toLowerCase().indexOf("alpha") > 0) {// adapt the alpha phone of aries
                sDevice = "aries";
            }
        }
        return sDevice;
    }

    private static String sSystemType;

    private static String getSystemType() {
        if (sSystemType == null) {
            sSystemType = "miui";
        }
        return sSystemType;
    }

    private static String sSystemVersion;

    private static String getSystemVersion() {
        if (sSystemVersion == null) {
            // Joins release and incremental build with an underscore. For example, release "4.1"
            // and incremental "X" give "4.1_X".
            sSystemVersion = Build.VERSION.RELEASE + "_" + Build.VERSION.INCREMENTAL;
        }
        return sSystemVersion;
    }

    private static String sLanguage;

    private static String getLanguage() {
        // Computed again on every call and not cached, so a change of default locale reaches the
        // next request. For example, English in the US gives "en_US", and a locale with no country
        // gives "en_".
        sLanguage = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        return sLanguage;
    }

    private static String sCapabilities;

    /**
     * Each capability is written as "name," and each valued one as "key:value,". The last
     * character is then cut off to drop the trailing comma. With the single boolean entry "w" and
     * an empty value map, the result is "w".
     */
    private static String getCapability() {
        if (sCapabilities == null) {
            String[] BOOLEAN_CAPABILITIES = new String[] {"w"};
            Map<String, String> VALUE_CAPABILITIES = new HashMap<String, String>();

            StringBuilder sb = new StringBuilder();
            for (String booleanCapability : BOOLEAN_CAPABILITIES) {
                sb.append(booleanCapability);
                sb.append(",");
            }
            for (String key : VALUE_CAPABILITIES.keySet()) {
                sb.append(key + ":" + VALUE_CAPABILITIES.get(key));
                sb.append(",");
            }

            // Relies on at least one entry having been appended. Otherwise the builder is empty
            // and the end index of substring would be -1.
            sCapabilities = sb.substring(0, sb.length() - 1);
        }
        return sCapabilities;
    }

    private static String sApkVersion;

    private static String getApkVersion() {
        if (sApkVersion == null) {
            // Stays 0 when the package lookup fails, so the cached version string is then "0" for
            // the rest of the process.
            int version = 0;
            Context context = AppInnerContext.getInstance().getApplicationContext();
            try {
                PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                        PackageManager.GET_CONFIGURATIONS);
                version = pinfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            sApkVersion = Integer.toString(version);
        }
        return sApkVersion;
    }

    private static String sImei;

    public static String getImei() {
        // Unlike the other getters, which refetch only on null, this one also refetches after an
        // empty result. An empty encoded IMEI is therefore requested again on the next call.
        if (TextUtils.isEmpty(sImei)) {
             sImei = DrmManager.getEncodedImei();
        }
        return sImei;
    }

    /*
     * User cookies: user id and service token, empty when no service token has been obtained.
     */
    public static String getUserCookies() {
        // Produces "userId=<user>; serviceToken=<token>" in cookie-header form. The result is an
        // empty string when the login manager reports no service token.
        StringBuilder sb = new StringBuilder();
        LoginManager loginManager = AppInnerContext.getInstance().getLoginManager();
        if (loginManager.hasGetServiceToken()) {
            sb.append("userId").append("=").append(loginManager.getUser()).append("; ");
            sb.append("serviceToken").append("=").append(loginManager.getAuthToken());
        }
        return sb.toString();
    }

    public RequestUrl getSelectedListUrl() {
        // Each list and item getter formats its template with the resource stamp as its only
        // argument, then wraps the result with the same cache type and API proxy.
        return getListUrl(String.format(URL_PAGE_LIST_SELECTED, context.getResourceStamp()));
    }

    public RequestUrl getFreeRankListUrl() {
        return getListUrl(String.format(URL_PAGE_LIST_RANK_FREE, context.getResourceStamp()));
    }

    public RequestUrl getPurchaseRankListUrl() {
        return getListUrl(String.format(URL_PAGE_LIST_RANK_PURCHASE, context.getResourceStamp()));
    }

    public RequestUrl getSelectedItemUrl() {
        return getItemUrl(String.format(URL_PAGE_ITEM_SELECTED, context.getResourceStamp()));
    }

    public String getSelectedPageKey() {
        // Page keys are the resource stamp followed by a fixed suffix. For example, stamp "X"
        // gives "XFine", "XSortFree", "XSortNotFree" and "XClazz".
        return String.format("%sFine", context.getResourceStamp());
    }

    public String getFreeRankPageKey() {
        return String.format("%sSortFree", context.getResourceStamp());
    }

    public String getPurchaseRankPageKey() {
        return String.format("%sSortNotFree", context.getResourceStamp());
    }

    public String getCategoryPageKey() {
        return String.format("%sClazz", context.getResourceStamp());
    }

    public RequestUrl getCategoryItemUrl() {
        return getItemUrl(String.format(URL_PAGE_ITEM_CATEGORY, context.getResourceStamp()));
    }

    /**
     * getListUrl and getItemUrl build identical requests. Only the caller's choice of template
     * tells them apart.
     */
    public static RequestUrl getListUrl(String url) {
        return new RequestUrl(url, NetworkHelper.CACHE_TYPE_VERSION_PARAMETERS, RequestUrl.HostProxyType.API_PROXY);
    }

    public static RequestUrl getItemUrl(String url) {
        return new RequestUrl(url, NetworkHelper.CACHE_TYPE_VERSION_PARAMETERS, RequestUrl.HostProxyType.API_PROXY);
    }

    /**
     * Sends the keyword as a query parameter, with the resource stamp as the category. No
     * analytics fields are added here.
     */
    public RequestUrl getSearchListUrl(String keyword) {
        String url = URL_SEARCH_LIST;
        Map<String, String> params = new HashMap<String, String>();
        params.put("apiversion", "1");
        params.put("keywords", keyword);
        params.put("category", context.getResourceStamp());
        return new RequestUrl(url, params, NetworkHelper.CACHE_TYPE_VERSION_PARAMETERS,
                RequestUrl.HostProxyType.API_PROXY);
    }

    public RequestUrl getDetailUrl(String id) {
        String url;
        int reqCacheType = NetworkHelper.CACHE_TYPE_VERSION_PARAMETERS;
        // With a service token, the passport template is used, and the bits 0xc are ORed into the
        // cache type on top of the version-parameters flag. Without a token, the plain template
        // and the plain flag are used.
        if (AppInnerContext.getInstance().getLoginManager().hasGetServiceToken()) {
            url = String.format(URL_DETAIL_PASSPORT, id);
            reqCacheType |= 0xc;
        } else {
            url =String.format(URL_DETAIL, id);
        }
        RequestUrl ret = new RequestUrl(url, reqCacheType,
                RequestUrl.HostProxyType.API_PROXY);
        // Uses the no-info overload, so analytics come from the current foreground state, with
        // "unknown" filled in for missing values.
        addAnalyticsInfoToUrl(ret);
        return ret;
    }

    public RequestUrl getCheckUpdatableUrl(List<String> hashs) {
        RequestUrl ret = new RequestUrl(URL_CHECK_UPDATE,
                NetworkHelper.CACHE_TYPE_VERSION_PARAMETERS, RequestUrl.HostProxyType.API_PROXY);
        // Joins all hashes with commas into one parameter. An empty list gives an empty string,
        // and a null list throws before the request is built.
        ret.addParameter("fileshash", TextUtils.join(",", hashs.toArray(new String[0])));
        ret.setHttpMethod(RequestUrl.HttpMethod.POST);
        return ret;
    }

    public RequestUrl getCheckAssociableUrl(List<String> hashs) {
        RequestUrl ret = new RequestUrl(URL_ASSOCIATION,
                NetworkHelper.CACHE_TYPE_VERSION_PARAMETERS, RequestUrl.HostProxyType.API_PROXY);
        ret.addParameter("fileshash", TextUtils.join(",", hashs.toArray(new String[0])));
        ret.setHttpMethod(RequestUrl.HttpMethod.POST);
        return ret;
    }

    public RequestUrl getRightsDownloadUrl(String id, String hash, String subhash, String name) {
        String url = URL_DRM_DOWNLOAD;
        Map<String, String> params = new HashMap<String, String>();
        // Each of the four values is sent only when it is non-empty, so the server may receive any
        // subset of productId, hash, subhash and productName.
        if (!TextUtils.isEmpty(id)) {
            params.put("productId", id);
        }
        if (!TextUtils.isEmpty(hash)) {
            params.put("hash", hash);
        }
        if (!TextUtils.isEmpty(subhash)) {
            params.put("subhash", subhash);
        }
        if (!TextUtils.isEmpty(name)) {
            params.put("productName", name);
        }

        // When debugging is on, every parameter that will be sent is logged under the tag "Theme"
        // as "@key : value".
        if (ResourceDebug.DEBUG) {
            StringBuilder buff = new StringBuilder();
            buff.append("Get rights for:");
            for (Map.Entry<String, String> e : params.entrySet()) {
                buff.append("   @" + e.getKey() + " : " + e.getValue());
            }
            Log.d("Theme", buff.toString());
        }

        // Passes cache type 15 rather than the version-parameters constant. The same value is used
        // for comment upload, bought checks, orders, exchange codes and payment verification.
        return new RequestUrl(url, params, 15,
                RequestUrl.HostProxyType.API_PROXY);
    }

    public RequestUrl getRightsIssueUrl(String body) {
        String url = "http://rights.vendor.example/issue";
        // Cache type 0 and no host proxy. The caller's body string is posted as it is, with no
        // parameters added.
        RequestUrl ret = new RequestUrl(url, 0, RequestUrl.HostProxyType.NONE);
        ret.setHttpMethod(RequestUrl.HttpMethod.POST);
        ret.setUserPostBody(body);
        return ret;
    }

    public RequestUrl getDownloadUrl(String id, AnalyticsHelper.AnalyticsInfo info) {
        String url = String.format(URL_DOWNLOAD, id);
        RequestUrl ret = new RequestUrl(url,
                NetworkHelper.CACHE_TYPE_VERSION_PARAMETERS, RequestUrl.HostProxyType.API_PROXY);
        // Uses the caller's info rather than the foreground state. A null info adds no analytics
        // parameters at all.
        addAnalyticsInfoToUrl(ret, info);
        return ret;
    }

    public RequestUrl getUpdateUrl(String hash, AnalyticsHelper.AnalyticsInfo info) {
        String url = String.format(URL_UPDATE, hash);
        RequestUrl ret = new RequestUrl(url,
                NetworkHelper.CACHE_TYPE_VERSION_PARAMETERS, RequestUrl.HostProxyType.API_PROXY);
        addAnalyticsInfoToUrl(ret, info);
        return ret;
    }

    /**
     * Sends the count as a decimal string and does not check it. Zero or negative values are
     * passed through unchanged.
     */
    public RequestUrl getUserLikeUrl(String moduleId, int cnt) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("moduleId", moduleId);
        params.put("count", String.valueOf(cnt));
        return new RequestUrl(URL_USER_LIKE,
                params, NetworkHelper.CACHE_TYPE_VERSION_PARAMETERS, RequestUrl.HostProxyType.API_PROXY);
    }

    public static RequestUrl getDesignerResourcesUrl(String designerName, int cnt, String category) {
        RequestUrl ret = new RequestUrl(URL_DESIGNER_OTHER_RESOURCE,
                NetworkHelper.CACHE_TYPE_VERSION_PARAMETERS, RequestUrl.HostProxyType.API_PROXY);
        ret.addParameter("designer", designerName);
        // The count parameter is left out when cnt is 0 or negative. Designer and category are
        // always added, even when null.
        if (cnt > 0) {
            ret.addParameter("count", String.valueOf(cnt));
        }
        ret.addParameter("category", category);
        ret.setHttpMethod(RequestUrl.HttpMethod.POST);
        return ret;
    }

    public static RequestUrl getDetailAccessoryUrl(String id) {
        String url = String.format(URL_DETAIL_ACCESSORY, id);
        return new RequestUrl(url, NetworkHelper.CACHE_TYPE_VERSION_PARAMETERS,
                RequestUrl.HostProxyType.API_PROXY);
    }

    public static RequestUrl getAllCommentListUrl(String id) {
        String url = String.format(URL_ALL_COMMENT_LIST, id);
        return new RequestUrl(url, NetworkHelper.CACHE_TYPE_VERSION_PARAMETERS,
                RequestUrl.HostProxyType.API_PROXY);
    }

    public static RequestUrl getGoodCommentListUrl(String id) {
        String url = String.format(URL_GOOD_COMMENT_LIST, id);
        return new RequestUrl(url, NetworkHelper.CACHE_TYPE_VERSION_PARAMETERS,
                RequestUrl.HostProxyType.API_PROXY);
    }

    public static RequestUrl getBadCommentListUrl(String id) {
        String url = String.format(URL_BAD_COMMENT_LIST, id);
        return new RequestUrl(url, NetworkHelper.CACHE_TYPE_VERSION_PARAMETERS,
                RequestUrl.HostProxyType.API_PROXY);
    }

    public static RequestUrl getCommentUploadUrl(String id) {
        String url = String.format(URL_COMMENT_UPLOAD, id);
        RequestUrl ret = new RequestUrl(url,
                15, RequestUrl.HostProxyType.API_PROXY);
        ret.setHttpMethod(RequestUrl.HttpMethod.POST);
        return ret;
    }

    /**
     * Sends all product ids as one comma-joined parameter. For example, {"a","b"} becomes "a,b".
     */
    public static RequestUrl getCheckBoughtUrl(String[] productIds) {
        RequestUrl ret = new RequestUrl(URL_CHECK_BOUGHT,
                15, RequestUrl.HostProxyType.API_PROXY);
        ret.addParameter("productIds", TextUtils.join(",", productIds));
        return ret;
    }

    public static RequestUrl getCheckPackBoughtUrl(String[] packIds) {
        // Uses cache type 1 and sends only packIds[0], so the array must hold at least one element
        // or an index exception is thrown.
        RequestUrl ret = new RequestUrl(URL_CHECK_PACK_BOUGHT,
                1, RequestUrl.HostProxyType.API_PROXY);
        //FIXME packIds length only is enabled to be 1
        ret.addParameter("packId", packIds[0]);
        return ret;
    }

    public RequestUrl getCreatingOrderUrl(String userId, String productId,
            boolean buyExchangeCode) {
        RequestUrl ret = new RequestUrl(URL_CREATE_ORDER,
                15, RequestUrl.HostProxyType.API_PROXY);

        // The moduleId is added only when a foreground module is known. It is read twice, so a
        // change between the two reads could send a different value than the one checked.
        if (!TextUtils.isEmpty(AnalyticsHelper.getForegroundModuleId())) {
            ret.addParameter("moduleId", AnalyticsHelper.getForegroundModuleId());
        }
        // add statistics info.
        addAnalyticsInfoToUrl(ret);

        // The orderType parameter is present only for exchange-code purchases. A normal product
        // order omits it.
        if (buyExchangeCode) {
            ret.addParameter("orderType", "3");
        }

        ret.addParameter("productId", productId);
        ret.addParameter("userId", userId);
        ret.setHttpMethod(RequestUrl.HttpMethod.POST);
        return ret;
    }

    public RequestUrl getCreatingPackOrderUrl(String userId, String productId) {
        RequestUrl ret = new RequestUrl(URL_CREATE_PACK_ORDER,
                15, RequestUrl.HostProxyType.API_PROXY);
        // Analytics come from the foreground state, and no moduleId is added here, unlike in
        // getCreatingOrderUrl.
        addAnalyticsInfoToUrl(ret);
        ret.addParameter("packId", productId);
        ret.addParameter("userId", userId);
        ret.setHttpMethod(RequestUrl.HttpMethod.POST);
        return ret;
    }

    public static RequestUrl getCheckExchangeUrl(String exchangeCode) {
        RequestUrl ret = new RequestUrl(URL_CHECK_EXCHANGE_CODE,
                15, RequestUrl.HostProxyType.API_PROXY);
        ret.addParameter("code", exchangeCode);
        ret.setHttpMethod(RequestUrl.HttpMethod.POST);
        return ret;
    }

    public static RequestUrl getExchangeUrl(String exchangeCode, String onlineId) {
        RequestUrl ret = new RequestUrl(URL_EXCHANGE_CODE,
                15, RequestUrl.HostProxyType.API_PROXY);
        ret.addParameter("code", exchangeCode);
        // The moduleId is optional here: it is sent only when onlineId is non-empty, while the
        // code is always sent.
        if (!TextUtils.isEmpty(onlineId)) {
            ret.addParameter("moduleId", onlineId);
        }
        ret.setHttpMethod(RequestUrl.HttpMethod.POST);
        return ret;
    }

    public static RequestUrl getPaymentVerifyUrl(String originOrder, String payResult) {
        RequestUrl ret = new RequestUrl(URL_PAY_VERIFY,
                15, RequestUrl.HostProxyType.API_PROXY);
        ret.addParameter("orderInfo", originOrder);
        ret.addParameter("payResult", payResult);
        ret.setHttpMethod(RequestUrl.HttpMethod.POST);
        return ret;
    }

    /**
     * Treats the ids as single products, not packs.
     */
    public static Map<String, Boolean> checkResourceBoughtState(String... pIds) throws IOException, HttpStatusException, JSONException {
        return checkResourceBoughtState(false, pIds);
    }

    public static Map<String, Boolean> checkResourceBoughtState(boolean isPack, String... pIds) throws IOException,
            HttpStatusException, JSONException {
        Map<String, Boolean> boughtMap = new HashMap<String, Boolean>();
        RequestUrl url;
        // For packs, only the first id is sent (see getCheckPackBoughtUrl). The reply may
        // therefore hold fewer keys than there were ids.
        if (isPack) {
            url = getCheckPackBoughtUrl(pIds);
        } else {
            url = getCheckBoughtUrl(pIds);
        }
        // Blocks on network I/O, so it must not run on the main thread. Non-JSON content fails
        // with JSONException, and transport or status errors propagate to the caller.
        String tmp = RequestUrlHelper.getContent(NetworkHelper.getUrlInputStream(url));
        JSONObject jsonRoot = new JSONObject(tmp);
        // Copies every top-level key of the reply into the map. For example, {"a":true,"b":false}
        // gives a→true and b→false. A value that is not boolean makes getBoolean throw, and no
        // partial map is returned.
        Iterator<String> iter = jsonRoot.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            boolean value = jsonRoot.getBoolean(key);
            boughtMap.put(key, value);
        }
        return boughtMap;
    }

    /**
     * Fills fromType and entryType from the foreground state and then delegates. The update field
     * keeps whatever a new AnalyticsInfo starts with.
     */
    private void addAnalyticsInfoToUrl(RequestUrl url) {
        AnalyticsHelper.AnalyticsInfo info = new AnalyticsHelper.AnalyticsInfo();
        info.fromType = AnalyticsHelper.getForegroundFromType();
        if (TextUtils.isEmpty(info.fromType)) {
            info.fromType = "unknown";
        }
        info.entryType = AnalyticsHelper.getForegroundEntryType();
        if (TextUtils.isEmpty(info.entryType)) {
            info.entryType = "unknown";
        }
        addAnalyticsInfoToUrl(url, info);
    }

    private void addAnalyticsInfoToUrl(RequestUrl url, AnalyticsHelper.AnalyticsInfo info) {
        // A null info leaves the URL unchanged, category included.
        if (info != null) {
            String fromType;
            // Empty or null types are sent as "unknown", so both parameters are always present
            // once info is non-null.
            if (TextUtils.isEmpty(info.fromType)) {
                fromType = "unknown";
            } else {
                fromType = info.fromType;
            }
            String entryType;
            if (TextUtils.isEmpty(info.entryType)) {
                entryType = "unknown";
            } else {
                entryType = info.entryType;
            }
            url.addParameter("fromType", fromType);
            url.addParameter("entryType", entryType);
            // Sends the update flag as the string "true" or "false".
            url.addParameter("downloadupdate", info.update ? Boolean.toString(true) : Boolean.toString(false));
            // The category comes from this instance's resource stamp, which is why these overloads
            // are not static.
            url.addParameter("category", context.getResourceStamp());
        }
    }
}
