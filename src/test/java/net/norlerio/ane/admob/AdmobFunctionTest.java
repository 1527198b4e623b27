/*
 * Drives AdmobContext through AirHost with string arguments and checks the views it builds: a
 * layout holding the AdView and then the close button, added as the first child of the content
 * frame. ad is the host's context cast to AdmobContext, and JUnit builds a new host and context
 * for each test method.
 */
package net.norlerio.ane.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.norlerio.utilities.AirHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdmobFunctionTest {
	private final AirHost host = new AirHost(new AdmobExtension(), "ca-app-pub-1");
	private final AdmobContext ad = (AdmobContext) host.context;

	@Test
	public void addAdViewPutsTheBannerAndItsCloseButtonOverTheActivity() {
		host.call("AddAdView", "320", "50");
		// Idling runs the posted view additions and the layout pass, so the sizes below are
		// measured.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = host.activity.findViewById(android.R.id.content);
		assertSame(ad.layout, content.getChildAt(0));
		assertSame(ad.adView, ad.layout.getChildAt(0));
		assertSame(ad.button, ad.layout.getChildAt(1));
		// The AdView stub measures dp times display density, so 320 by 50 pixels holds only at
		// density 1.
		assertEquals(320, ad.adView.getWidth());
		assertEquals(50, ad.adView.getHeight());
		// The close button's right edge lines up with the banner's right edge.
		assertEquals(ad.adView.getRight(), ad.button.getRight());
	}

	@Test
	public void layoutCommandsPlaceTheBanner() {
		host.call("AddAdView", "320", "50");
		// Gravity takes the vertical value and then the horizontal one; a horizontal value of 0
		// leaves only the vertical bits, which the mask isolates.
		host.call("Gravity", String.valueOf(Gravity.BOTTOM), "0");
		assertEquals(Gravity.BOTTOM, ad.layout.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
		host.call("Gravity", String.valueOf(Gravity.TOP), String.valueOf(Gravity.RIGHT));
		// TOP (48) combined with RIGHT (5) gives 53, the whole gravity value.
		assertEquals(Gravity.TOP | Gravity.RIGHT, ad.layout.getGravity());
		host.call("Location", "10", "20");
		// Location becomes the layout's left and top padding.
		assertEquals(10, ad.layout.getPaddingLeft());
		assertEquals(20, ad.layout.getPaddingTop());
		host.call("Alpha", "0.5");
		assertEquals(0.5f, ad.layout.getAlpha(), 0f);
	}

	@Test
	public void closeButtonHidesTheBannerAndShowBringsItBack() {
		host.call("AddAdView", "320", "50");
		// Clicking the close button hides the whole layout, not only the banner.
		ad.button.performClick();
		assertEquals(View.GONE, ad.layout.getVisibility());
		host.call("Show");
		assertEquals(View.VISIBLE, ad.layout.getVisibility());
		host.call("Hide");
		assertEquals(View.GONE, ad.layout.getVisibility());
	}
}
