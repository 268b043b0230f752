/*
 * Answers the platform's data-delivery permission checks from the context's own grants, which
 * RecognizeJob.setUpPlatform makes. Recording and location checks therefore depend only on those
 * grants.
 */
package com.miui.voicerecognizer.xunfei.host;

import android.content.AttributionSource;
import android.content.Context;
import android.content.PermissionChecker;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The platform's permission checker for a run (Robolectric has no PermissionCheckerManager): a
 * permission is granted when the caller holds it.
 */
@Implements(PermissionChecker.class)
public class HostPermissionChecker {
	/**
	 * Asks the context about this process's pid and the attribution source's uid. Anything not
	 * granted counts as a hard denial, never a soft one.
	 */
	@Implementation
	protected static int checkPermissionForPreflight(Context context, String permission, AttributionSource source) {
		return context.checkPermission(permission, Process.myPid(), source.getUid()) == android.content.pm.PackageManager.PERMISSION_GRANTED
				? PermissionChecker.PERMISSION_GRANTED : PermissionChecker.PERMISSION_HARD_DENIED;
	}

	/**
	 * The message is ignored and no delivery is tracked, which is why finishDataDelivery has
	 * nothing to end.
	 */
	@Implementation
	protected static int checkPermissionAndStartDataDelivery(Context context, String permission, AttributionSource source, String message) {
		return checkPermissionForPreflight(context, permission, source);
	}

	@Implementation
	protected static void finishDataDelivery(Context context, String permission, AttributionSource source) {
	}
}
