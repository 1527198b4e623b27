/*
 * Shows a full-screen image ad with a close button over the AIR activity and reports progress to
 * AIR as status events. Refresh starts an LCHTTP request tagged REFRESH_AD. Load builds the views
 * and downloads the image on a background thread, whose result is posted to mHandler, which sets
 * the bitmap and dispatches LOAD_AD. Show needs Load first, because it attaches the layout built
 * there and wires the click handlers. All state is static, so each Load replaces the previous ad.
 */
package com.norlerio.gamecenter.funcs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norlerio.gamecenter.inter.DispatchContext;
import com.norlerio.utilities.Common;
import com.norlerio.utilities.LCHTTP;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class Ad {

	private static ImageView imageView = null;
	private static ImageView closeBtn = null;
	private static RelativeLayout layout = null;
	private static Activity activity = null;
    private static String url;
	private static String urlLink;	 
	private static Thread mThread;	 
    
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_FAILURE = 1;
	/**
	 * The no-argument Handler binds to the looper of the thread that first loads this class, and
	 * handleMessage runs on that thread.
	 */
	private static Handler mHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
            switch (msg.what) { 
	            case MSG_SUCCESS:
	            	{
	            		// The close button gets its image and becomes visible only after a
	            		// successful download, together with the ad image.
	            		imageView.setImageBitmap((Bitmap) msg.obj);
		            	closeBtn.setImageResource(DispatchContext.instance.getResourceId("drawable.close"));
		            	closeBtn.setAlpha(255);
		                // Status 0 marks a loaded ad; the failure branch sends the same JSON with
		                // status 1.
		                String result = 
		            		"{\"type\": \"Load\", \"status\":\"0\"}";
		                
		        		DispatchContext.instance.dispatchStatusEventAsync("LOAD_AD",result);
	            	}
	            	break;
	            case MSG_FAILURE:	
            		{
	                	String result = 
		            		"{\"type\": \"Load\", \"status\":\"1\"}";
		                
		        		DispatchContext.instance.dispatchStatusEventAsync("LOAD_AD",result);
            		}
            		break;
            }
        }
    };
    
    /**
     * Runs on mThread and reads the static url field that Load sets just before starting it; it
     * only posts messages, leaving every view change to mHandler.
     */
    static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Bitmap bm;
			try {
				bm = getHttpBitmap(url);
			} catch (Exception e) {
				mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
				return;
			}
			// getHttpBitmap reports download errors as null
			if (bm == null) {
				mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
				return;
			}
            Message msg = mHandler.obtainMessage(MSG_SUCCESS,bm);
            msg.sendToTarget();
        }
    };

	public static void Refresh()
	{
		System.out.println("=========================Refresh");
        // For example, English in the US gives en_US, which is sent lowercased as en_us.
        String lang = Locale.getDefault().getLanguage()+"_"+Locale.getDefault().getCountry();
        // BASIC_URL, APP_KEY and User.UserID are inserted as they stand, so a null one appears in
        // the URL as the text null.
        String url = String.format(Common.BASIC_URL+"/api-%s/shared.get_single?muid=%s&device_type=%s&lang=%s",
        Common.APP_KEY, 
        User.UserID, 
        "android",
        lang.toLowerCase());
	    LCHTTP task = new LCHTTP("REFRESH_AD");
	    task.execute(url);		
	}
	
	public static void Load(String urlImageString, String urlLinkString){
		url = urlImageString;
		urlLink = urlLinkString;
		activity = DispatchContext.instance.getActivity();
		
		layout = new RelativeLayout(activity);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setGravity(Gravity.CENTER);
			
		imageView = new ImageView(activity);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The fixed id lets closeBtn's ALIGN_RIGHT rule refer to the image view.
		imageView.setId(5);
		layout.addView(imageView);
		
		//关闭按钮
		closeBtn = new ImageView(activity);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
		layoutParams.addRule(RelativeLayout.ALIGN_RIGHT,imageView.getId());
	 
		// The addView call below replaces these params with layoutParams, which carry the
		// ALIGN_RIGHT rule.
		closeBtn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Alpha 0 leaves the button laid out but invisible until the ad image has loaded.
		closeBtn.setAlpha(0);
		layout.addView(closeBtn,layoutParams);
		
        // Each call starts a new thread, and the image arrives later through mHandler, so Show can
        // attach the layout before the bitmap is set.
        mThread = new Thread(runnable);
        mThread.start();
	}
	
	public static void Show(){	
        System.out.println("layout.getParent()-----------------------------"+layout.getParent());
    	// Show must not run again while the layout is still attached, since a view can have only
    	// one parent.
    	activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    	imageView.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View arg0) {  
            	// A null or malformed link, or no app able to open it, is swallowed here without
            	// any event.
            	try{
                    Uri uri = Uri.parse(urlLink);  
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
                    activity.startActivity(intent);
            	}catch(Exception e){
            	}
            }  
        }); 
    	
    	closeBtn.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View arg0) {  
            	// Detaches both children and then the layout itself, and only after that tells AIR
            	// with a SHOW_AD close event.
            	layout.removeAllViews();
            	((ViewGroup)layout.getParent()).removeView(layout);
                String result = 
                		"{\"type\": \"close\", \"status\":\"0\"}";
                
        		DispatchContext.instance.dispatchStatusEventAsync("SHOW_AD",result);                
            }  
        });
	}
    
	/**
	 * Blocking download and decode; it returns null when any exception occurs and also when
	 * BitmapFactory cannot decode the data, so callers must check for null.
	 */
	public static Bitmap getHttpBitmap(String url){
        URL myFileURL;
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            myFileURL = new URL(url);
            conn = (HttpURLConnection) myFileURL.openConnection();
            // The 6000 ms limit covers connecting only; reading uses the connection's default
            // timeout.
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                // Disconnect sits in finally, so the connection is released after both success and
                // failure.
                conn.disconnect();
            }
        }

        return bitmap;
    }
}
