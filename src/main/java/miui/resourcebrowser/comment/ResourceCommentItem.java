/*
 * Holds one parsed comment, with identity defined by the pair of user id and comment id.
 */
package miui.resourcebrowser.comment;

import android.text.TextUtils;

import java.util.Objects;

public class ResourceCommentItem {

	public String mId = "";
    public String mProductId = "";
    public String mUserId = "";
    public String mUserName = "";
    public String mContent = "";
    public long mTime = 0L;
    public String mVersion = "";
    public double mRating = 0;
    
    /**
     * Content, rating, time and version are ignored, so an edited comment still equals its earlier
     * copy. TextUtils.equals treats two null ids as equal.
     */
    @Override
    public boolean equals(Object o) {
    	boolean eq = false;
    	if (o != null && o instanceof ResourceCommentItem) {
    		if (o == this) {
    			// The same
    			eq = true;
    		} else {
    			final ResourceCommentItem another = (ResourceCommentItem)o;
    			eq = TextUtils.equals(mUserId, another.mUserId) && TextUtils.equals(mId, another.mId);
    		}
    	}
    	return eq;
    }

    /**
     * Hashes the same two fields equals compares, so equal items share a hash.
     */
    @Override
    public int hashCode() {
    	return Objects.hash(mUserId, mId);
    }
    
    @Override
    public String toString() {
    	return "commentId: " + mId + " userId: " + mUserId + " content: " + mContent;
    }
}
