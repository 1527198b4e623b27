/*
 * Shared static settings plus a debug tracer that, only while IS_DEBUG is true, joins its
 * arguments, each followed by a space, and sends them to AIR as a DEBUG_TRACE status event.
 */
package com.norlerio.ane.utilities;

import com.norlerio.ane.umeng.UMengContext;

public class Common
{

	public static boolean IS_DEBUG  = false;
	public static String APP_KEY = null;
	public static String BASIC_URL = null;
    
	public static void DebugTrace(String... varargs)
	{
		if (IS_DEBUG) 
		{
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < varargs.length; i++)
				sb.append(varargs[i]).append(" ");
			UMengContext.instance.dispatchStatusEventAsync("DEBUG_TRACE",sb.toString());
		}
	}
}
