package com.valrorex.fourpicsonewordhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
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
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	static Object field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	// Starts MainActivity and lets the ads poll until the interstitial is ready.
	private MainActivity startWithReadyInterstitial() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3010));
		assertTrue(interstitial(activity).isReady());
		return activity;
	}

	private InterstitialAd interstitial(MainActivity activity) throws Exception {
		return (InterstitialAd)field(field(activity, "adsHandler"), "interstitialAd");
	}

	private AlertDialog back(MainActivity activity) {
		activity.onBackPressed();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsEmptySearchAndWipesPreferencesOfAnotherVersion() {
		preferences.edit().putString("versionCode", "0").putBoolean("showRateAdvice", false).commit();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals("1", preferences.getString("versionCode", null));
		assertFalse(preferences.contains("showRateAdvice"));
		assertNull(((ListView)activity.findViewById(R.id.listview)).getAdapter());
		assertEquals(1, ((LinearLayout)activity.findViewById(R.id.ad_view_container)).getChildCount());
	}

	@Test
	public void okOpensTheMarketAndClosesWithoutInterstitial() throws Exception {
		MainActivity activity = startWithReadyInterstitial();
		AlertDialog dialog = back(activity);
		assertEquals("If you liked the app, give us some feedback!", shadowOf(dialog).getMessage());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=com.valrorex.fourpicsonewordhelper"), market.getData());
		assertTrue(activity.isFinishing());
		assertTrue(interstitial(activity).isReady());
		back(Robolectric.setupActivity(MainActivity.class));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == dialog);
	}

	@Test
	public void okOpensTheWebPageWhenNothingHandlesMarket() {
		String page = "http://play.google.com/store/apps/details?id=com.valrorex.fourpicsonewordhelper";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		click(back(activity), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Uri.parse(page), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void laterClosesFifteenBacksWithoutAskingAndAsksOnTheSixteenth() throws Exception {
		MainActivity activity = startWithReadyInterstitial();
		AlertDialog dialog = back(activity);
		click(dialog, AlertDialog.BUTTON_NEUTRAL);
		assertTrue(activity.isFinishing());
		assertFalse(interstitial(activity).isReady());
		for(int i = 2; i <= 15; i++){
			MainActivity next = Robolectric.setupActivity(MainActivity.class);
			assertTrue(back(next) == dialog && next.isFinishing());
		}
		AlertDialog again = back(Robolectric.setupActivity(MainActivity.class));
		assertNotSame(dialog, again);
		assertTrue(again.isShowing());
	}

	@Test
	public void neverClosesWithInterstitialAndStopsAsking() throws Exception {
		MainActivity activity = startWithReadyInterstitial();
		AlertDialog dialog = back(activity);
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		assertFalse(interstitial(activity).isReady());
		MainActivity next = Robolectric.setupActivity(MainActivity.class);
		assertTrue(back(next) == dialog && next.isFinishing());
	}
}
