/*
 * Tests MainActivity's start and its Back rating prompt, whose answers are remembered in the
 * default shared preferences between starts. answer() runs a full start, lets the interstitial
 * load, presses Back and clicks one button. backClosesWithoutAsking() then checks that a later
 * start closes without a new prompt. field() and click() are shared with the other test classes.
 */
package com.valrorex.fourpicsonewordhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest{
	/**
	 * These are the same preferences the activity reads and writes, so a test can set them before
	 * a start and check them after.
	 */
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * getDeclaredField sees only fields declared on the object's exact class, not inherited ones;
	 * an unknown name throws NoSuchFieldException.
	 */
	static Object field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	private AlertDialog back(MainActivity activity) {
		activity.onBackPressed();
		// Returns the most recent dialog created in the test, which is an older one when Back
		// shows none; backClosesWithoutAsking relies on that with assertSame.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	// Answers the rating prompt of a start whose interstitial is ready; the close shows it or not.
	private AlertDialog answer(int button, boolean interstitialShown) throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// 3010 ms passes the 3000 ms tick after which the interstitial has loaded, as the ready
		// check below requires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3010));
		InterstitialAd interstitial = (InterstitialAd)field(field(activity, "adsHandler"), "interstitialAd");
		assertTrue(interstitial.isReady());
		AlertDialog dialog = back(activity);
		assertEquals("If you liked the app, give us some feedback!", shadowOf(dialog).getMessage());
		click(dialog, button);
		assertTrue(activity.isFinishing());
		// The interstitial's show() clears ready, so a ready interstitial afterwards means it was
		// not shown.
		assertEquals(!interstitialShown, interstitial.isReady());
		return dialog;
	}

	// A new start whose Back closes without a new prompt.
	private void backClosesWithoutAsking(AlertDialog lastPrompt) {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertSame(lastPrompt, back(activity));
		assertTrue(activity.isFinishing());
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs what the click posted to the main looper, such as the dialog's dismissal.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsEmptySearchAndWipesPreferencesOfAnotherVersion() {
		// commit() writes synchronously; a stored versionCode of "0" differs from the app's, so
		// the start must clear the whole store before writing its own.
		preferences.edit().putString("versionCode", "0").putBoolean("showRateAdvice", false).commit();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals("1", preferences.getString("versionCode", null));
		assertFalse(preferences.contains("showRateAdvice"));
		// No search has run, so the list has no adapter yet; the single child of the ad container
		// is the banner.
		assertNull(((ListView)activity.findViewById(R.id.listview)).getAdapter());
		assertEquals(1, ((LinearLayout)activity.findViewById(R.id.ad_view_container)).getChildCount());
	}

	@Test
	public void okOpensTheMarketAndClosesWithoutInterstitial() throws Exception {
		AlertDialog dialog = answer(AlertDialog.BUTTON_POSITIVE, false);
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=com.valrorex.fourpicsonewordhelper"), market.getData());
		backClosesWithoutAsking(dialog);
	}

	@Test
	public void okOpensTheWebPageWhenNothingHandlesMarket() {
		String page = "http://play.google.com/store/apps/details?id=com.valrorex.fourpicsonewordhelper";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Only this web page resolves. checkActivities(true) makes starting an unresolved intent
		// throw ActivityNotFoundException, so the market intent fails and the app falls back to
		// the page.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		click(back(activity), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Uri.parse(page), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void laterClosesFifteenBacksWithoutAskingAndAsksOnTheSixteenth() throws Exception {
		AlertDialog dialog = answer(AlertDialog.BUTTON_NEUTRAL, true);
		// answer() is the first Back and it asks; starts 2 to 15, 14 in all, close without asking,
		// and the 16th start asks again with a new dialog.
		for(int i = 2; i <= 15; i++)
			backClosesWithoutAsking(dialog);
		AlertDialog again = back(Robolectric.setupActivity(MainActivity.class));
		assertNotSame(dialog, again);
		assertTrue(again.isShowing());
	}

	@Test
	public void neverClosesWithInterstitialAndStopsAsking() throws Exception {
		// Never shows the interstitial on close and, as backClosesWithoutAsking checks, stops the
		// prompt on the next start.
		backClosesWithoutAsking(answer(AlertDialog.BUTTON_NEGATIVE, true));
	}
}
