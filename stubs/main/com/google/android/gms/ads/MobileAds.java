/*
 * Stand-in for the ad service's set-up calls. There is no service to start, so both do nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Nothing starts here, unlike the SDK.
     */
    public static void initialize(Context context) {
    }

    public static void setAppMuted(boolean muted) {
    }
}
