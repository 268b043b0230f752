/*
 * Shows a bitmap decoded from a file path by a pluggable ImageDecoder and holds it only through a
 * WeakReference, so the bitmap can be reclaimed while the view is hidden. Path changes and layout
 * changes post a forced reload to the view's message queue. Becoming visible reuses the cached
 * bitmap if it still exists, and hiding clears the displayed bitmap. setDecoder must be called
 * before a non-null path is loaded.
 */
package miui.resourcebrowser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * ImageView that decodes its image through an ImageDecoder and keeps only a weak reference to it
 */
public class AsyncDecodeImageView extends ImageView {

    public interface ImageDecoder {
        public Bitmap decode(String path);
    }

    private ImageDecoder mDecoder;

    private String mImagePath;

    /**
     * Cleared on forced reloads; when the referent has been collected, the next load decodes the
     * path again.
     */
    private WeakReference<Bitmap> mImageRef;

    public AsyncDecodeImageView(Context context) {
        super(context);
    }

    public AsyncDecodeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncDecodeImageView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A new size forces a fresh decode because decoders such as the one in
        // RecommendGridBaseItem scale to the view's width and height.
        if (changed) {
            post(new Runnable() {

                @Override
                public void run() {
                    loadImage(true);
                }

            });
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            loadImage();
        } else {
            setImageBitmap(null);
        }
    }

    private void loadImage() {
        loadImage(false);
    }

    private void loadImage(boolean force) {
        Bitmap image = null;
        if (force) {
            mImageRef = null;
        } else if (mImageRef != null) {
            image = mImageRef.get();
        }
        // A null path leaves image null, so setting a null path clears the view.
        if (image == null && mImagePath != null) {
            image = mDecoder.decode(mImagePath);
            mImageRef = new WeakReference<Bitmap>(image);
        }
        setImageBitmap(image);
    }

    public void setImagePath(String path) {
        if (!TextUtils.equals(mImagePath, path)) {
            mImagePath = path;
            post(new Runnable() {

                @Override
                public void run() {
                    loadImage(true);
                }

            });
        }
    }

    public void setDecoder(ImageDecoder decoder) {
        mDecoder = decoder;
    }

}
