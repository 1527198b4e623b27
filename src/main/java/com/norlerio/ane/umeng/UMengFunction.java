/*
 * Runs one AIR call against UMeng analytics, chosen by the command name in the first argument and
 * matched case-insensitively against cmds. The first call stores the calling context's activity in
 * UMengContext.context, which the resume, pause and error reports use later.
 */
package com.norlerio.ane.umeng;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.norlerio.ane.utilities.Common;
import com.umeng.analytics.MobclickAgent;

public class UMengFunction implements FREFunction
{
	public enum cmds 
	{
		GET_DEVICE_TYPE, USE_DEBUG, SET_APP_KEY, SET_CHANNEL_ID, START, ONRESUME, ONPAUSE, ONERROR
	}

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		if (UMengContext.context == null)
			UMengContext.context = context.getActivity();
		String cmd_string = "";
		FREObject result = null;
		try {
			// An unknown name makes valueOf throw before result is set, so the caller gets null;
			// the same happens if args[0] cannot be read as a string.
			cmds cmd = cmds.valueOf(args[0].getAsString().toUpperCase()); 
			cmd_string = cmd.toString();
			Common.DebugTrace(cmd_string, "------->");
			// Every recognised command returns "finished" unless its case replaces it, as
			// GET_DEVICE_TYPE does with "android".
			result = FREObject.newObject("finished");
			switch (cmd) {
				case GET_DEVICE_TYPE:
					result = FREObject.newObject("android");
					break;
				case USE_DEBUG:
					Common.IS_DEBUG  = true;
					MobclickAgent.setDebugMode(true);
					break;
				// These three commands only write a debug trace.
				case SET_APP_KEY:
				case SET_CHANNEL_ID:
				case START:
					Common.DebugTrace("started??");
					break;
				case ONRESUME:
					MobclickAgent.onResume(UMengContext.context);
					break;
				case ONPAUSE:
					MobclickAgent.onPause(UMengContext.context);
					break;
				case ONERROR:
					MobclickAgent.onError(UMengContext.context);
					break;
			}
		}catch(Exception e){
			Common.DebugTrace("Runtime Exception: ", e.getMessage());
		}
		return result;
	}

}
