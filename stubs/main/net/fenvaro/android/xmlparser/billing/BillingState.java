/*
 * Stand-in for the store's billing service, which this build does not have. It answers that
 * nothing was bought: no purchase and no "remove ads". Only a test's own call to setForTest
 * changes the answer; the app never does.
 */
package net.fenvaro.android.xmlparser.billing;

public final class BillingState {
    private static boolean sPurchased;
    private static boolean sRemoveAds;

    private BillingState() {
    }

    public static boolean isPurchased() {
        return sPurchased;
    }

    public static boolean isRemoveAds() {
        return sRemoveAds;
    }

    /** For tests only. */
    public static void setForTest(boolean purchased, boolean removeAds) {
        sPurchased = purchased;
        sRemoveAds = removeAds;
    }
}
