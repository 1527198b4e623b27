/*
 * Shows a full-screen WebView that loads the URL passed in the webUrl intent extra, and closes
 * itself whenever a result comes back to it.
 */
package com.norlerio.utilities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

public class WebActivity extends Activity
{
	private WebView webView;
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
                        super.onCreate(savedInstanceState);
                        final String webUrl = getIntent().getStringExtra("webUrl");
                        System.out.println("webUrl============="+webUrl);
                        // Captured so the anonymous Runnable can pass the activity as the
                        // WebView's Context.
                        final WebActivity activity = this;
                        // Views must be created and attached on the UI thread
                        runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								webView = new WebView(activity);
                                // addContentView adds the view on top of any existing content,
                                // filling the window.
                                activity.addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                        ViewGroup.LayoutParams.MATCH_PARENT));
                                webView.loadUrl(webUrl);
							}
						});
                                
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data)
        {
                // Request and result codes are ignored, so any returning result finishes this
                // activity.
                finish();
        }
}
