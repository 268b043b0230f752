/*
 * Header summarizing comment ratings: an average score, a rating bar, a total count and five
 * per-star rows. The rows are labelled once at construction. setCommentsScore fills the text and
 * bars, then hands the per-star shares to setStarScores. Rows run from five stars down to one, and
 * each bar is scaled against the largest share.
 */
package miui.resourcebrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.miui.voicerecognizer.xunfei.R;

public class ResourceCommentsHeaderView extends LinearLayout {
	/**
	 * Kept parallel with R_STRING_RESOURCE_COMMENT_STAR: index 0 is the five-star row. The
	 * percentage array passed to setCommentsScore must follow the same order.
	 */
	static final int[] R_ID_COMMENT_STAR = {
		R.id.resource_comment_5_star,
		R.id.resource_comment_4_star,
		R.id.resource_comment_3_star,
		R.id.resource_comment_2_star,
		R.id.resource_comment_1_star,
	};
	static final int[] R_STRING_RESOURCE_COMMENT_STAR = {
		R.string.resource_comment_5_star,
		R.string.resource_comment_4_star,
		R.string.resource_comment_3_star,
		R.string.resource_comment_2_star,
		R.string.resource_comment_1_star,
	};
    private TextView mAverageRatingTv = null;
    private TextView ratingTotalCountTv = null;
    private RatingBar mAverageRatingRb = null;
    private View[] percentageOfRatingPointView = null;

    public ResourceCommentsHeaderView(Context context) {
        this(context, null);
    }

    public ResourceCommentsHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResourceCommentsHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI();
    }

    private void setupUI() {
        // The layout is inflated without a root, then added to this view with match-parent
        // parameters. Only after that do the findViewById lookups below reach into it.
        View contentRootView = inflate(getContext(), R.layout.resource_comment_header, null);
        contentRootView.setLayoutParams(
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(contentRootView);
        mAverageRatingTv = (TextView) findViewById(R.id.average_score);
		mAverageRatingRb = (RatingBar) findViewById(R.id.ratingbar);
		ratingTotalCountTv = (TextView) findViewById(R.id.comment_total_count);

        percentageOfRatingPointView = new View[R_ID_COMMENT_STAR.length];
        // Every row reuses the same child ids (title, percentage, progress), so lookups go through
        // the row view rather than through this view.
        for(int i = 0 ; i  < R_ID_COMMENT_STAR.length; i++) {
            percentageOfRatingPointView[i] = findViewById(R_ID_COMMENT_STAR[i]);
            ((TextView) percentageOfRatingPointView[i].findViewById(R.id.title)).setText(R_STRING_RESOURCE_COMMENT_STAR[i]);
        }
    }

    public void setCommentsScore(int ratingTotalCount, float averageRating,
            float[] percentageOfRatingPoint) {
        // A zero or NaN average is treated as "no rating": a placeholder string is shown and the
        // bar is emptied.
        if (averageRating == 0 || Float.isNaN(averageRating)) {
        	mAverageRatingTv.setText(R.string.resource_comment_no_average_score);
        	mAverageRatingRb.setRating(0f);
        } else {
        	// One decimal place, e.g. 3.96 is shown as "4.0".
        	mAverageRatingTv.setText(String.format("%.1f", averageRating));
        	mAverageRatingRb.setRating(averageRating);
        }
		ratingTotalCountTv.setText(getContext().getString(R.string.resource_comment_score_count, ratingTotalCount));
        setStarScores(percentageOfRatingPoint);
    }

    private void setStarScores(float[] percentageOfRatingPoint) {
    	// Null input or a length other than five leaves every row as it was, including values from
    	// an earlier call.
    	if(percentageOfRatingPoint == null || percentageOfRatingPoint.length != percentageOfRatingPointView.length) {
    		return;
    	}

        // Find the biggest rating percentage.
        int i;
        float maxPercentage = 0;
        for (i = 0; i < percentageOfRatingPoint.length; i++) {
            if (percentageOfRatingPoint[i] > maxPercentage) {
                maxPercentage = percentageOfRatingPoint[i];
            }
        }

        // Set comment user score's title and percentage.
        for (i = 0; i < percentageOfRatingPoint.length; i++) {
            // Shares are fractions, e.g. 0.4 becomes 40 and is shown as "40%". The bar gets value
            // divided by the largest share. With shares 0.5 and 0.25, max is 0.5, so bars get
            // 50/0.5 = 100 and 25/0.5 = 50.
            float value = percentageOfRatingPoint[i] * 100;
            ((TextView) percentageOfRatingPointView[i].findViewById(R.id.percentage)).setText((int)value+"%");
            // When every share is zero there is nothing to scale by, so all bars are set to 0.
            if (maxPercentage > 0) {
                ((ProgressBar) percentageOfRatingPointView[i].findViewById(R.id.progress)).setProgress((int)(value / maxPercentage));
            } else {
            	((ProgressBar) percentageOfRatingPointView[i].findViewById(R.id.progress)).setProgress(0);
            }
        }
    }
}
