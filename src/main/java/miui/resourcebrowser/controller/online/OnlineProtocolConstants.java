/*
 * Defines the server endpoints and the token name that online requests are built from. Every URL
 * is a path appended to URL_PREFIX. The prefix and TOKEN_THEME_SID both switch on
 * ResourceDebug.CONNECT_STAGING_SERVER, so one flag moves all endpoints between the staging and
 * production hosts. Templates containing %s are completed with String.format before use.
 */
package miui.resourcebrowser.controller.online;

import miui.resourcebrowser.util.ResourceDebug;

public interface OnlineProtocolConstants {
    public static final String URL_PREFIX = ResourceDebug.CONNECT_STAGING_SERVER ? "http://staging.market.example/thm/"
            : "http://market.example/thm/";

    /**
     * The placeholder sits before a fixed suffix, so formatting with "theme" gives the prefix plus
     * "subject/key/themeFine".
     */
    public static final String URL_PAGE_LIST_SELECTED = URL_PREFIX + "subject/key/%sFine";
    public static final String URL_PAGE_LIST_RANK_FREE = URL_PREFIX + "subject/key/%sSortFree";
    public static final String URL_PAGE_LIST_RANK_PURCHASE = URL_PREFIX + "subject/key/%sSortNotFree";
    public static final String URL_PAGE_ITEM_SELECTED = URL_PREFIX + "page/key/%sFine";
    public static final String URL_PAGE_ITEM_CATEGORY = URL_PREFIX + "page/key/%sClazz";

    public static final String URL_SEARCH_LIST = URL_PREFIX + "search";
    /**
     * Here the placeholder ends the path, so formatting with 42 gives the prefix plus
     * "details/42".
     */
    public static final String URL_DETAIL = URL_PREFIX + "details/%s";
    public static final String URL_DETAIL_PASSPORT = URL_PREFIX + "native/details/%s";
    public static final String URL_DOWNLOAD = URL_PREFIX + "download/%s";
    public static final String URL_UPDATE = URL_PREFIX + "diff/download/%s";
    public static final String URL_DOWNLOAD_NOTIFY = URL_PREFIX + "download/notify";
    public static final String URL_DRM_DOWNLOAD = URL_PREFIX + "native/down";
    public static final String URL_CREATE_ORDER = URL_PREFIX + "native/createOrder";
    public static final String URL_CREATE_PACK_ORDER = URL_PREFIX + "native/createPackOrder";
    /**
     * Unlike the other templates, this one also fixes a locale segment after the placeholder.
     */
    public static final String URL_CATEGORY = URL_PREFIX + "config/clazz/%s/zh-cn";
    public static final String URL_RECOMMENDATION = URL_PREFIX + "recommendation/list/%s";
    public static final String URL_CHECK_UPDATE = URL_PREFIX + "checkupdate/hashpair";
    public static final String URL_ASSOCIATION  = URL_PREFIX + "relatemodule/hashpair";
    public static final String URL_CHECK_BOUGHT = URL_PREFIX + "native/checkbought";
    public static final String URL_CHECK_PACK_BOUGHT = URL_PREFIX + "checkPackBought";
    public static final String URL_CHECK_EXCHANGE_CODE = URL_PREFIX + "native/redeemInfo";
    public static final String URL_EXCHANGE_CODE = URL_PREFIX + "native/useRedeem";
    public static final String URL_PAY_VERIFY = URL_PREFIX + "native/paySuccess";

    public static final String URL_USER_LIKE = URL_PREFIX + "alsolike";
    public static final String URL_DESIGNER_OTHER_RESOURCE = URL_PREFIX + "samedesign";
    public static final String URL_DETAIL_ACCESSORY = URL_PREFIX + "details/page/%s";

    /**
     * Chosen by the same flag as URL_PREFIX, so the token name always matches the host in use.
     */
    public static final String TOKEN_THEME_SID = ResourceDebug.CONNECT_STAGING_SERVER ? "sthememarket"
            : "thememarket";

    /**
     * The four comment endpoints share the comment/ path and each ends in a single placeholder.
     */
    public static final String URL_ALL_COMMENT_LIST = URL_PREFIX + "comment/listall/%s";
    public static final String URL_GOOD_COMMENT_LIST = URL_PREFIX + "comment/listgood/%s";
    public static final String URL_BAD_COMMENT_LIST = URL_PREFIX + "comment/listbad/%s";
    public static final String URL_COMMENT_UPLOAD = URL_PREFIX + "comment/add/%s";
}
