/*
 * Holds process-wide settings and a debug helper that sends its joined arguments as a DEBUG_TRACE
 * event, but only while IS_DEBUG is true.
 */
package com.norlerio.utilities;

import com.norlerio.gamecenter.inter.DispatchContext;

public class Common {
	public static boolean IS_DEBUG = false;
    public static String APP_KEY = null;
    public static String BASIC_URL = null;
    
    public static void DebugTrace(String... s) {
    	if (IS_DEBUG) {
    		StringBuffer sb = new StringBuffer();
    		for(int i=0; i<s.length; i++) {
    			// Each piece gets a trailing space, so ("a", "b") yields "a b ".
    			sb.append(s[i]).append(" ");
    		}
    		DispatchContext.instance.dispatchStatusEventAsync("DEBUG_TRACE", sb.toString());
    	}
    }
}
