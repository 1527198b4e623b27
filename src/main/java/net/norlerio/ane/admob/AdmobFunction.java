/*
 * Dispatches admob_function calls on their first string argument. AddAdView builds the banner,
 * while Gravity, Show, Hide, Location and Alpha adjust the layout that AddAdView created. Unknown
 * commands do nothing, any exception is printed instead of being passed back, and the call always
 * returns null.
 */
package net.norlerio.ane.admob;

import android.view.View;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class AdmobFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		AdmobContext extContext = (AdmobContext)context;
		try{
			System.out.println(args[0].getAsString()+"==========FREFunction=================" + extContext.adViewId);
			if(args[0].getAsString().equals("AddAdView")){
				extContext.addAdView(args[1].getAsInt(),args[2].getAsInt());
			}else if(args[0].getAsString().equals("Gravity")){
                // A second value of 0 applies the first alone; otherwise the two gravity flags are
                // ORed, so 48 and 5 give 53, top and right.
                if (args[2].getAsInt() == 0) {
                    System.out.println("Gravity1");
                    extContext.layout.setGravity(args[1].getAsInt());
                } else {
                    System.out.println("Gravity2");
                    extContext.layout.setGravity(args[1].getAsInt() | args[2].getAsInt());
                }
			}else if(args[0].getAsString().equals("Show")){
				if(extContext.layout.getVisibility() != View.VISIBLE){
					extContext.layout.setVisibility(View.VISIBLE);
				}
			}else if(args[0].getAsString().equals("Hide")){
				extContext.layout.setVisibility(View.GONE);
			}else if(args[0].getAsString().equals("Location")){
				System.out.println(args[1].getAsInt() + "================Location==================" + args[2].getAsInt());
                // Left and top padding move the banner within the layout, while right and bottom
                // padding are set to 0.
                extContext.layout.setPadding(args[1].getAsInt(),args[2].getAsInt(),0,0);
			}else if(args[0].getAsString().equals("Alpha")){
                // The double alpha is narrowed to float, where 0 is transparent and 1 is opaque.
                extContext.layout.setAlpha((float)args[1].getAsDouble());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
}
