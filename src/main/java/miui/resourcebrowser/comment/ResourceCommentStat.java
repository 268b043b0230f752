/*
 * Plain serializable holder whose public fields other code fills and reads directly; nothing here
 * fixes the array's length or keeps the figures consistent with each other.
 */
package miui.resourcebrowser.comment;

import java.io.Serializable;

/**
 * A resource's comment figures: rating and comment counts, the share of each star level (index 0
 * is five stars) and the average rating.
 */
public class ResourceCommentStat implements Serializable {
	private static final long serialVersionUID = 1L;

	public int mRatingTotalCount;
	public int mCommentTotalCount;
	public float[] mPercentageOfRatingPoint;
	public float mAverageRating;
}
