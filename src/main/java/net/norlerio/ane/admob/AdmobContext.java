/*
 * Native context for an AIR extension that manages one AdMob banner. The context is created with
 * an ad unit id, and addAdView builds the banner and a close button inside a full-screen
 * RelativeLayout. AdmobFunction later changes that layout's gravity, padding, alpha and
 * visibility. The layout, ad view and button fields stay null until addAdView runs, so the other
 * commands depend on it having run first.
 */
package net.norlerio.ane.admob;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.HashMap;
import java.util.Map;

public class AdmobContext extends FREContext {
	public AdView adView;
	public String adViewId;
	public RelativeLayout layout;
	public ImageButton button;
	public AdmobContext(String id){
		adViewId = id;
	}
	@Override
	public void dispose() 
	{

	}
	/**
	 * The ad, of the given size, and a close button sit in a full-screen RelativeLayout.
	 */
	public void addAdView(int width,int height)
	{
		Activity activity = getActivity();
		// width and height go straight into AdSize, with adViewId as the ad unit.
		adView = new AdView(activity, new AdSize(width,height),adViewId);
		layout = new RelativeLayout(activity);
		layout.addView(adView);
		activity.addContentView(layout,new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.MATCH_PARENT)); 

		AdRequest adRequest = new AdRequest();
		adView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		adView.loadAd(adRequest);  
		// Id 100 lets the button's ALIGN_RIGHT rule refer to the banner.
		adView.setId(100);		
		
		button = new ImageButton(activity);
		button.setBackgroundResource(android.R.drawable.btn_dialog);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Lines the button's right edge up with the banner's right edge.
		params2.addRule(RelativeLayout.ALIGN_RIGHT, 100);  
		layout.addView(button, params2);
	
		button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hides the whole layout, banner included, and the Show command makes it visible
                // again.
                layout.setVisibility(View.GONE);
            }
        });
		
	}
	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		// Only this one name is exposed, so the action is chosen by the first argument of each
		// call.
		functionMap.put(ADMOB_FUNCTION,new AdmobFunction());
		return functionMap;
	}
	public static final String ADMOB_FUNCTION = "admob_function";
}
