/*
 * Tests payment commands end to end. AirHost.activeUser supplies an activated user against a
 * GameServer, and registerBilling makes Google Play's billing service bindable. Purchases are
 * signed here with generated RSA keys, and the public half of KEYS goes to PAYMENT_INIT. Answers
 * arrive as JSON status events read with host.take.
 */
package com.norlerio.gamecenter.funcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.BillingServiceStandIn;
import com.norlerio.utilities.AirHost;
import com.norlerio.utilities.BillingActivity;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	/**
	 * PUBLIC_KEY comes from KEYS, so anything signed with OTHER_KEYS must fail verification.
	 */
	private static final KeyPair KEYS = keys(), OTHER_KEYS = keys();
	/**
	 * The key is encoded with NO_WRAP to keep it on one line; IabHelper decodes it with
	 * Base64.DEFAULT, which accepts that.
	 */
	private static final String PUBLIC_KEY = Base64.encodeToString(KEYS.getPublic().getEncoded(), Base64.NO_WRAP);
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

	private static KeyPair keys() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			// A 1024-bit pair is enough for SHA1withRSA to sign here and verify in IabHelper.
			generator.initialize(1024);
			return generator.generateKeyPair();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Google Play's purchase data for the sku, and its signature by the key. */
	private static String[] purchase(String sku, String token, PrivateKey key) throws Exception {
		// Purchase reads only productId and purchaseToken. The signature covers the whole string,
		// so that exact string must reach the service.
		String data = new JSONObject().put("orderId", "order-" + token).put("packageName", "com.norlerio.utilities")
				.put("productId", sku).put("purchaseState", 0).put("purchaseToken", token).toString();
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key);
		signature.update(data.getBytes());
		return new String[] {data, Base64.encodeToString(signature.sign(), Base64.NO_WRAP)};
	}

	private JSONObject init() throws Exception {
		host.call("PAYMENT_INIT", PUBLIC_KEY);
		// take waits up to 5 s for the PAYMENT_INIT event; its level is the JSON answer.
		return new JSONObject(host.take("PAYMENT_INIT"));
	}

	/** PAYMENT_INAPP, with its BillingActivity started as Android does. */
	private BillingActivity buy(String sku) {
		host.call("PAYMENT_INAPP", sku);
		// PAYMENT_INAPP only records the start of BillingActivity. The test builds the activity
		// from that intent, and its onCreate then begins the purchase flow.
		Intent started = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(sku, started.getStringExtra("product_id"));
		return Robolectric.buildActivity(BillingActivity.class, started).setup().get();
	}

	/** Answers the purchase screen that the billing activity started: paid, or cancelled. */
	private void answerScreen(BillingActivity billing, boolean paid) {
		ShadowActivity.IntentSenderRequest request = shadowOf(billing).getLastIntentSenderRequest();
		// Sending the recorded IntentSender makes the purchase screen the next started activity.
		// Its intent is then returned as the result data with the chosen result code.
		request.send();
		Intent screen = shadowOf(billing).getNextStartedActivity();
		shadowOf(billing).callOnActivityResult(request.requestCode, paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, screen);
		// BillingActivity finishes after any result, paid or cancelled.
		assertTrue(billing.isFinishing());
	}

	@Test
	public void initWithoutBillingServiceFails() throws Exception {
		// With no billing service registered, setup fails and init answers status 1.
		assertEquals("1", init().getString("status"));
	}

	@Test
	public void initWithNothingOwnedHasNothingToConsume() throws Exception {
		host.registerBilling();
		// The service binds, but nothing is owned, so init answers status 2.
		assertEquals("2", init().getString("status"));
	}

	@Test
	public void initConsumesALeftOverTestPurchase() throws Exception {
		String[] owned = purchase("android.test.purchased", "token1", KEYS.getPrivate());
		host.registerBilling().own(owned[0], owned[1]);
		JSONObject answer = init();
		// The owned test purchase is consumed during init and reported as status 0 with its
		// product id. A second init then finds nothing and answers 2.
		assertEquals("0", answer.getString("status"));
		assertEquals("android.test.purchased", answer.getString("product_id"));
		assertEquals("2", init().getString("status"));
	}

	@Test
	public void unpaidPurchaseIsRefusedAndItsActivityFinished() throws Exception {
		host.registerBilling();
		init();
		BillingActivity billing = buy("gold");
		// Nothing was sold for gold, so PAYMENT_INAPP answers 1 without any screen result, and the
		// activity is still finished.
		assertEquals("1", new JSONObject(host.take("PAYMENT_INAPP")).getString("status"));
		assertTrue(billing.isFinishing());
	}

	@Test
	public void paidPurchaseIsConsumed() throws Exception {
		BillingServiceStandIn play = host.registerBilling();
		String[] sold = purchase("gold", "token2", KEYS.getPrivate());
		play.sell(sold[0], sold[1]);
		init();
		answerScreen(buy("gold"), true);
		JSONObject answer = new JSONObject(host.take("PAYMENT_INAPP"));
		assertEquals("0", answer.getString("status"));
		assertEquals("gold", answer.getString("product_id"));
		// After the consume, the service lists no owned items.
		assertTrue(play.getPurchases(3, "com.norlerio.utilities", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
	}

	@Test
	public void secondPaymentWhileOneRunsIsRefused() throws Exception {
		BillingServiceStandIn play = host.registerBilling();
		String[] sold = purchase("gold", "token3", KEYS.getPrivate());
		play.sell(sold[0], sold[1]);
		init();
		BillingActivity first = buy("gold");
		BillingActivity second = buy("silver");
		// While the first flow waits on its screen, a second PAYMENT_INAPP answers 6 and its
		// activity finishes. Cancelling the first screen then answers 1.
		assertEquals("6", new JSONObject(host.take("PAYMENT_INAPP")).getString("status"));
		assertTrue(second.isFinishing());
		answerScreen(first, false);
		assertEquals("1", new JSONObject(host.take("PAYMENT_INAPP")).getString("status"));
	}

	@Test
	public void purchasesSignedWithAnotherKeyAreRefused() throws Exception {
		BillingServiceStandIn play = host.registerBilling();
		String[] owned = purchase("android.test.purchased", "token4", OTHER_KEYS.getPrivate());
		String[] sold = purchase("gold", "token5", OTHER_KEYS.getPrivate());
		play.own(owned[0], owned[1]);
		play.sell(sold[0], sold[1]);
		// The owned purchase fails verification and is dropped, so init sees nothing owned (2).
		// The bought one fails too and answers 1.
		assertEquals("2", init().getString("status"));
		answerScreen(buy("gold"), true);
		assertEquals("1", new JSONObject(host.take("PAYMENT_INAPP")).getString("status"));
	}
}
