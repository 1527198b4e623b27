package com.norlerio.google.play.util;

import org.json.JSONException;
import org.json.JSONObject;

/** One in-app purchase, parsed from Google Play's purchase data JSON. */
public class Purchase {
	private final String mSku;
	private final String mToken;
	private final String mOriginalJson;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		// getString throws JSONException when productId or purchaseToken is missing, so no
		// Purchase exists without both.
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.getString("productId");
		mToken = o.getString("purchaseToken");
		// Kept whole, for toString.
		mOriginalJson = jsonPurchaseInfo;
	}

	public String getSku() {
		return mSku;
	}

	/** The token that consuming the purchase needs. */
	public String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return "PurchaseInfo: " + mOriginalJson;
	}
}
