/*
 * Wraps an IabHelper for Google Play in-app billing and reports each outcome through
 * DispatchContext.instance as a status event whose JSON payload holds a "status" code. OnInit
 * creates the helper and runs its asynchronous setup. It then queries the inventory and consumes a
 * leftover purchase if one is present, dispatching PAYMENT_INIT events. InAPP launches the
 * purchase flow on a BillingActivity, consumes the item bought and dispatches PAYMENT_INAPP
 * events. Both methods share the static helper, so OnInit must run before InAPP, and they share
 * the is_asyncing flag, which marks a consume or purchase in flight.
 */
package com.norlerio.gamecenter.funcs;

import android.util.Log;

import com.norlerio.gamecenter.inter.DispatchContext;
import com.norlerio.google.play.util.IabHelper;
import com.norlerio.google.play.util.IabResult;
import com.norlerio.google.play.util.Inventory;
import com.norlerio.google.play.util.Purchase;
import com.norlerio.utilities.BillingActivity;
import com.norlerio.utilities.Common;

import org.json.JSONObject;

public class Payment {
	
	/**
	 * Created by OnInit; InAPP dereferences it, so it is unusable until OnInit has run.
	 */
	public static IabHelper mHelper;
	// request code for the purchase flow
    static final int RC_REQUEST = 10001;
    
    /**
     * Set true when a purchase flow or a leftover consume starts, and reset in their completion
     * callbacks; InAPP refuses to start while it is true and replies with status 6.
     */
    static boolean is_asyncing = false;
	
	/**
	 * Returns at once, and all results arrive as PAYMENT_INIT events: status 1 when setup failed,
	 * 2 when there is nothing to consume, 3 when the consume failed, and 0 with product_id when
	 * the leftover was consumed. A failed inventory query only logs and dispatches nothing.
	 */
	public static void OnInit(String public_key)
	{
		mHelper = new IabHelper(DispatchContext.context, public_key);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
            	Common.DebugTrace("Payment.OnInit", "Setup finished.");

                if (!result.isSuccess()) {
                	Common.DebugTrace("Payment.OnInit", "Problem setting up in-app billing: " + result);
                	DispatchContext.instance.dispatchStatusEventAsync("PAYMENT_INIT", "{\"msg\": \"setup bill error, are u in china?\", \"status\":\"1\"}");
                    return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Common.DebugTrace("Payment.OnInit", "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    	Common.DebugTrace("Payment.OnInit", "Query inventory finished.");

                        if (result.isFailure()) {
                        	Common.DebugTrace("Payment.OnInit", "Failed to query inventory: " + result);
                            return;
                        }
                        else {
                        	Common.DebugTrace("Payment.OnInit", "Query inventory was successful.");
						}

                        // Consume a leftover test purchase if the inventory still holds one
                        Purchase leftoverPurchase = inventory.getPurchase("android.test.purchased");
                        if (leftoverPurchase != null) {
                        	Common.DebugTrace("Payment.OnInit", "We have gas. Consuming it.");
                        	// Raised so that an InAPP call arriving during this consume is turned
                        	// away.
                        	is_asyncing = true;
                            mHelper.consumeAsync(leftoverPurchase, new IabHelper.OnConsumeFinishedListener() {
								public void onConsumeFinished(Purchase purchase, IabResult result) {
									Common.DebugTrace("Payment.OnInit", "Consumption finished. Purchase: " + purchase + ", result: " + result);
									// Cleared before the event is dispatched, so a purchase
									// started in response to that event is not refused.
									is_asyncing = false;
									
									if (result.isSuccess()) {
										Common.DebugTrace("Payment.OnInit", "Consumption successful. Provisioning.");
										try {
											JSONObject jsonObj = new JSONObject();
											if (result.isSuccess()) {
												jsonObj.put("status", "0");
												jsonObj.put("product_id", purchase.getSku());
											}
											else {
												jsonObj.put("status", "1");
												jsonObj.put("msg", "wrong order consume status.");
											}
											
											DispatchContext.instance.dispatchStatusEventAsync("PAYMENT_INIT", jsonObj.toString());
										}
										catch (Exception e) { }
									}
									else {
										Common.DebugTrace("Payment.OnInit", "Error while consuming: " + result);
										DispatchContext.instance.dispatchStatusEventAsync("PAYMENT_INIT", "{\"msg\": \"wrong consume.\", \"status\":\"3\"}");
									}
									
									Common.DebugTrace("Payment.OnInit", "End consumption flow.");
								}
							});
                        }
                        else {
                        	DispatchContext.instance.dispatchStatusEventAsync("PAYMENT_INIT", "{\"msg\": \"empty need consume.\", \"status\":\"2\"}");
                        	Common.DebugTrace("Payment.OnInit", "Initial inventory query finished; enabling main UI.");
						}
                    }
                });
            }
        });
	}
	
	/**
	 * Runs inside the BillingActivity that hosts the purchase flow, and that activity is finished
	 * on each failure path here. Results arrive as PAYMENT_INAPP events: 0 with product_id on
	 * success, 1 when the purchase failed or its payload was rejected, 3 when the consume failed,
	 * 2 when the JSON could not be built, 4 when consumeAsync threw, and 6 when another operation
	 * is running.
	 */
	public static void InAPP(String product_id, final BillingActivity ac)
	{
		if (is_asyncing == true) {
			DispatchContext.instance.dispatchStatusEventAsync("PAYMENT_INAPP", "{\"msg\": \"other payment action running?\", \"status\":\"6\"}");
			ac.finish();
		}
		else {
			// Set before launching, so a second call made while this flow is still open is
			// rejected.
			is_asyncing = true;
	        
	        try {
		        Common.DebugTrace("Payment.InAPP", "Starting launchPurchaseFlow.");
		        mHelper.launchPurchaseFlow(ac, product_id, RC_REQUEST, 
		                new IabHelper.OnIabPurchaseFinishedListener(){
		                	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		            			// Either a failed result or a rejected payload ends the flow here,
		            			// and the flag is cleared so that a new purchase can start.
		            			if (result.isFailure() || (!verifyDeveloperPayload(purchase))) {
		            				is_asyncing = false;
		            				DispatchContext.instance.dispatchStatusEventAsync("PAYMENT_INAPP", "{\"msg\": \"wrong order status\", \"status\":\"1\"}");
		            				ac.finish();
		            				return;
		            			}
		            			
		            			try {
		            				// Each successful purchase is consumed at once, so the same
		            				// product can be bought again; the flag stays raised until the
		            				// consume finishes.
		            				mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
		        						public void onConsumeFinished(Purchase purchase, IabResult result) {
		        							is_asyncing = false;
		        							try {
		        								JSONObject jsonObj = new JSONObject();
												if (result.isSuccess()) {
													jsonObj.put("status", "0");
													jsonObj.put("product_id", purchase.getSku());
												}
												else {
													jsonObj.put("status", "3");
													jsonObj.put("msg", "wrong order consume status.");
												}
												
												DispatchContext.instance.dispatchStatusEventAsync("PAYMENT_INAPP", jsonObj.toString());
		        							}
		        							catch (Exception e) {
		        								DispatchContext.instance.dispatchStatusEventAsync("PAYMENT_INAPP", "{\"msg\": \"can't build response json string.\", \"status\":\"2\"}");
		        				        	}
		        						}
		        					});
		            			}
		            			catch (Exception e) {
		            				DispatchContext.instance.dispatchStatusEventAsync("PAYMENT_INAPP", "{\"msg\": \"can't consumeAsync, message: " + e.getMessage() + "\", \"status\":\"4\"}");
				        			ac.finish();
				        		}
		                	}

		                	/** Verifies the developer payload of a purchase; currently accepts every purchase. */
		    				private boolean verifyDeveloperPayload(Purchase purchase) {
		    					return true;
		    				}
		    			}, "");
	        }
	        catch (Exception e) {
	        	// A failure to launch only logs and closes the activity; no PAYMENT_INAPP event is
	        	// sent.
	        	Log.e("Payment.InAPP", e.getMessage());
				ac.finish();
			}        
		}
	}
}
