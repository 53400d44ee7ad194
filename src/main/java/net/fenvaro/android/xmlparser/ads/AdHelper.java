/*
 * Keeps process-wide ad state in one instance: adaptive and exit banners, and an interstitial
 * shown only on some calls. createInterstitialAd stores the application context and interval, and
 * its callback stores the ad in mInterstitialAd; showInterstitialAd then weighs mCount against
 * mAdShowInterval, and a close forwards once to the caller's OnAdCallback. The exit banner sits in
 * mExitAdsLayout, rebuilt on each create and torn down by destroyExitAds. Adaptive banners and
 * interstitials are skipped when ads are removed or purchased, exit layouts only when purchased;
 * destroy clears all held state and the singleton.
 */
package net.fenvaro.android.xmlparser.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import net.fenvaro.android.xmlparser.OnBannerAdsCallBack;
import net.fenvaro.android.xmlparser.OnInterstitialAdCallBack;
import net.fenvaro.android.xmlparser.PromotionSDK;
import net.fenvaro.android.xmlparser.utils.SystemUtils;
import net.fenvaro.promotionsdk.R;

public class AdHelper {
    /**
     * Nulled by destroy, so the next getInstance builds a fresh helper.
     */
    public static AdHelper INSTANCE = null;

    public InterstitialAd mInterstitialAd;
    public InterstitialAd mLaunchInterstitialAd;
    public int mAdShowInterval = 4;
    /**
     * Call counter for showInterstitialAd. An ad shows only on calls where mCount %
     * mAdShowInterval is 0, or on every call when the interval is 0.
     */
    public int mCount;
    public FrameLayout mExitAdsLayout;
    public OnAdCallback mOnAdCallback;
    public Context mContext;

    public final MutableLiveData<Integer> mInterstitialAdLiveData;

    public AdHelper () {
        mInterstitialAdLiveData = new MutableLiveData<>();
        // LiveData.setValue must run on the main thread, so the first getInstance call must too.
        mInterstitialAdLiveData.setValue(0);
    }

    public static AdHelper getInstance() {
        // The whole check runs under the class lock, so concurrent first calls create one
        // instance.
        synchronized (AdHelper.class) {
            if (INSTANCE == null) {
                synchronized (AdHelper.class) {
                    if (INSTANCE == null) {
                        INSTANCE = new AdHelper();
                    }
                }
            }
            return INSTANCE;
        }
    }

    /**
     * Create an Adaptive banner ad.
     */
    public AdView createAdaptiveBanner(Context context, ViewGroup container){
        return createAdaptiveBanner(context, container, null);
    }

    /**
     * Create an Adaptive banner ad.
     */
    public AdView createAdaptiveBanner(Context context, ViewGroup container, OnBannerAdsCallBack onBannerAdsCallBack) {
        // Returns null when ads are removed or purchased.
        AdView bannerAdView = null;
        if (!PromotionSDK.isRemoveAds(context.getApplicationContext()) && !PromotionSDK.isPurchased(context.getApplicationContext())) {
            bannerAdView = BannerAdCreator.createAutoQualityBanner(context.getApplicationContext(), container, SystemUtils.getTestDeviceId(), -1, 0, BannerAdCreator.getAdaptiveAdSize(context), false, onBannerAdsCallBack);
        }
        return bannerAdView;
    }

    /**
     * Create a banner ad on a dialog
     */
    public AdView createExitBanner(Context context, ViewGroup container){
        return createExitBanner(context, container, null);
    }

    /**
     * Create a banner ad on a dialog
     */
    public AdView createExitBanner(Context context, ViewGroup container, OnBannerAdsCallBack onBannerAdsCallBack) {
        // Default size matches the parent width and is 250 high.
        return createExitBanner(context, container, new AdSize(ViewGroup.LayoutParams.MATCH_PARENT, 250), onBannerAdsCallBack);
    }

    /**
     * Create a banner ad on a dialog
     */
    public AdView createExitBanner(Context context, ViewGroup container, AdSize adSize, OnBannerAdsCallBack onBannerAdsCallBack) {
        // No removed or purchased check here; createExitBannerLayout checks purchase before
        // calling.
        return BannerAdCreator.createAutoQualityBanner(context, container, SystemUtils.getTestDeviceId(), 0, 3,  adSize, false, onBannerAdsCallBack);
    }

    /**
     * Create a banner exit ad.
     */
    public void createExitBannerLayout(Activity activity) {
        OnBannerAdsCallBack onBannerAdsCallBack = new OnBannerAdsCallBack() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                // A failed load drops the layout, so getExitAdsLayout then returns null.
                destroyExitAds();
            }
        };
        createExitBannerLayout(activity, onBannerAdsCallBack);
    }

    /**
     * Create a banner exit ad.
     */
    public void createExitBannerLayout(Activity activity, OnBannerAdsCallBack onBannerAdsCallBack) {
        createExitBannerLayout(activity, new AdSize(ViewGroup.LayoutParams.MATCH_PARENT, 250), onBannerAdsCallBack);
    }

    /**
     * Create a banner exit ad.
     */
    public void createExitBannerLayout(Activity activity, AdSize adSize, OnBannerAdsCallBack onBannerAdsCallBack) {
        if (PromotionSDK.isPurchased(activity))
            return;

        // Ad views in the old layout are destroyed before it is replaced.
        if (mExitAdsLayout != null) {
            destroyExitAds();
        }

        Resources res = activity.getResources();

        mExitAdsLayout = new FrameLayout(activity);
        int adHeightInPixels = adSize.getHeightInPixels(activity);
        // Example: a 2000 px screen minus 60 px status bar and a 1500 px dimension resource leaves
        // 440 px; a 250-high ad at density 2 needs 500 px, so the 100-high size is used.
        int validViewHeightInPixels = res.getDisplayMetrics().heightPixels - SystemUtils.getStatusBarHeight(activity) - res.getDimensionPixelSize(R.dimen.exit_rate_dialog_rate_height);
        if (validViewHeightInPixels < adHeightInPixels) {
            getInstance().createExitBanner(activity, mExitAdsLayout, new AdSize(ViewGroup.LayoutParams.MATCH_PARENT, 100), onBannerAdsCallBack);
        } else {
            getInstance().createExitBanner(activity, mExitAdsLayout, adSize, onBannerAdsCallBack);
        }
    }

    /**
     * Create an interstitial ad.
     */
    public void createInterstitialAd(Context context, int count, boolean isRetry) {
        // Show methods do nothing until this has run once, since they check purchase state through
        // mContext.
        mContext = context.getApplicationContext();

        mAdShowInterval = count;

        if (!PromotionSDK.isRemoveAds(context.getApplicationContext()) && !PromotionSDK.isPurchased(context.getApplicationContext())) {
            try {
                InterstitialAdCreator.createAutoQualityInterstitialAd(context.getApplicationContext(), SystemUtils.getTestDeviceId(), isRetry, 0, new OnInterstitialAdCallBack() {

                    @Override
                    public void getInterstitialAd(InterstitialAd interstitialAd) {
                        // Set when the ad object arrives, so isInterstitialAdCreated can be true
                        // while it is still loading.
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        if (mOnAdCallback != null){
                            mOnAdCallback.onInterstitialAdClosed();
                            // Cleared after one use, so a later show without a callback does not
                            // reuse it.
                            mOnAdCallback = null;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isInterstitialAdCreated() {
        return mInterstitialAd != null;
    }

    public boolean isInterstitialAdLoaded(){
        return mInterstitialAd != null && mInterstitialAd.isLoaded();
    }

    public boolean isLaunchInterstitialAdLoaded(){
        return mLaunchInterstitialAd != null && mLaunchInterstitialAd.isLoaded();
    }

    /**
     * Show an interstitial ad.
     */
    public boolean showInterstitialAd(){
        return showInterstitialAd(null);
    }

    public void reduceCount() {
        if (mAdShowInterval != 0){
            // Example with interval 4: mCount 7 (remainder 3) or 8 (remainder 0) becomes 2, while
            // 5 (remainder 1) stays; from 2, a loaded ad shows on the third following call.
            if ((mAdShowInterval - mCount % mAdShowInterval) < 2 || mCount % mAdShowInterval == 0) {
                mCount = mAdShowInterval - 2;
            }
        }
    }

    /**
     * Show launch interstitial ad.
     */
    public boolean showLaunchInterstitialAd() {
        if (mContext != null) {
            if (PromotionSDK.isRemoveAds(mContext) || PromotionSDK.isPurchased(mContext.getApplicationContext())) {
                return false;
            }
            if (isLaunchInterstitialAdLoaded()) {
                if (mLaunchInterstitialAd != null) {
                    mLaunchInterstitialAd.show();
                    // Uses the same reset as reduceCount, so the next interstitial waits two
                    // calls.
                    mCount = mAdShowInterval - 2;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Show an interstitial ad.
     */
    public boolean showInterstitialAd(OnAdCallback onAdCallback){
        if (mContext != null) {
            if (PromotionSDK.isRemoveAds(mContext) || PromotionSDK.isPurchased(mContext.getApplicationContext()))
                return false;
            if (isInterstitialAdLoaded()) {
                // An interval of 0 shows a loaded ad on every call. mCount starts at 0, so the
                // first call with a loaded ad shows it.
                if (mAdShowInterval == 0 || mCount % mAdShowInterval == 0) {
                    mOnAdCallback = onAdCallback;
                    mInterstitialAd.show();
                    // Counting on after a show spaces shows out: with interval 4, calls at 0 and 4
                    // show and 1 to 3 skip.
                    mCount++;
                    return true;
                } else {
                    mCount ++;
                }
            } else {
                // No ad loaded: with interval 4, remainders 1 and 2 count on, while 0 or 3 jump to
                // 4 so the next loaded call shows at once; interval 0 resets to 0.
                if (mAdShowInterval != 0 && mCount % mAdShowInterval < mAdShowInterval - 1 && mCount % mAdShowInterval != 0) {
                    mCount++;
                } else {
                    mCount = mAdShowInterval;
                }
            }
        }
        return false;
    }

    public FrameLayout getExitAdsLayout() {
        return mExitAdsLayout;
    }

    public void destroy() {
        // Must run on the main thread, as LiveData.setValue requires.
        mInterstitialAdLiveData.setValue(0);
        if (mInterstitialAd != null)
            mInterstitialAd = null;

        if (mLaunchInterstitialAd != null)
            mLaunchInterstitialAd = null;

        destroyExitAds();

        if (mOnAdCallback != null)
            mOnAdCallback = null;
        // A later getInstance returns a new helper whose mContext is null until
        // createInterstitialAd runs.
        INSTANCE = null;
    }

    public void destroyExitAds() {
        if (mExitAdsLayout != null) {
            if (mExitAdsLayout.getChildCount() > 0) {
                // Each AdView child is destroyed before all children are removed and the layout
                // dropped.
                for (int i = 0; i < mExitAdsLayout.getChildCount(); i++) {
                    View view = mExitAdsLayout.getChildAt(i);
                    if (view instanceof AdView) {
                        ((AdView) view).destroy();
                    }
                }
                mExitAdsLayout.removeAllViews();
            }
            mExitAdsLayout = null;
        }
    }
}
