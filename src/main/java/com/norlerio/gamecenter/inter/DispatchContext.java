package com.norlerio.gamecenter.inter;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class DispatchContext extends FREContext {
	/** The AIR app's activity, set by DispatchFunction on its first call. */
	public static Activity context;
	/** The latest context; status events of the game center go out through it. */
	public static DispatchContext instance;

	public DispatchContext() {
		// Each new context replaces the static one, so status events always go out through the
		// context created last.
		instance = this;
	}
	@Override
	public void dispose() 
	{

	}
	@Override
	public Map<String, FREFunction> getFunctions() {
		// A new map on every call, holding one function under DISPATCH_FUNCTION.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put(DISPATCH_FUNCTION, new DispatchFunction());
		return functionMap;
	}
	/**
	 * Key under which DispatchFunction is exposed to the calling runtime.
	 */
	public static final String DISPATCH_FUNCTION = "dispatch_function";
}
