package miui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Stand-in for the platform's private miui.util.ImageUtils: decodes images sampled down to a size
 * (reusing a bitmap where it fits) and scales a bitmap to a size with rounded corners and a border.
 */
public class ImageUtils {
	public static class CropOption {
		public int rx;
		public int ry;
		public int borderWidth;
		public int borderColor;

		public CropOption(int rx, int ry, int borderWidth, int borderColor) {
			this.rx = rx;
			this.ry = ry;
			this.borderWidth = borderWidth;
			this.borderColor = borderColor;
		}
	}

	/** Decodes the image with no more than maxPixels pixels; a negative maxPixels means any size. */
	public static Bitmap getBitmap(InputStreamLoader loader, int maxPixels) {
		BitmapFactory.Options options = getBounds(loader);
		if (options == null) {
			return null;
		}
		options.inSampleSize = 1;
		if (maxPixels > 0) {
			while ((long) (options.outWidth / options.inSampleSize) * (options.outHeight / options.inSampleSize) > maxPixels) {
				options.inSampleSize *= 2;
			}
		}
		return decode(loader, options);
	}

	/** Decodes the image sampled down to about width x height, into reused when it fits. */
	public static Bitmap getBitmap(InputStreamLoader loader, int width, int height, Bitmap reused) {
		BitmapFactory.Options options = getBounds(loader);
		if (options == null) {
			return null;
		}
		options.inSampleSize = 1;
		while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
				&& options.outHeight / (options.inSampleSize * 2) >= height) {
			options.inSampleSize *= 2;
		}
		options.inMutable = true;
		if (reused != null && !reused.isRecycled()) {
			options.inBitmap = reused;
		}
		try {
			return decode(loader, options);
		} catch (IllegalArgumentException e) {
			// The reused bitmap does not fit this image.
			options.inBitmap = null;
			return decode(loader, options);
		}
	}

	public static Bitmap scaleBitmapToDesire(Bitmap source, int width, int height, CropOption option, boolean recycleSource) {
		if (source == null || width <= 0 || height <= 0) {
			return source;
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
		paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		RectF rect = new RectF(0, 0, width, height);
		int rx = option != null ? option.rx : 0;
		int ry = option != null ? option.ry : 0;
		canvas.drawRoundRect(rect, rx, ry, paint);
		if (option != null && option.borderWidth > 0) {
			Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
			border.setStyle(Paint.Style.STROKE);
			border.setStrokeWidth(option.borderWidth);
			border.setColor(option.borderColor);
			rect.inset(option.borderWidth / 2f, option.borderWidth / 2f);
			canvas.drawRoundRect(rect, rx, ry, border);
		}
		if (recycleSource && source != result) {
			source.recycle();
		}
		return result;
	}

	private static BitmapFactory.Options getBounds(InputStreamLoader loader) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		java.io.InputStream in = loader.get();
		if (in == null) {
			return null;
		}
		BitmapFactory.decodeStream(in, null, options);
		loader.close();
		options.inJustDecodeBounds = false;
		return options.outWidth > 0 ? options : null;
	}

	private static Bitmap decode(InputStreamLoader loader, BitmapFactory.Options options) {
		try {
			return BitmapFactory.decodeStream(loader.get(), null, options);
		} finally {
			loader.close();
		}
	}
}
