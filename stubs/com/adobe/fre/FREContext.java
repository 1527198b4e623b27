package com.adobe.fre;

import android.app.Activity;

import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Stand-in for the AIR runtime's FREContext. The host's side (giving the context the AIR app's
 * activity and receiving its status events) is this stand-in's own: setHost. Status events may be
 * dispatched from any thread.
 */
public abstract class FREContext {
	private Activity activity;
	private BiConsumer<String, String> statusListener;

	public void setHost(Activity activity, BiConsumer<String, String> statusListener) {
		this.activity = activity;
		this.statusListener = statusListener;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * Calls the listener at once, where AIR dispatches later.
	 */
	public void dispatchStatusEventAsync(String code, String level) {
		statusListener.accept(code, level);
	}

	/** Resolves "type.name", such as "drawable.close", in the activity's package. */
	public int getResourceId(String name) {
		int dot = name.indexOf('.');
		return activity.getResources().getIdentifier(name.substring(dot + 1), name.substring(0, dot),
				activity.getPackageName());
	}

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();
}
