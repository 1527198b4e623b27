/*
 * Tests the game center's dispatch commands against a GameServer that starts before each test and
 * stops after it. The tests cover user activation and the User fields it sets, and the checks on
 * settings and argument counts. They also cover user names, logged values and rank, app lists, ads
 * and the more-games page. Each AirHost resets the statics. activeUser leaves a user activated
 * with key1 and the server's URL, and answers are read as JSON status events with host.take.
 */
package com.norlerio.gamecenter.inter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norlerio.gamecenter.funcs.User;
import com.norlerio.utilities.AirHost;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DispatchFunctionTest {
	private GameServer server;

	@Before
	public void startServer() throws Exception {
		server = new GameServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void userActiveStoresTheUserTheServerMadeFromTheDeviceId() throws Exception {
		AirHost host = new AirHost(new DispatchExtension(), "");
		// Settings go in before USER_ACTIVE. The command answers finished at once, and the user
		// arrives later as a USER_ACTIVE event.
		host.call("SET_DEBUG");
		host.call("set_app_key", "key1");
		host.call("SET_BASIC_URL", server.url());
		assertEquals("finished", host.call("USER_ACTIVE", "channel1").getAsString());
		JSONObject user = new JSONObject(host.take("USER_ACTIVE"));
		// The trace shows the request URL built from BASIC_URL and APP_KEY, with the device id as
		// a query parameter.
		assertTrue(host.traces().contains(server.url() + "/api-key1/user.active?device_id="));
		assertTrue(user.getString("muid").length() > 1);
		// Activation copies muid and username into User and sets Token to an empty string, not
		// null.
		assertEquals(user.getString("muid"), User.UserID);
		assertEquals(user.getString("username"), User.UserName);
		assertEquals("", User.Token);
	}

	@Test
	public void deviceIdIsKeptFromOneStartToTheNextWithoutAWifiAddress() {
		// With no WiFi MAC address, two activations, each resetting the statics, must still give
		// the same user id.
		WifiInfo noAddress = ShadowWifiInfo.newInstance();
		shadowOf(noAddress).setMacAddress(null);
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(noAddress);
		AirHost.activeUser(server);
		String firstUser = User.UserID;
		AirHost.activeUser(server);
		assertNotNull(firstUser);
		assertEquals(firstUser, User.UserID);
	}

	@Test
	public void settingsAreCheckedBeforeAnyCommand() throws Exception {
		AirHost host = new AirHost(new DispatchExtension(), "");
		assertEquals("finished", host.call("SET_DEBUG").getAsString());
		// SET_APP_KEY without its argument is refused and traced. USER_ACTIVE then finds no app
		// key and traces that too.
		host.call("SET_APP_KEY");
		assertTrue(host.traces().contains("SET_APP_KEY wrong params length."));
		host.call("SET_BASIC_URL", server.url());
		host.call("USER_ACTIVE", "channel1");
		assertTrue(host.traces().contains("unset appkey or basic_url"));
		host.call("SET_APP_KEY", "key1");
		// Even with both settings in place, USER_ACTIVE without its channel argument is refused.
		host.call("USER_ACTIVE");
		assertTrue(host.traces().contains("USER_ACTIVE wrong params length."));
		// With no activated user, RANK_GETLIST answers status 999 and User.UserID stays null.
		host.call("RANK_GETLIST", "score", "0", "10");
		assertEquals("999", new JSONObject(host.take("RANK_GETLIST")).getString("status"));
		assertNull(User.UserID);
		assertNull(host.call("NO_SUCH_COMMAND"));
	}

	@Test
	public void setUserNameAnswersTheNewName() throws Exception {
		AirHost host = AirHost.activeUser(server);
		host.call("USER_SETUSERNAME", "Ann Lee");
		assertEquals("Ann Lee", new JSONObject(host.take("USER_SETUSERNAME")).getString("username"));
	}

	@Test
	public void loggedValuesComeBackInTheRank() throws Exception {
		AirHost host = AirHost.activeUser(server);
		// Both USER_LOG answers are taken so that no events are left over. The logged values 5 and
		// 3 come back summed to 8 in the user's rank entry.
		host.call("USER_LOG", "score", "5", "0");
		assertEquals("0", new JSONObject(host.take("USER_LOG")).getString("status"));
		host.call("USER_LOG", "score", "3", "1");
		host.take("USER_LOG");
		host.call("RANK_GETLIST", "score", "0", "10");
		JSONObject first = new JSONObject(host.take("RANK_GETLIST")).getJSONArray("list").getJSONObject(0);
		assertEquals(User.UserID, first.getString("muid"));
		assertEquals(8, first.getInt("value"));
	}

	@Test
	public void appsListAsksForTheLanguage() throws Exception {
		AirHost host = AirHost.activeUser(server);
		// The answer's lang field matches the argument sent.
		host.call("APPS_GETLIST", "zh_cn");
		assertEquals("zh_cn", new JSONObject(host.take("APPS_GETLIST")).getString("lang"));
	}

	@Test
	public void appsDetailAsksForTheApp() throws Exception {
		AirHost host = AirHost.activeUser(server);
		host.call("APPS_GETDETAIL", "app7");
		assertEquals("app7", new JSONObject(host.take("APPS_GETDETAIL")).getString("app_id"));
	}

	@Test
	public void refreshAdAnswersAnImageAndALink() throws Exception {
		AirHost host = AirHost.activeUser(server);
		host.call("REFRESH_AD");
		assertEquals(server.url() + "/ad.png", new JSONObject(host.take("REFRESH_AD")).getString("image"));
	}

	@Test
	public void loadedAdShowsOverTheActivityUntilClosed() throws Exception {
		AirHost host = AirHost.activeUser(server);
		// LOAD_AD downloads the image and answers 0. SHOW_AD adds an overlay to the content view:
		// child 0 opens the link with ACTION_VIEW, and child 1, an ImageView at full alpha 255,
		// closes it. Closing answers a close event and leaves the content view empty.
		host.call("LOAD_AD", server.url() + "/ad.png", "http://link.example/game");
		assertEquals("0", new JSONObject(host.take("LOAD_AD")).getString("status"));
		host.call("SHOW_AD");
		ViewGroup content = host.activity.findViewById(android.R.id.content);
		ViewGroup overlay = (ViewGroup) content.getChildAt(0);
		assertEquals(255, ((ImageView) overlay.getChildAt(1)).getImageAlpha());
		overlay.getChildAt(0).performClick();
		Intent opened = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://link.example/game", opened.getDataString());
		overlay.getChildAt(1).performClick();
		assertEquals("close", new JSONObject(host.take("SHOW_AD")).getString("type"));
		assertEquals(0, content.getChildCount());
	}

	@Test
	public void failedDownloadsAndEmptyResponsesAnswerStatusOne() throws Exception {
		AirHost host = AirHost.activeUser(server);
		// With the server stopped, the ad download answers 1. The user name request gets an empty
		// response, answered as status 1 with msg "empty response".
		server.stop();
		host.call("LOAD_AD", server.url() + "/ad.png", "http://link.example/game");
		assertEquals("1", new JSONObject(host.take("LOAD_AD")).getString("status"));
		host.call("USER_SETUSERNAME", "Ann");
		JSONObject answer = new JSONObject(host.take("USER_SETUSERNAME"));
		assertEquals("empty response", answer.getString("msg"));
		assertEquals("1", answer.getString("status"));
	}

	@Test
	public void moreGameOpensTheGamesPageInTheLanguage() {
		AirHost host = AirHost.activeUser(server);
		// MORE_GAME with cn opens a view intent whose URL asks for lang=zh_cn on android.
		host.call("MORE_GAME", "cn");
		Intent opened = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertTrue(opened.getDataString().contains("/shared.get_list?lang=zh_cn&device=android"));
	}
}
