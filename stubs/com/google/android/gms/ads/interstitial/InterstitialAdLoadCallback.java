// Stand-in for Google Mobile Ads, which is not served here: only the members that the game calls.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

	public void onAdLoaded(InterstitialAd interstitialAd) { }

	public void onAdFailedToLoad(LoadAdError loadAdError) { }
}
