/*
 * Entry point for the AIR runtime: each requested context becomes a new AdmobContext that holds
 * the given id, and lifecycle calls are only logged.
 */
package net.norlerio.ane.admob;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AdmobExtension implements FREExtension {

	@Override
	public FREContext createContext(String id) {
		System.out.println("createContext------------");
		return new AdmobContext(id);
	}

	@Override
	public void dispose() {
		Log.i("tag", "dispose()");
	}

	@Override
	public void initialize() {
		Log.i("tag", "initialize()");
	}
}
