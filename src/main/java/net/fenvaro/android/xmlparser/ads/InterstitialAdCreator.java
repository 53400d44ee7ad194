/*
 * Creates and loads an interstitial and forwards each listener event to a callback that must be
 * non-null; it can also reload the same object after every close.
 */
package net.fenvaro.android.xmlparser.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import net.fenvaro.android.xmlparser.OnInterstitialAdCallBack;

public class InterstitialAdCreator {

    /**
     * Hands a new interstitial to callback.getInterstitialAd, passes its events on and loads it.
     * With isRetry a closed ad loads the next one. testDeviceId and quality are what an ad service
     * would pick the ad unit and request by; the ad service on this build takes none.
     */
    public static void createAutoQualityInterstitialAd(Context context, String testDeviceId, boolean isRetry,
                                                       int quality, OnInterstitialAdCallBack callback) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        // Handed over before loading, so the holder has the object even when the load fails; init
        // stores it in AdHelper this way.
        callback.getInterstitialAd(interstitialAd);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                callback.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                callback.onAdFailedToLoad(adError);
            }

            @Override
            public void onAdOpened() {
                callback.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                callback.onAdClosed();
                // The same object is reloaded, so whoever stored it needs no new callback. init
                // passes false, so its ad is not reloaded after a close.
                if (isRetry) interstitialAd.loadAd();
            }

            @Override
            public void onAdClicked() {
                callback.onAdClicked();
            }
        });
        interstitialAd.loadAd();
    }
}
