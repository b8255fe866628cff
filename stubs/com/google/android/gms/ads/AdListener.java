/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the app calls. Ads load blank. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {}
    public void onAdFailedToLoad(LoadAdError error) {}
    public void onAdOpened() {}
    public void onAdClicked() {}
    public void onAdLoaded() {}
    public void onAdImpression() {}
}
