/*
 * Stand-in for the ad service's banner size: a width and height in dp (MATCH_PARENT allowed for
 * the width).
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int mHeight;

    public AdSize(int width, int height) {
        mHeight = height;
    }

    /** An anchored adaptive banner: the given width and the standard 50 dp banner height. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Fixed 50 dp here; the real SDK computes it per device.
        return new AdSize(width, 50);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(mHeight * context.getResources().getDisplayMetrics().density);
    }
}
