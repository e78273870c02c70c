/*
 * Checks whether the app's package requests a permission. When it does not, it logs the given
 * message as an error if the permission is required, or as a warning if not.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

class PermissionChecker {
	static boolean checkPermission(String permission, boolean required, String msg) {
		Activity activity = UnityPlayer.currentActivity;
		try {
			if (Arrays.asList(activity.getPackageManager().getPackageInfo(activity.getPackageName(),
					PackageManager.GET_PERMISSIONS).requestedPermissions).contains(permission)) {
				return true;
			}
		} catch (Exception e) {
			// Any failed lookup, such as a null currentActivity, also counts as missing.
			e.printStackTrace();
		}
		Log.println(required ? Log.ERROR : Log.WARN, "GoogleIabAgent", "Missing permission " + permission + ": " + msg);
		return false;
	}

	static void logError(String err) {
		Log.e("GoogleIabAgent", err);
	}
}
