/*
 * Shows a smart banner in the activity's ad container and an interstitial, requesting both through
 * a repeating poll on a main-thread Handler. startAds clears the six state flags and schedules
 * adsChecker, which runs checkIfAdsWereLoaded and reposts itself every FREQUENCY_MS until stopAds
 * removes it. The listener callbacks update those flags: a received ad counts as shown, any result
 * ends fetching, and NO_FILL marks an ad as having no inventory so the poll stops requesting it.
 * The interstitial is requested only once the banner has loaded or has no inventory.
 */
package com.valrorex.fourpicsonewordhelper;

import android.app.Activity;
import android.os.Handler;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

public class AdsHandler implements AdListener{
	/**
	 * Interval between poll runs; only the first run waits START_DELAY_MS instead.
	 */
	private final long FREQUENCY_MS = 3000;
	private final long START_DELAY_MS = 10;
	private final String editorIDInterstitial = "ca-app-pub-0000000000000000/0000000000";
    private final String editorIDBanner = "ca-app-pub-0000000000000000/1111111111";
    private static final boolean DEBUG = false;
    
	private Runnable adsChecker;
	private boolean bannerAdWasShown;
	private boolean interstitialAdWasShown;
	/**
	 * True between loadAd and its callback, so polls every 3000 ms never stack a second request on
	 * a slow one.
	 */
	private boolean bannerAdIsBeingFetched;
	private boolean interstitialAdIsBeingFetched;
	/**
	 * Set only on NO_FILL and cleared only by startAds or, for the banner, screenWasRotated.
	 */
	private boolean bannerAdNoInventory;
	private boolean interstitialAdNoInventory;
    private LinearLayout adViewContainer;
    private Activity activity;
    private Handler handler;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
	    
    public AdsHandler(Activity activity){
    	this.activity = activity;
    	// The container is looked up in the current layout, so construction must follow
    	// setContentView.
    	adViewContainer = (LinearLayout)activity.findViewById(R.id.ad_view_container);
    	handler = new Handler();
        
        adsChecker = new Runnable(){
        	@Override
        	public void run() {
        		checkIfAdsWereLoaded();
        		handler.postDelayed(adsChecker,FREQUENCY_MS);
        	}		
        };
                
		bannerAd = new AdView(activity, AdSize.SMART_BANNER, editorIDBanner);
		bannerAd.setAdListener(this);
		adViewContainer.addView(bannerAd);
		
		interstitialAd = new InterstitialAd(activity, editorIDInterstitial);
		interstitialAd.setAdListener(this);
    }

	@Override
	public void onReceiveAd(Ad ad) {
		// Compared by identity because one listener serves both ads; after screenWasRotated,
		// callbacks from the replaced banner match neither.
		if(ad == bannerAd){
			bannerAdWasShown = true;
			bannerAdIsBeingFetched = false;
		}if(ad == interstitialAd){
			interstitialAdWasShown = true;
			interstitialAdIsBeingFetched = false;
		}		
	}

	@Override
	public void onPresentScreen(Ad ad) {
		
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		
	}
	
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		if(ad == bannerAd){
			bannerAdWasShown = false;
			bannerAdIsBeingFetched = false;
			// Other errors leave the no-inventory flag false, so e.g. a network error is retried
			// on the next poll.
			if(errorCode == AdRequest.ErrorCode.NO_FILL)
				bannerAdNoInventory = true;
		}if(ad == interstitialAd){
			interstitialAdWasShown = false;
			interstitialAdIsBeingFetched = false;
			if(errorCode == AdRequest.ErrorCode.NO_FILL)
				interstitialAdNoInventory = true;
		}
	}

	@Override
	public void onDismissScreen(Ad ad) {
	}

	public void startAds() {
		interstitialAdWasShown = false;
		interstitialAdIsBeingFetched = false;
		interstitialAdNoInventory = false;
		bannerAdWasShown = false;
		bannerAdIsBeingFetched = false;
		bannerAdNoInventory = false;
        handler.postDelayed(adsChecker,START_DELAY_MS);
	}
	
	public void stopAds() {
        handler.removeCallbacks(adsChecker);
        adViewContainer.removeView(bannerAd);
        bannerAd.stopLoading();
        interstitialAd.stopLoading();
        //make the handler stop request ads
        bannerAdWasShown = true;
        interstitialAdWasShown = true;
	}
	
	public void showInterstitial() {
        // Does nothing until the interstitial has loaded, which waits for the banner to resolve
        // first.
        if (interstitialAd.isReady())
        	interstitialAd.show();
	}
	
	private void checkIfAdsWereLoaded() {
		if(!bannerAdWasShown && !bannerAdIsBeingFetched && !bannerAdNoInventory){
			AdRequest adRequestBanner = new AdRequest();
			bannerAd.loadAd(adRequestBanner);
			bannerAdIsBeingFetched = true;
		}
		
		// E.g. while the banner is still fetching, the interstitial waits for a later poll.
		if((bannerAdWasShown || bannerAdNoInventory) && !interstitialAdWasShown && !interstitialAdIsBeingFetched && !interstitialAdNoInventory ){
			AdRequest adRequestInterstitial = new AdRequest();
			interstitialAd.loadAd(adRequestInterstitial);
			interstitialAdIsBeingFetched = true;
		}
	}
	
	public void screenWasRotated(){
        adViewContainer.removeView(bannerAd);
        // A fresh view with reset flags makes the next poll request a new banner.
        bannerAd = new AdView(activity, AdSize.SMART_BANNER, editorIDBanner);
        bannerAd.setAdListener(this);
        adViewContainer.addView(bannerAd);
        bannerAdWasShown = false;
        bannerAdIsBeingFetched = false;
        bannerAdNoInventory = false;
	}
}
