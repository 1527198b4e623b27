/*
 * Receives push callbacks from the GCM client library for the sender id passed to its superclass,
 * and only logs each one under the GCMRegistrar tag. Registration ids, message contents and errors
 * are not forwarded anywhere else.
 */
package com.norlerio.utilities;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService{
	
	private static final String TAG = "GCMRegistrar";
	
	private static final String senderID = "YOUR_GCM_SENDER_ID";

    public GCMIntentService() {
    	super(senderID);
        Log.i(TAG, "GCM passed");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {    	    	
    	Log.i(TAG, "Device registered: regId = " + registrationId);
    }
    
    @Override
    protected void onUnregistered(Context context, String registrationId) {
    	Log.i(TAG, "Device unregistered");
    }
    
    @Override
    protected void onMessage(Context context, Intent intent) {
    	Log.i(TAG, "Received message");
    }
    
    @Override
    protected void onDeletedMessages(Context context, int total) {
    	Log.i(TAG, "Received deleted messages notification");
		// %1$d takes the number of messages the server dropped, so 3 gives "From GCM: server
		// deleted 3 pending messages!".
		String message = String.format("From GCM: server deleted %1$d pending messages!", total);
		Log.i(TAG, message);
    }
    
    @Override
    public void onError(Context context, String errorId) {
    	Log.i(TAG, "Received error: " + errorId);
    	Log.i(TAG, String.format("From GCM: error (%1$s).", errorId));
    }
    
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
    	Log.i(TAG, "Received recoverable error: " + errorId);
    	Log.i(TAG, String.format("From GCM: recoverable error (%1$s).", errorId));
    	// The superclass result decides whether the library retries the operation.
    	return super.onRecoverableError(context, errorId);
    }
}
