package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play's in-app billing service (not rebuilt). It answers unpaid: billing
 * supported, no purchases owned, and a purchase refused as cancelled by the user. Only a test's own
 * call to own or sell sets an item, with purchase data that the test signed.
 */
public class BillingServiceStandIn extends IInAppBillingService.Stub {
	private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_NOT_OWNED = 8;
	private final Context context;
	/** sku to {purchase data, signature, purchase token} */
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	private final Map<String, String[]> forSale = new LinkedHashMap<String, String[]>();

	public BillingServiceStandIn(Context context) {
		this.context = context;
	}

	/** For a test: the user owns the purchase that the data describes. */
	public synchronized void own(String purchaseData, String signature) throws JSONException {
		put(owned, purchaseData, signature);
	}

	/** For a test: a purchase of the data's item goes through, and the purchase screen answers it. */
	public synchronized void sell(String purchaseData, String signature) throws JSONException {
		put(forSale, purchaseData, signature);
	}

	private static void put(Map<String, String[]> items, String purchaseData, String signature) throws JSONException {
		JSONObject purchase = new JSONObject(purchaseData);
		items.put(purchase.getString("productId"), new String[] {purchaseData, signature, purchase.getString("purchaseToken")});
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
	}

	/**
	 * A sold item is owned from here on; its buy intent starts the purchase screen, and the intent's
	 * extras are the screen's answer once paid. Any other item is refused as cancelled by the user.
	 */
	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle bundle = new Bundle();
		// An unsold sku gets USER_CANCELED here, whereas Google Play returns a buy intent for its
		// purchase screen.
		String[] purchase = forSale.remove(sku);
		if (purchase == null) {
			bundle.putInt("RESPONSE_CODE", USER_CANCELED);
			return bundle;
		}
		owned.put(sku, purchase);
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
				.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", purchase[0])
				.putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
		bundle.putInt("RESPONSE_CODE", OK);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		// type and continuationToken are ignored, and no INAPP_CONTINUATION_TOKEN is set, so all
		// owned items come in one page.
		ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
		for (Map.Entry<String, String[]> e : owned.entrySet()) {
			skus.add(e.getKey());
			data.add(e.getValue()[0]);
			signatures.add(e.getValue()[1]);
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, String[]> e : owned.entrySet()) {
			if (e.getValue()[2].equals(purchaseToken)) {
				owned.remove(e.getKey());
				return OK;
			}
		}
		return ITEM_NOT_OWNED;
	}
}
