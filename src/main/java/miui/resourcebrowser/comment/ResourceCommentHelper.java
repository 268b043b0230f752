/*
 * Moves rating and comment data between three forms: a JSON comment file, string extra meta on a
 * Resource's online info, and ResourceCommentStat and ResourceCommentItem objects.
 * parseDataFromJsonFile reads the file into a statistics object plus a paging list of comments.
 * getCommentStat(Resource) and writeCommentStatIntoResource read and write the same meta keys, so
 * a written statistic can be read back.
 */
package miui.resourcebrowser.comment;

import android.util.Log;
import android.util.Pair;

import java.io.File;

import miui.resourcebrowser.model.PagingList;
import miui.resourcebrowser.model.Resource;
import miui.resourcebrowser.model.ResourceInfo;
import miui.resourcebrowser.util.OnlineUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceCommentHelper {
	/**
	 * Index 0 holds the key for the five-point count and index 4 the key for the one-point count.
	 * Each rating array built here has exactly this length, five.
	 */
	static final String[] ATTR_COMMENT_PERCENTAGE_OF_RATING_POINT = {
		"rank_count5",
		"rank_count4",
		"rank_count3",
		"rank_count2",
		"rank_count1"
	};
	
    /**
     * getString and getLong throw on a missing key, so one incomplete comment aborts the whole
     * file parse. Every string field is trimmed.
     */
    private static ResourceCommentItem getCommentItem(JSONObject obj)
            throws JSONException {
    	final ResourceCommentItem commentInfo = new ResourceCommentItem();
    	commentInfo.mId = obj.getString("commentId").trim();
    	commentInfo.mProductId = obj.getString("productId").trim();
        commentInfo.mUserId = obj.getString("userId").trim();
        commentInfo.mUserName = obj.getString("nickname").trim();
        commentInfo.mRating = obj.getDouble("pointValue");
        commentInfo.mContent = obj.getString("commentValue").trim();
        commentInfo.mVersion = obj.getString("versionName").trim();
        commentInfo.mTime = obj.getLong("updateTime");

        return commentInfo;
    }

    private static PagingList<ResourceCommentItem> getCommentItems(JSONArray jsonList)
            throws JSONException {
        PagingList<ResourceCommentItem> commentList = new PagingList<ResourceCommentItem>();
        for (int i = 0, size = jsonList.length(); i < size; i++) {
        	// Null entries are skipped, so the list can be shorter than the JSON array.
        	if (!jsonList.isNull(i)) {
        		commentList.add(getCommentItem(jsonList.getJSONObject(i)));
        	}
        }

        return commentList;
    }
    
    private static ResourceCommentStat getCommentStat(JSONObject json) throws JSONException {
        ResourceCommentStat stat = new ResourceCommentStat();

        // Missing counts become 0 via optInt. Missing shares or scores come from optDouble as NaN,
        // and the float cast keeps them NaN.
        stat.mRatingTotalCount = json.optInt("pointCount");
        stat.mCommentTotalCount = json.optInt("commentCount");

        stat.mPercentageOfRatingPoint = new float[ATTR_COMMENT_PERCENTAGE_OF_RATING_POINT.length];
        for (int i = 0; i < ATTR_COMMENT_PERCENTAGE_OF_RATING_POINT.length; i++) {
            stat.mPercentageOfRatingPoint[i] = (float) json.optDouble(ATTR_COMMENT_PERCENTAGE_OF_RATING_POINT[i]);
        }
        stat.mAverageRating = (float) json.optDouble("score");

        return stat;
    }
    
    public static ResourceCommentStat getCommentStat(Resource res) {
        ResourceInfo info = res.getOnlineInfo();
        ResourceCommentStat stat = new ResourceCommentStat();

        // A missing key gives parseInt a null and makes it throw. The field then keeps its initial
        // value instead of failing the whole read.
        try {
            stat.mRatingTotalCount = Integer.parseInt(info.getExtraMeta("pointCount"));
        } catch (Exception e) {
        }
        try {
            stat.mCommentTotalCount = Integer.parseInt(info.getExtraMeta("commentCount"));
        } catch (Exception e) {
        }
        stat.mPercentageOfRatingPoint = new float[ATTR_COMMENT_PERCENTAGE_OF_RATING_POINT.length];
        // Each share has its own try. For example, a failure at index 2 leaves only index 2 at 0.
        for (int i = 0; i < ATTR_COMMENT_PERCENTAGE_OF_RATING_POINT.length; i++) {
            try {
                stat.mPercentageOfRatingPoint[i] = Float.parseFloat(info.getExtraMeta(ATTR_COMMENT_PERCENTAGE_OF_RATING_POINT[i]));
            } catch (Exception e) {
            }
        }
        try {
            stat.mAverageRating = Float.parseFloat(info.getExtraMeta("score"));
        } catch (Exception e) {
        }

        return stat;
    }

    /**
     * The stat's rating array must have at least five entries. A NaN share is written as "NaN",
     * which Float.parseFloat reads back.
     */
    public static void writeCommentStatIntoResource(ResourceCommentStat stat, Resource res) {
        ResourceInfo info = res.getOnlineInfo();
        info.putExtraMeta("commentCount", String.valueOf(stat.mCommentTotalCount));
        info.putExtraMeta("pointCount", String.valueOf(stat.mRatingTotalCount));
        for (int i = 0; i < ATTR_COMMENT_PERCENTAGE_OF_RATING_POINT.length; i++) {
            info.putExtraMeta(ATTR_COMMENT_PERCENTAGE_OF_RATING_POINT[i], String.valueOf(stat.mPercentageOfRatingPoint[i]));
        }
        info.putExtraMeta("score", String.valueOf(stat.mAverageRating));
    }
    
    /**
     * Returns null on any failure, including an unreadable file, a missing "comments" array or a
     * malformed comment. Callers must check for null.
     */
    public static Pair<ResourceCommentStat, PagingList<ResourceCommentItem>> parseDataFromJsonFile(String jsonFilePath) {
    	Pair<ResourceCommentStat, PagingList<ResourceCommentItem>> pair = null;
    	try {
			final JSONObject json = OnlineUtils.getJSONObjectFromFile(new File(jsonFilePath));
			final ResourceCommentStat stat = getCommentStat(json);
			final JSONArray jsonList = json.getJSONArray("comments");
			final PagingList<ResourceCommentItem> list = getCommentItems(jsonList);
			pair = new Pair<ResourceCommentStat, PagingList<ResourceCommentItem>>(stat, list);
		} catch (Exception e) {
			Log.e("Theme", "Wron json fromat of comment list from server: " + e);
			e.printStackTrace();
		}
		return pair;
	}
}
