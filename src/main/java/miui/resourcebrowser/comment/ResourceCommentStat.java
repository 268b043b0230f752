package miui.resourcebrowser.comment;

import java.io.Serializable;

/**
 * Rating figures of one resource: how many ratings and comments, the share of each star count
 * (five stars first) and the average.
 */
public class ResourceCommentStat implements Serializable {
    private static final long serialVersionUID = 1;

    public int mRatingTotalCount;
    public int mCommentTotalCount;
    public float[] mPercentageOfRatingPoint;
    public float mAverageRating;
}
