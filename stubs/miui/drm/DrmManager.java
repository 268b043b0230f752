package miui.drm;

import android.provider.Settings;

import java.security.MessageDigest;

import miui.resourcebrowser.AppInnerContext;

/**
 * Stand-in for the platform's private miui.drm.DrmManager: the device id the resource server
 * knows the device by. There is no IMEI here; the id is a hash of the device's ANDROID_ID.
 */
public class DrmManager {
	public static String getEncodedImei() {
		try {
			String id = Settings.Secure.getString(AppInnerContext.getInstance().getApplicationContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(id).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
