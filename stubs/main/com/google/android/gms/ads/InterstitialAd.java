/*
 * Stand-in for the ad service's full-screen (interstitial) ad. No ad ever loads: loadAd reports a
 * failure to the listener, isLoaded stays false and show does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd() {
        // Fails inside the call; the real one answers asynchronously.
        if (mAdListener != null) mAdListener.onAdFailedToLoad(LoadAdError.noFill());
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
