/*
 * Drives the activity's AdsHandler under a paused main looper and advances its fake clock to see
 * which ad has been shown when. Each test starts from a fully set-up activity. It reads the
 * handler's private flags by reflection and takes the banner as the ad container's first child.
 * Failures are injected by calling the listener directly, since loadAd here always answers with a
 * received ad.
 */
package com.valrorex.fourpicsonewordhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdRequest;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest{
	private ActivityController<MainActivity> controller;
	private AdsHandler adsHandler;
	private LinearLayout container;

	@Before
	public void start() throws Exception {
		// setup() runs the activity through create, start and resume, so the banner has been
		// requested but its answer is still queued on the looper.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Reads the private field reflectively; renaming it in MainActivity makes every test here
		// fail with NoSuchFieldException.
		adsHandler = (AdsHandler)MainActivityTest.field(controller.get(), "adsHandler");
		container = controller.get().findViewById(R.id.ad_view_container);
	}

	private Ad banner() {
		return (Ad)container.getChildAt(0);
	}

	private boolean flag(String name) throws Exception {
		return (Boolean)MainActivityTest.field(adsHandler, name);
	}

	private void waitMs(long ms) {
		// Moves the looper clock forward by ms and runs every task that falls due in that span,
		// including delayed posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void bannerComesFirstAndOtherErrorsRetryOnTheNextTick() throws Exception {
		// 10 ms is enough for the banner's posted answer, while the interstitial waits for a later
		// tick.
		waitMs(10);
		assertTrue(flag("bannerAdWasShown"));
		assertFalse(flag("interstitialAdWasShown"));
		adsHandler.onFailedToReceiveAd(banner(), AdRequest.ErrorCode.NETWORK_ERROR);
		// After 3000 ms the banner is still marked shown, so a network error does not clear it;
		// only the next tick, 6000 ms in, lets the interstitial go.
		waitMs(3000);
		assertTrue(flag("bannerAdWasShown"));
		assertFalse(flag("interstitialAdWasShown"));
		waitMs(3000);
		assertTrue(flag("interstitialAdWasShown"));
	}

	@Test
	public void noFillStopsRequestsForThatAdAndLetsTheInterstitialGo() throws Exception {
		adsHandler.onFailedToReceiveAd(banner(), AdRequest.ErrorCode.NO_FILL);
		waitMs(3000);
		assertFalse(flag("bannerAdWasShown"));
		assertTrue(flag("interstitialAdWasShown"));
	}

	@Test
	public void leavingStopsPollingAndRemovesTheBanner() {
		controller.pause().stop().destroy();
		assertEquals(0, container.getChildCount());
		waitMs(3000);
		// ZERO means no task is left queued on the main looper after destroy.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void rotationKeepsTheActivityAndRequestsANewBanner() throws Exception {
		// 3010 ms passes the first 3000 ms tick, so the interstitial has been shown before
		// rotating.
		waitMs(3010);
		MainActivity activity = controller.get();
		Ad oldBanner = banner();
		Configuration rotated = new Configuration(activity.getResources().getConfiguration());
		rotated.orientation = rotated.orientation == Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
		// Robolectric keeps the same instance only when the manifest declares that the activity
		// handles this change; otherwise it recreates the activity and assertSame fails.
		controller.configurationChange(rotated);
		assertSame(activity, controller.get());
		assertNotSame(oldBanner, banner());
		assertEquals(1, container.getChildCount());
		// The new banner is not counted as shown until its own tick, while the interstitial flag
		// stays set.
		assertFalse(flag("bannerAdWasShown"));
		assertTrue(flag("interstitialAdWasShown"));
		waitMs(3000);
		assertTrue(flag("bannerAdWasShown"));
	}
}
