package miui.resourcebrowser.controller.online;

import java.io.File;
import java.util.Set;

import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.model.Resource;
import miui.resourcebrowser.model.ResourceResolver;

/**
 * Stands in for the platform's DRM rights service, which can't be had here: a free resource or
 * one whose rights file is present is legal; downloading rights always fails. The white list is
 * kept but grants nothing.
 */
public class DrmService {
    private ResourceContext mResContext;
    private Set<String> mWhiteList;

    public DrmService(ResourceContext resContext) {
        mResContext = resContext;
    }

    public void setWhiteList(Set<String> whiteList) {
        mWhiteList = whiteList;
    }

    public boolean isLegal(Resource resource) {
        return resource.getProductPrice() <= 0
                || new File(new ResourceResolver(resource, mResContext).getRightsPath()).exists();
    }

    public GettingRightsResponse downloadRights(Resource resource) {
        return new GettingRightsResponse(GettingAuthorizeCode.FAILED_REJECTED);
    }

    public enum GettingAuthorizeCode {
        SUCCEED, FAILED_EXCEED_MAX_LIMIT, FAILED_WITH_SYSTEM_ALERT_ERROR, FAILED_WITH_OTHER_REASON,
        FAILED_REJECTED, FAILED_CONNECT_ERROR
    }

    public static class GettingRightsResponse {
        private GettingAuthorizeCode mCode;

        public GettingRightsResponse(GettingAuthorizeCode code) {
            mCode = code;
        }

        public GettingAuthorizeCode getAuthorizeCode() {
            return mCode;
        }

        public int getServerResponseCode() {
            return 0;
        }

        public String getServerResponseContent() {
            return null;
        }
    }
}
