/*
 * Stand-in for the ad service's banner view (the ad library is not on this build). It is an empty
 * frame that takes no room: no ad ever loads, and its listener is told so.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /** Reports a failed load: the stand-in has no ads to serve. */
    public void loadAd() {
        // Fails at once, inside the call; the real AdView calls back later, asynchronously.
        if (mAdListener != null) mAdListener.onAdFailedToLoad(LoadAdError.noFill());
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        mAdListener = null;
    }
}
