/*
 * Tests GCM registration and unregistration, device-token handling, the dispatch of GCM intents,
 * and WebActivity. Before each test a fresh GameServer is started and an AirHost with an activated
 * user is built on it. Robolectric only records services that are started, so
 * deliverStartedService takes the next recorded intent and calls GCMIntentService's onHandleIntent
 * on it directly. Log assertions read AirHost.log for the GCMRegistrar tag.
 */
package com.norlerio.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gcm.GCMRegistrar;
import com.norlerio.gamecenter.funcs.User;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushAndWebTest {
	private GameServer server;
	private AirHost host;

	@Before
	public void activeUser() throws Exception {
		server = new GameServer();
		host = AirHost.activeUser(server);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs GCMIntentService on the next intent that was started for it, as Android does. */
	private void deliverStartedService() {
		Intent intent = shadowOf(host.app).getNextStartedService();
		// Fails if the next started service targets another class, and throws if no service was
		// started at all.
		assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
	}

	@Test
	public void registerWithoutTokenRegistersAndUnregisterUndoesIt() {
		// No token is stored here, so register starts the registration intent. In the GCMRegistrar
		// stub, its id has the form "gcm-" + sender ids + "-" + package, which is why the id
		// contains SENDER_ID.
		GplusGCMManager.getInstance().register(host.activity);
		deliverStartedService();
		String regId = GCMRegistrar.getRegistrationId(host.app);
		assertTrue(regId.contains(GplusGCMManager.SENDER_ID));
		assertTrue(AirHost.log("GCMRegistrar").contains("Device registered: regId = " + regId));
		GplusGCMManager.getInstance().unregister(host.activity);
		// Unregistering records two started services here: the first is dropped unread, and the
		// next must be GCMIntentService carrying the unregistration.
		shadowOf(host.app).getNextStartedService();
		deliverStartedService();
		// The stub's unregistration handling stores "" as the registration id.
		assertEquals("", GCMRegistrar.getRegistrationId(host.app));
		assertTrue(AirHost.log("GCMRegistrar").contains("Device unregistered"));
	}

	@Test
	public void updatedDeviceTokenMarksTheDeviceAndStopsRegistration() throws Exception {
		User.UpdateDeviceToken("reg1");
		// The status event payload is JSON carrying the token, and the GCM preference onServer is
		// set as a side effect.
		assertEquals("reg1", new JSONObject(host.take("USER_UPDATEDEVICETOKEN")).getString("device_token"));
		assertTrue(host.app.getSharedPreferences("com.google.android.gcm", 0).getBoolean("onServer", false));
		// Activating again makes GameServer return the token it stored for the same muid, so
		// User.Token is reg1 and register starts no service.
		host = AirHost.activeUser(server);
		assertEquals("reg1", User.Token);
		GplusGCMManager.getInstance().register(host.activity);
		assertNull(shadowOf(host.app).getNextStartedService());
	}

	@Test
	public void messagesDeletionsAndErrorsAreLogged() {
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
		// These four intents take each branch of onHandleIntent in turn: a plain message, deleted
		// messages with the count "3" parsed to an int, a non-recoverable error, and
		// SERVICE_NOT_AVAILABLE.
		service.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("text", "hi"));
		service.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
		service.onHandleIntent(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "AUTHENTICATION_FAILED"));
		service.onHandleIntent(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		String log = AirHost.log("GCMRegistrar");
		assertTrue(log.contains("Received message"));
		assertTrue(log.contains("From GCM: server deleted 3 pending messages!"));
		assertTrue(log.contains("From GCM: error (AUTHENTICATION_FAILED)."));
		assertTrue(log.contains("From GCM: recoverable error (SERVICE_NOT_AVAILABLE)."));
		// The recoverable error re-registered, which started the service delivered here.
		deliverStartedService();
		assertTrue(AirHost.log("GCMRegistrar").contains("Device registered"));
	}

	@Test
	public void webActivityShowsTheUrlInAWebView() {
		WebActivity web = Robolectric.buildActivity(WebActivity.class,
				new Intent(host.app, WebActivity.class).putExtra("webUrl", "http://page.example/")).setup().get();
		// Idling lets the activity finish posting its view and loading the URL before the WebView
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// The WebView is expected as the first child of the content frame.
		WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://page.example/", shadowOf(view).getLastLoadedUrl());
	}
}
