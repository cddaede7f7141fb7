// Stand-in for the ad SDK's full-screen ad, from an ad network that always fills: loadAd answers
// later on the main thread, and the ad is ready from then until show().
package com.google.ads;

import android.app.Activity;
import android.os.Handler;

public class InterstitialAd implements Ad{
	private final Handler handler = new Handler();
	private AdListener adListener;
	private boolean ready;
	private final Runnable answer = new Runnable(){
		@Override
		public void run() {
			ready = true;
			adListener.onReceiveAd(InterstitialAd.this);
		}
	};

	public InterstitialAd(Activity activity, String adUnitId){
	}

	public void setAdListener(AdListener adListener){
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest){
		handler.removeCallbacks(answer);
		handler.post(answer);
	}

	public boolean isReady(){
		return ready;
	}

	/**
	 * Only clears ready and calls onPresentScreen: no screen appears and onDismissScreen never
	 * follows, unlike the SDK.
	 */
	public void show(){
		if(ready){
			ready = false;
			adListener.onPresentScreen(this);
		}
	}

	public void stopLoading(){
		handler.removeCallbacks(answer);
	}
}
