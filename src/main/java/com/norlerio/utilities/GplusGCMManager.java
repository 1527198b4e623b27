/*
 * Lazily created singleton that starts GCM registration with a fixed sender id. register does
 * nothing once User.Token is non-empty, and it logs and returns early if the device or manifest
 * check throws.
 */
package com.norlerio.utilities;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.norlerio.gamecenter.funcs.User;

public class GplusGCMManager 
{
	private static GplusGCMManager sInstance = null; 
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final String TAG = "GplusGCMManager";
	private static final String PREFERENCE_NAME = "GplusGCMManager";
	private static final int MAX_ATTEMPTS = 5;
	public static GplusGCMManager getInstance()
	{
		// The class lock makes concurrent first calls share one instance.
		synchronized (GplusGCMManager.class) 
		{
			if (sInstance == null) sInstance = new GplusGCMManager();
		}
		return sInstance;
	}
	private GplusGCMManager()
	{
		
	}
	
	public void unregister(Context context)
	{
		GCMRegistrar.unregister(context);
	}
	
	public void register(Context context)
	{
		if (User.Token.isEmpty()) {
			try {
				GCMRegistrar.checkDevice(context);
				GCMRegistrar.checkManifest(context);
			} catch (Exception e) {
				Log.e("User.UpdateDeviceToken", "Exception: ", e);
				return;
			}
			GCMRegistrar.register(context, SENDER_ID);
			
			// getRegistrationId gives an empty string while no registration has completed.
			if (GCMRegistrar.getRegistrationId(context).equals( "" )) {
				GCMRegistrar.register(context, SENDER_ID);
				
				Log.d("GCMRegistrar","GCMIntentService test call");
			}
		}
	}
}
