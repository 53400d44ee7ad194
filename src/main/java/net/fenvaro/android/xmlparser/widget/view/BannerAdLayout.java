/*
 * A white FrameLayout that holds a banner ad made through AdHelper and ties the ad's life to the
 * screen hosting it. On construction it registers itself as a lifecycle observer when its context
 * is a LifecycleOwner. Unless PromotionSDK reports ads removed or the view is drawn in the editor,
 * it also creates the banner. Ad events go to a fixed forwarding callback that relays each one to
 * the listener set through setOnBannerAdsCallBack, so that listener can be set after loading
 * starts. Resume, pause and destroy events are passed on to the AdView.
 */
package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import net.fenvaro.android.xmlparser.OnBannerAdsCallBack;
import net.fenvaro.android.xmlparser.PromotionSDK;
import net.fenvaro.android.xmlparser.ads.AdHelper;

public class BannerAdLayout extends FrameLayout implements LifecycleObserver {
    public AdView mAdView;
    public OnBannerAdsCallBack mCallback;
    /**
     * Each method reads mCallback at the moment the event arrives, so events are dropped while no
     * listener is set.
     */
    public OnBannerAdsCallBack mOnBannerAdsCallBack = new OnBannerAdsCallBack() {
        @Override
        public void onAdClosed() {
            if (mCallback != null) mCallback.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            if (mCallback != null) mCallback.onAdFailedToLoad(loadAdError);
        }

        @Override
        public void onAdOpened() {
            if (mCallback != null) mCallback.onAdOpened();
        }

        @Override
        public void onAdLoaded() {
            if (mCallback != null) mCallback.onAdLoaded();
        }

        @Override
        public void onAdClicked() {
            if (mCallback != null) mCallback.onAdClicked();
        }

        @Override
        public void onAdImpression() {
            if (mCallback != null) mCallback.onAdImpression();
        }
    };

    public BannerAdLayout(Context context) {
        this(context, null);
    }

    public BannerAdLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerAdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        setBackgroundColor(Color.WHITE);
        // With any other context, init registers no observer and creates no ad, so mAdView stays
        // null and the lifecycle handlers do nothing.
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver(this);

            // The isInEditMode check keeps the layout editor preview from calling into the ad
            // code.
            if (!PromotionSDK.isRemoveAds(getContext()) && !isInEditMode())
                createAds();
        }
    }

    public void createAds() {
        setBackgroundColor(Color.WHITE);
        // The returned view is kept so that the lifecycle handlers can resume, pause and destroy
        // it.
        mAdView = AdHelper.getInstance()
                .createAdaptiveBanner(getContext(), this, mOnBannerAdsCallBack);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void resume() {
        if (null != mAdView) mAdView.resume();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void pause() {
        if (null != mAdView) mAdView.pause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void destroy() {
        // Any Throwable raised during teardown is printed rather than thrown back into lifecycle
        // dispatch.
        try {
            mOnBannerAdsCallBack = null;
            if (null != mAdView) {
                mAdView.destroy();
                // Clearing the reference turns later resume or pause calls into no-ops.
                mAdView = null;
                removeAllViews();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * This only stores the listener, and the forwarding callback picks it up on the next event.
     */
    public void setOnBannerAdsCallBack(OnBannerAdsCallBack callback) {
        this.mCallback = callback;
    }
}
