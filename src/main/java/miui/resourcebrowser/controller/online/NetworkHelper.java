/*
 * Opens HTTP answers for RequestUrls and reports the device's network state. getUrlInputStream
 * walks the host-proxy manager's preferred hosts and hands each one to openInputStream.
 * openInputStream applies the request's cache-type bits, sends a GET or POST, and turns any
 * non-2xx status into an HttpStatusException. Hosts that fail are reported back to the proxy
 * manager. The caller owns the returned stream and must close it.
 */
package miui.resourcebrowser.controller.online;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import miui.resourcebrowser.AppInnerContext;
import miui.resourcebrowser.ResourceHostProxyManager;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Static helpers only; no state is kept between calls.
 */
public class NetworkHelper {
    /**
     * WIFI and DATA are the networks the host proxy keeps hosts for; NONE is any other state,
     * including no connection.
     */
    public enum NetworkType {
        WIFI, DATA, NONE
    }

    /** Cache-type bit: add the device's version parameters to the request. */
    public static final int CACHE_TYPE_VERSION_PARAMETERS = 0x1;
    /** Cache-type bit: the answer must not come from a cache. */
    public static final int CACHE_TYPE_NO_CACHE = 0x2;
    /** Cache-type bit: send the user's cookies. */
    public static final int CACHE_TYPE_USER_COOKIES = 0x4;

    /**
     * Values are in milliseconds, as HttpURLConnection expects: 10 s to connect and 30 s between
     * reads.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    /**
     * Opens the answer to the request. The request goes to each host the host-proxy manager
     * prefers for it, in turn: a host that cannot be reached or answers with a server error (5xx)
     * is reported failed and the next is tried. Any other status other than 2xx is thrown at once.
     * When every host failed, the last failure is thrown.
     */
    public static InputStream getUrlInputStream(RequestUrl url) throws IOException, HttpStatusException {
        ResourceHostProxyManager proxyManager = AppInnerContext.getInstance().getResourceHostProxyManager();
        // Without a proxy manager, the request goes out once, to its own address.
        List<RequestUrl> urls = proxyManager != null ? proxyManager.getPreferedUrls(url) : Collections.singletonList(url);
        IOException ioError = null;
        HttpStatusException statusError = null;
        for (RequestUrl tryUrl : urls) {
            try {
                return openInputStream(tryUrl);
            } catch (IOException e) {
                ioError = e;
                // Each failure clears the other kind, so the error thrown at the end is always the
                // one from the last host tried.
                statusError = null;
            } catch (HttpStatusException e) {
                // Statuses below 500 are thrown at once, without reporting the host as failed or
                // trying the next one.
                if (e.getResponseCode() < 500) {
                    throw e;
                }
                statusError = e;
                ioError = null;
            }
            // Reached only after a failure. For example, with hosts A and B, if A times out and B
            // answers 503, both are reported and then the 503 is thrown.
            if (proxyManager != null) {
                proxyManager.handleFailed(tryUrl);
            }
        }
        if (statusError != null) {
            throw statusError;
        }
        // An empty host list gives an IOException naming the base URL.
        throw ioError != null ? ioError : new IOException("no url to request: " + url.getBaseUrl());
    }

    private static InputStream openInputStream(RequestUrl url) throws IOException, HttpStatusException {
        // A sorted copy, so the version parameters added below never change the caller's
        // RequestUrl.
        Map<String, String> params = new TreeMap<String, String>(url.getParameters());
        int cacheType = url.getCacheType();
        if ((cacheType & CACHE_TYPE_VERSION_PARAMETERS) != 0) {
            for (Map.Entry<String, String> e : OnlineService.getVersionParameters().entrySet()) {
                // Null version values are skipped; the others replace request parameters of the
                // same name.
                if (e.getValue() != null) {
                    params.put(e.getKey(), e.getValue());
                }
            }
        }
        boolean post = url.getHttpMethod() == RequestUrl.HttpMethod.POST;
        // A POST keeps the parameters out of the address and sends them in the body instead.
        String address = post ? url.getBaseUrl() : RequestUrlHelper.composeUrl(url.getBaseUrl(), params);
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        // Bit 0x2 turns caching off. For example, cache type 5 (0x1 | 0x4) adds version parameters
        // and cookies, and its answer may still come from a cache.
        conn.setUseCaches((cacheType & CACHE_TYPE_NO_CACHE) == 0);
        if ((cacheType & CACHE_TYPE_USER_COOKIES) != 0) {
            String cookies = OnlineService.getUserCookies();
            // The Cookie header is left out when there are no cookies.
            if (!TextUtils.isEmpty(cookies)) {
                conn.setRequestProperty("Cookie", cookies);
            }
        }
        if (post) {
            String body = url.getUserPostBody();
            // A body set by the caller is sent as is, without the parameters and with no content
            // type set here. Otherwise the parameters are form-encoded in UTF-8.
            if (body == null) {
                List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
                }
                body = URLEncodedUtils.format(pairs, "UTF-8");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        }
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            // The reason is read before disconnecting, because the connection is closed for a
            // failed status.
            String reason = conn.getResponseMessage();
            conn.disconnect();
            throw new HttpStatusException(code, reason);
        }
        return conn.getInputStream();
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkType(context) != NetworkType.NONE;
    }

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Having no connectivity service, no active network, or one that is not yet connected all
        // count as NONE.
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        // Any connected network other than Wi-Fi counts as DATA.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.DATA;
    }
}
