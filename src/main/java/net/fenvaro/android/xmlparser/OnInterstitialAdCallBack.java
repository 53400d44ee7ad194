/*
 * Receives interstitial ad events from the Google Mobile Ads SDK. Only getInterstitialAd must be
 * implemented, to receive the InterstitialAd object, and the other events do nothing by default.
 */
package net.fenvaro.android.xmlparser;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

public abstract class OnInterstitialAdCallBack {
    public abstract void getInterstitialAd(InterstitialAd interstitialAd);

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
