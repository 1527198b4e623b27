/*
 * Talks to the game-center web API for the current player by building GET URLs from
 * Common.BASIC_URL and Common.APP_KEY and running them through LCHTTP. Active registers the device
 * and fills the static UserID, UserName and Token from the reply. The other calls send UserID, so
 * they depend on Active having succeeded first.
 */
package com.norlerio.gamecenter.funcs;

import android.net.Uri;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.norlerio.gamecenter.inter.DispatchContext;
import com.norlerio.utilities.Common;
import com.norlerio.utilities.DeviceUuidFactory;
import com.norlerio.utilities.LCHTTP;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	public static String UserID;
	public static String UserName;
	public static String Token;
	
	public static void Active(String channel_id)
	{
		// Activation runs once per process: after a reply has set UserID, later calls only log.
		if (UserID != null) {
			Common.DebugTrace("called user.active!");
			return;
		}
		
		String url = "";
		try {
			// For a locale with language "en" and country "US" this gives "en_US", which is sent
			// lowercased as "en_us".
			String lang = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
			DeviceUuidFactory duf = new DeviceUuidFactory(DispatchContext.context);
			url = String.format(Common.BASIC_URL + "/api-%s/user.active?device_id=%s&device_type=%s&channel_id=%s&lang=%s", Common.APP_KEY, duf.getDeviceUuid(), "android", channel_id, lang.toLowerCase());
		} catch (Exception e) {
			// If the device id or the URL cannot be built, no request is made.
			Common.DebugTrace("Exception: ", e.getMessage());
			return;
		} 

	    LCHTTP task = new LCHTTP("USER_ACTIVE", new LCHTTP.CallBack(){
	    	@Override
	        public String doCall(String result) {
	    		String ret = "";
	    		// An empty reply leaves the fields untouched and passes an empty string on.
	    		if (result.isEmpty()) {
	    			return ret;
	    		}
	    		
	    		// getString throws on a missing key, so any fields read before that key keep their
	    		// new values and the callback returns an empty string.
	    		try {
	    			JSONObject j = new JSONObject(result);
	    			UserID = j.getString("muid");
	    			UserName = j.getString("username");
	    			Token = j.getString("token");
	    			
	    			Log.i("User.Active", "UserID: " + UserID);
	    			Log.i("User.Active", "UserName: " + UserName);
	    			Log.i("User.Active", "Token received.");
	    			
	    			ret = result;
	    		}
	    		catch (JSONException e) {
	    			Common.DebugTrace("Exception: ", e.getMessage());
				}
	    	
	    		return ret;
	        }
	    });
	    
	    task.execute(url);
	}
	
	public static void SetUserName(String new_username)
	{
		try {
			// Only the user name is URL-encoded, as UTF-8; UserID goes in as stored.
			String url = String.format(Common.BASIC_URL + "/api-%s/user.set_username?muid=%s&username=%s"
					, Common.APP_KEY, UserID, URLEncoder.encode(new_username, "UTF-8"));
			
			LCHTTP task = new LCHTTP("USER_SETUSERNAME");
			task.execute(url);
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public static void Log(String log_key, String log_value, String is_auto_inc)
	{
		// Only the value is encoded, with Uri.encode; the key and auto_inc are inserted into the
		// query raw.
		String url = String.format(Common.BASIC_URL + "/api-%s/user.log?muid=%s&key=%s&value=%s&auto_inc=%s"
				, Common.APP_KEY, UserID, log_key, Uri.encode(log_value), is_auto_inc);
	    
	    LCHTTP task = new LCHTTP("USER_LOG");
	    task.execute(url);
	}
	
	
	public static void UpdateDeviceToken(String regId)
	{
		String url = String.format(Common.BASIC_URL + "/api-%s/user.update_device_token?muid=%s&device_token=%s", 
				Common.APP_KEY, UserID, regId);
	    
	    LCHTTP task = new LCHTTP("USER_UPDATEDEVICETOKEN", new LCHTTP.CallBack(){
	    	@Override
	        public String doCall(String result) {
	    		// Any non-empty reply counts as success and marks the GCM registration as known to
	    		// the server.
	    		if (!result.isEmpty()) {
	    			GCMRegistrar.setRegisteredOnServer(DispatchContext.context, true);
	    		}
	    		
				return result;
			}
	    });
	    task.execute(url);
	}
}
