/*
 * Stand-in for the ad network's MobileAds (com.google.android.gms.ads): no ad network is rebuilt
 * here, so there is nothing to initialize.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

	public static void initialize(Context context, String applicationCode) {
	}
}
