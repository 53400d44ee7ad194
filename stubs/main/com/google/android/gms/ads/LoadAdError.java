/*
 * Stand-in for the ad service's load error. The stand-in only ever reports "no fill".
 */
package com.google.android.gms.ads;

public class LoadAdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    private final int mCode;
    private final String mMessage;

    public LoadAdError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    /**
     * No such factory exists on the public LoadAdError.
     */
    public static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No ad to show: this build has no ad service.");
    }

    @Override
    public String toString() {
        return mCode + ": " + mMessage;
    }
}
