/*
 * Drives the UMeng extension through AirHost under Robolectric. The tests check the device-type
 * answer and that session and error commands reach the MobclickAgent log with the host activity.
 * They also check that setup commands only emit traces and that unknown commands answer null.
 */
package com.norlerio.ane.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norlerio.utilities.AirHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UMengFunctionTest {
	/**
	 * Each test gets a new host, which resets the statics, so debug mode must be switched on again
	 * in every test that needs it.
	 */
	private final AirHost host = new AirHost(new UMengExtension(), "");

	@Test
	public void deviceTypeIsAndroid() {
		assertEquals("android", host.call("get_device_type").getAsString());
	}

	@Test
	public void sessionAndErrorCallsReachTheAgentWithTheActivity() {
		host.call("USE_DEBUG");
		host.call("ONRESUME");
		host.call("ONPAUSE");
		assertEquals("finished", host.call("ONERROR").getAsString());
		String log = AirHost.log("MobclickAgent");
		assertTrue(log.contains("debug mode: true"));
		assertTrue(log.contains("session start: android.app.Activity"));
		assertTrue(log.contains("session end: android.app.Activity, "));
		assertTrue(log.contains("error reporting on: android.app.Activity"));
	}

	@Test
	public void setupCommandsOnlyTraceAndUnknownOnesAnswerNull() {
		host.call("USE_DEBUG");
		assertEquals("finished", host.call("SET_APP_KEY", "key1").getAsString());
		host.call("SET_CHANNEL_ID", "channel1");
		host.call("START");
		assertTrue(host.traces().contains("SET_APP_KEY ------->"));
		assertTrue(host.traces().contains("started??"));
		// The agent logged only the debug line, so SET_APP_KEY, SET_CHANNEL_ID and START made no
		// agent call.
		assertEquals("debug mode: true\n", AirHost.log("MobclickAgent"));
		assertNull(host.call("NO_SUCH_COMMAND"));
		assertTrue(host.traces().contains("Runtime Exception: "));
	}
}
