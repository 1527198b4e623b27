/*
 * Asks for one page of a rank list as the current user, by key, offset and count, through an
 * LCHTTP task tagged RANK_GETLIST.
 */
package com.norlerio.gamecenter.funcs;

import com.norlerio.utilities.Common;
import com.norlerio.utilities.LCHTTP;

public class Rank {
	public static void GetList(String key, String offset, String count)
	{
		String url = String.format(Common.BASIC_URL + "/api-%s/rank.get_list?muid=%s&key=%s&offset=%s&count=%s"
				, Common.APP_KEY, User.UserID, key, offset, count);
	    
	    LCHTTP task = new LCHTTP("RANK_GETLIST");
	    task.execute(url);
	}
}
