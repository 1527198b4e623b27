package com.norlerio.utilities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.android.vending.billing.BillingServiceStandIn;
import com.norlerio.ane.umeng.UMengContext;
import com.norlerio.gamecenter.funcs.User;
import com.norlerio.gamecenter.inter.DispatchContext;
import com.norlerio.gamecenter.inter.DispatchExtension;

import gameserver.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

/**
 * Plays AIR's part for the example and the tests: an activity as the AIR app's, one extension's
 * context and function, and the status events it dispatches. Starting one resets the statics.
 */
public class AirHost {
	public final Application app = RuntimeEnvironment.getApplication();
	public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/** {code, level} of each status event, in order */
	public final List<String[]> events = Collections.synchronizedList(new ArrayList<String[]>());
	public final FREContext context;
	private final FREFunction function;

	public AirHost(FREExtension extension, String id) {
		// Statics outlive a test; clearing them lets each host start as a fresh launch.
		Common.APP_KEY = Common.BASIC_URL = null;
		Common.IS_DEBUG = false;
		com.norlerio.ane.utilities.Common.IS_DEBUG = false;
		User.UserID = User.UserName = User.Token = null;
		DeviceUuidFactory.uuid = null;
		DispatchContext.context = null;
		UMengContext.context = null;
		// The extension is initialized before its context exists, and the host is set before any
		// function runs.
		extension.initialize();
		context = extension.createContext(id);
		context.setHost(activity, (code, level) -> events.add(new String[] {code, level}));
		// Each extension here exposes a single function, and that one is called.
		function = context.getFunctions().values().iterator().next();
	}

	/** The game center with APP_KEY, BASIC_URL and USER_ACTIVE done against the server. */
	public static AirHost activeUser(GameServer server) {
		AirHost host = new AirHost(new DispatchExtension(), "");
		host.call("SET_APP_KEY", "key1");
		host.call("SET_BASIC_URL", server.url());
		host.call("USER_ACTIVE", "channel1");
		// Waits for the USER_ACTIVE answer, so User.UserID is set before the host is returned.
		host.take("USER_ACTIVE");
		return host;
	}

	public FREObject call(String... args) {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			// Every argument goes in as a string FREObject.
			objects[i] = FREObject.newObject(args[i]);
		}
		return function.call(context, objects);
	}

	/** Runs the main looper until an event named code has come, at most 5 s; removes it and answers its level, or null. */
	public String take(String code) {
		// Under Robolectric the main looper runs only when idled by hand, so answers posted to it
		// arrive only inside this loop.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			// A synchronized list must be locked for the whole iteration.
			synchronized (events) {
				for (String[] e : events) {
					if (e[0].equals(code)) {
						// Removed, so a later take of the same code waits for the next event.
						events.remove(e);
						return e[1];
					}
				}
			}
			// Waits 10 ms between checks.
			LockSupport.parkNanos(10000000);
		}
		return null;
	}

	/** All DEBUG_TRACE messages so far, one a line. */
	public String traces() {
		StringBuilder sb = new StringBuilder();
		synchronized (events) {
			for (String[] e : events) {
				if (e[0].equals("DEBUG_TRACE")) {
					sb.append(e[1]).append('\n');
				}
			}
		}
		return sb.toString();
	}

	/** All log messages under the tag, one a line. */
	public static String log(String tag) {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			sb.append(item.msg).append('\n');
		}
		return sb.toString();
	}

	/** Registers the billing stand-in the way Android finds Google Play's billing service. */
	public BillingServiceStandIn registerBilling() {
		// Both registrations are needed: IabHelper first asks the package manager for a service
		// matching this intent, then binds to it.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		BillingServiceStandIn billing = new BillingServiceStandIn(app);
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), billing);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
		return billing;
	}
}
