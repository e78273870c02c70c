package com.evvivan.u3d.plugins.google.iab;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

class PermissionChecker {
	private static final String TAG = "GoogleIabAgent";

	/** True when the manifest requests the permission; else logs it, as an error when required. */
	static boolean checkPermission(final String permission, final boolean required, final String msg) {
		try {
			Activity activity = UnityPlayer.currentActivity;
			String[] requested = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
					PackageManager.GET_PERMISSIONS).requestedPermissions;
			if (requested != null && Arrays.asList(requested).contains(permission)) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.println(required ? Log.ERROR : Log.WARN, TAG, "Missing permission " + permission + ": " + msg);
		return false;
	}

	static void logError(final String err) {
		Log.e(TAG, err);
	}
}
