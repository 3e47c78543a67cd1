/*
 * Stand-in for the ad SDK's interstitial, which is not rebuilt here. With no ad server, an
 * interstitial never loads, so isLoaded stays false and show is never reached.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	/**
	 * The SDK's show displays the loaded ad.
	 */
	public void show() {
	}
}
