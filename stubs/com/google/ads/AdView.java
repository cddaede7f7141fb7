// Stand-in for the ad SDK's banner, from an ad network that always fills: loadAd answers later
// on the main thread, and a received banner shows as a grey bar of banner height.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

public class AdView extends View implements Ad{
	private final Handler handler = new Handler();
	private AdListener adListener;
	private boolean received;
	private final Runnable answer = new Runnable(){
		@Override
		public void run() {
			received = true;
			setBackgroundColor(Color.GRAY);
			requestLayout();
			adListener.onReceiveAd(AdView.this);
		}
	};

	/**
	 * This stub ignores the size and ad unit, which the SDK's AdView uses to request and size the
	 * banner.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId){
		super(activity);
	}

	public void setAdListener(AdListener adListener){
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest){
		handler.removeCallbacks(answer);
		// Always answers with onReceiveAd on a later main-loop pass and never fails, unlike the
		// SDK's network fetch.
		handler.post(answer);
	}

	public void stopLoading(){
		handler.removeCallbacks(answer);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = received ? (int)(50 * getResources().getDisplayMetrics().density) : 0;
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), height);
	}
}
