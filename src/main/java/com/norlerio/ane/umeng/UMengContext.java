package com.norlerio.ane.umeng;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class UMengContext extends FREContext {
	/** The AIR app's activity, set by UMengFunction on its first call. */
	public static Activity context;
	/** The latest context; DEBUG_TRACE events of UMeng go out through it. */
	public static UMengContext instance;

	public UMengContext() {
		// Each new context replaces the static one, so events always go out through the context
		// created last.
		instance = this;
	}
	@Override
	public void dispose() 
	{

	}
	@Override
	public Map<String, FREFunction> getFunctions() {
		// A new map on every call, holding one function under UMENG_FUNCTION.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put(UMENG_FUNCTION, new UMengFunction());
		return functionMap;
	}
	/**
	 * Key under which UMengFunction is exposed to the calling runtime.
	 */
	public static final String UMENG_FUNCTION = "umeng_function";
}
