/*
 * Declares a single-method callback the ad code calls once an interstitial closes.
 */
package net.fenvaro.android.xmlparser.ads;

/**
 * Told when an interstitial shown by AdHelper.showInterstitialAd closes.
 */
public interface OnAdCallback {
    void onInterstitialAdClosed();
}
