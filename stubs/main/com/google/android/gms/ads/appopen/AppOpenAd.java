/*
 * Stand-in for the ad service's app-open ad. No ad ever loads: load reports a failure to the
 * callback, so no AppOpenAd instance is ever handed out.
 */
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.LoadAdError;

public class AppOpenAd {
    private AppOpenAd() {
    }

    public static void load(Context context, AppOpenAdLoadCallback callback) {
        // Fails at once; the real load also needs an ad unit and request.
        callback.onAdFailedToLoad(LoadAdError.noFill());
    }

    public void show(Activity activity) {
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd appOpenAd) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}
