/*
 * Sizes and creates banner ads. The width is the screen width converted to density-independent
 * pixels, and the created view forwards every ad listener event to an optional callback.
 */
package net.fenvaro.android.xmlparser.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import net.fenvaro.android.xmlparser.OnBannerAdsCallBack;

/**
 * Static helpers only; nothing is kept between calls.
 */
public class BannerAdCreator {

    /** An adaptive banner as wide as the screen. */
    public static AdSize getAdaptiveAdSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Adaptive sizes take the width in dp: 1080 px at density 2.75 gives 392.7, which the cast
        // cuts to 392.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) (metrics.widthPixels / metrics.density));
    }

    /**
     * Puts a banner of adSize into container (replacing what it held), passes its events to
     * callback (may be null) and loads it. testDeviceId, quality, position and closeable are what an
     * ad service would pick the ad unit and request by; the ad service on this build takes none.
     */
    public static AdView createAutoQualityBanner(Context context, ViewGroup container, String testDeviceId,
                                                 int quality, int position, AdSize adSize, boolean closeable,
                                                 OnBannerAdsCallBack callback) {
        AdView adView = new AdView(context);
        adView.setAdSize(adSize);
        // The listener is set before loadAd, so the events of this very load reach callback.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (callback != null) callback.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                if (callback != null) callback.onAdFailedToLoad(adError);
            }

            @Override
            public void onAdOpened() {
                if (callback != null) callback.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                if (callback != null) callback.onAdClosed();
            }

            @Override
            public void onAdClicked() {
                if (callback != null) callback.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                if (callback != null) callback.onAdImpression();
            }
        });
        // Clearing the container first means a repeated call for the same container still leaves
        // only one banner in it.
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd();
        // The caller owns the returned view and its lifecycle.
        return adView;
    }
}
