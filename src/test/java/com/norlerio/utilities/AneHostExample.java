/*
 * Runs one chosen native extension inside a Robolectric-simulated Android host and drives it from
 * system properties, with GameServer answering its HTTP calls. Each call goes through AirHost; the
 * main looper is then polled for up to two seconds while started activities are handled and queued
 * status events are printed. Polling stops once an event code equals the upper-cased command name.
 * host.events is read and cleared only while holding its monitor. Finally the looper is idled, the
 * decor view is drawn into a PNG, and the server is stopped.
 */
package com.norlerio.utilities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.adobe.fre.FREObject;
import com.norlerio.ane.umeng.UMengExtension;
import com.norlerio.gamecenter.inter.DispatchExtension;

import gameserver.GameServer;

import net.norlerio.ane.admob.AdmobExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.util.concurrent.locks.LockSupport;

/**
 * The start: plays AIR's part. -Dext=gamecenter|umeng|admob names the extension, -Did the context
 * id, -Dcalls="CMD arg arg;CMD arg" the calls ({server} is the game-server stand-in's URL). Prints
 * each return value, status event and log line, and saves the activity's screen to target/ane-host.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AneHostExample {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		GameServer server = new GameServer();
		String ext = System.getProperty("ext", "gamecenter");
		AirHost host = new AirHost(ext.equals("umeng") ? new UMengExtension()
				: ext.equals("admob") ? new AdmobExtension() : new DispatchExtension(), System.getProperty("id", ""));
		host.registerBilling();
		// With calls unset, "".split(";") yields one empty string, so one call with the single
		// argument "" is still made.
		for (String call : System.getProperty("calls", "").split(";")) {
			// Trimming first keeps split(" +") from producing an empty leading argument, and runs
			// of spaces collapse, so "CMD  a b" gives [CMD, a, b].
			String[] args = call.trim().replace("{server}", server.url()).split(" +");
			FREObject result = host.call(args);
			System.out.println("> " + String.join(" ", args) + " returned " + (result == null ? null : result.getAsString()));
			boolean answered = false;
			// A call that never gets a matching event just times out after 2000 ms and the loop
			// moves on to the next call without failing.
			for (long end = System.currentTimeMillis() + 2000; !answered && System.currentTimeMillis() < end; ) {
				// Idling runs the tasks posted to the main thread, so UI work and activity starts
				// made by the extension happen before the intent and the events are checked.
				shadowOf(Looper.getMainLooper()).idle();
				Intent started = shadowOf(host.activity).getNextStartedActivity();
				if (started != null && started.getComponent() != null
						&& started.getComponent().getClassName().equals(BillingActivity.class.getName())) {
					System.out.println("  launched " + started.getComponent().getShortClassName());
					// setup drives the activity through create, start and resume, so the purchase
					// intent is handled inside the test process.
					Robolectric.buildActivity(BillingActivity.class, started).setup();
				} else if (started != null) {
					System.out.println("  started " + started);
				}
				synchronized (host.events) {
					for (String[] e : host.events) {
						System.out.println("  event " + e[0] + ": " + e[1]);
						// For example, the command "purchase" is answered by an event whose code
						// is "PURCHASE", and all events in the batch are still printed.
						answered |= e[0].equals(args[0].toUpperCase());
					}
					host.events.clear();
				}
				// Sleeps 10 ms between polls so the loop does not spin.
				LockSupport.parkNanos(10000000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		View screen = host.activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/ane-host.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		server.stop();
	}
}
