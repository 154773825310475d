/*
 * Stand-in for the ad network's AdListener (com.google.android.gms.ads): no ad network is rebuilt
 * here. Only the callbacks that WordHelperActivity overrides, each doing nothing.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdOpened() {
	}

	public void onAdLoaded() {
	}
}
