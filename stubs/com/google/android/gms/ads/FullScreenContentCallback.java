// Stand-in for Google Mobile Ads, which is not served here: only the members that the game calls.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

	public void onAdDismissedFullScreenContent() { }

	public void onAdFailedToShowFullScreenContent(AdError adError) { }

	public void onAdShowedFullScreenContent() { }

	public void onAdImpression() { }
}
