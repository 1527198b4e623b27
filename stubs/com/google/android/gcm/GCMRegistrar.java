package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

/**
 * Stand-in for gcm.jar's GCMRegistrar (GCM is a push service, not served and not rebuilt). Playing
 * GCM's part, register hands the app's &lt;package&gt;.GCMIntentService a registration whose id is made
 * from the sender ids, and unregister hands it an unregistration; the ids are kept in preferences.
 */
public final class GCMRegistrar {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String PREFERENCES = "com.google.android.gcm";

	private GCMRegistrar() {
	}

	/**
	 * Checks only the API level; gcm.jar also requires Google's services framework package to be
	 * installed.
	 */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8");
		}
	}

	public static void checkManifest(Context context) {
		try {
			context.getPackageManager().getServiceInfo(serviceOf(context), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("No service " + serviceOf(context).getClassName() + " in the manifest");
		}
	}

	/**
	 * Hands the app's own service a made-up id at once; gcm.jar sends a REGISTER request to
	 * Google's framework instead.
	 */
	public static void register(Context context, String... senderIds) {
		context.startService(new Intent(ACTION_REGISTRATION).setComponent(serviceOf(context))
				.putExtra("registration_id", "gcm-" + TextUtils.join(",", senderIds) + "-" + context.getPackageName()));
	}

	public static void unregister(Context context) {
		context.startService(new Intent(ACTION_REGISTRATION).setComponent(serviceOf(context))
				.putExtra("unregistered", context.getPackageName()));
	}

	public static String getRegistrationId(Context context) {
		return preferences(context).getString("regId", "");
	}

	static void setRegistrationId(Context context, String regId) {
		preferences(context).edit().putString("regId", regId).commit();
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		preferences(context).edit().putBoolean("onServer", flag).commit();
	}

	private static ComponentName serviceOf(Context context) {
		return new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
