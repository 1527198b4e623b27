package com.norlerio.utilities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlerio.gamecenter.funcs.Payment;

/**
 * Started by PAYMENT_INAPP with the "product_id" extra; it runs the purchase flow and finishes once
 * the purchase screen has answered.
 */
public class BillingActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This activity runs the flow, so the purchase screen's answer comes back to
		// onActivityResult below.
		Payment.InAPP(getIntent().getStringExtra("product_id"), this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (!Payment.mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		// Finishes after any result, whether it belonged to the purchase or not.
		finish();
	}
}
