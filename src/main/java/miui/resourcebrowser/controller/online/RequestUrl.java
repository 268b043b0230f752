/*
 * A mutable request description. NetworkHelper turns it into an HTTP call, and MemoryDataManager
 * names cache files by its getUrlId. Parameters are kept in key order, so the id does not depend
 * on the order in which they were added. clone gives a copy whose parameters can change
 * independently.
 */
package miui.resourcebrowser.controller.online;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * A request to the online service: the address, its parameters, the method, the body a caller
 * posts as is, the cache type (bits of what NetworkHelper adds to the request) and the proxy
 * hosts it may go through.
 */
public class RequestUrl implements Serializable, Cloneable {
    private static final long serialVersionUID = 1;

    public enum HostProxyType {
        NONE, API_PROXY, FILE_PROXY
    }

    public enum HttpMethod {
        GET, POST
    }

    private String baseUrl;
    /**
     * TreeMap keeps the keys sorted, so adding b=2 then a=1 gives the same id as adding a=1 then
     * b=2.
     */
    private TreeMap<String, String> parameters = new TreeMap<String, String>();
    private int cacheType;
    private HostProxyType hostProxyType = HostProxyType.NONE;
    private HttpMethod httpMethod = HttpMethod.GET;
    private String userPostBody;

    /**
     * Uses cache type 0 (no extra bits), no host proxy, and GET.
     */
    public RequestUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public RequestUrl(String baseUrl, int cacheType, HostProxyType hostProxyType) {
        this(baseUrl, null, cacheType, hostProxyType);
    }

    public RequestUrl(String baseUrl, Map<String, String> parameters, int cacheType, HostProxyType hostProxyType) {
        this.baseUrl = baseUrl;
        // Entries are copied, and a null map means no parameters.
        if (parameters != null) {
            this.parameters.putAll(parameters);
        }
        this.cacheType = cacheType;
        this.hostProxyType = hostProxyType;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public Map<String, String> getParameters() {
        // Returns the live map, so changes made through it change this request.
        return parameters;
    }

    public void addParameter(String key, String value) {
        parameters.put(key, value);
    }

    public int getCacheType() {
        return cacheType;
    }

    public HostProxyType getHostProxyType() {
        return hostProxyType;
    }

    public void setHostProxyType(HostProxyType hostProxyType) {
        this.hostProxyType = hostProxyType;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getUserPostBody() {
        return userPostBody;
    }

    public void setUserPostBody(String userPostBody) {
        this.userPostBody = userPostBody;
    }

    /**
     * Tells requests apart: the address with the parameters in key order (the plain address when
     * there are none), marked when the request is a POST.
     */
    public String getUrlId() {
        String url = RequestUrlHelper.composeUrl(baseUrl, parameters);
        // The post body is not part of the id.
        return httpMethod == HttpMethod.POST ? "POST " + url : url;
    }

    @SuppressWarnings("unchecked")
    @Override
    public RequestUrl clone() {
        try {
            // super.clone copies the fields as they are; only the map needs its own copy, since
            // the other fields are strings, enums and an int.
            RequestUrl url = (RequestUrl) super.clone();
            url.parameters = (TreeMap<String, String>) parameters.clone();
            return url;
        } catch (CloneNotSupportedException e) {
            // Unreachable while the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
