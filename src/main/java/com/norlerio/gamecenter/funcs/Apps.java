/*
 * Builds game-center URLs for the shared app list and for one app's detail from Common.BASIC_URL,
 * Common.APP_KEY and User.UserID. Each URL goes to an LCHTTP task whose tag names the status event
 * that carries the answer.
 */
package com.norlerio.gamecenter.funcs;

import com.norlerio.utilities.Common;
import com.norlerio.utilities.LCHTTP;

public class Apps {
	public static void GetList(String lang)
	{
		String url = String.format(Common.BASIC_URL + "/api-%s/shared.get_list?muid=%s&lang=%s&device=android"
				, Common.APP_KEY, User.UserID, lang);
	    
	    LCHTTP task = new LCHTTP("APPS_GETLIST");
	    task.execute(url);
	}
	
	public static void GetDetail(String app_id)
	{
		String url = String.format(Common.BASIC_URL + "/api-%s/shared.get_detail?muid=%s&app_id=%s&device=android"
				, Common.APP_KEY, User.UserID, app_id);
	    
	    LCHTTP task = new LCHTTP("APPS_GETDETAIL");
	    task.execute(url);
	}
}
