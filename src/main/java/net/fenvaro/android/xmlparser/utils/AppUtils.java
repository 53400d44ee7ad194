/*
 * Helpers that send the user to a store listing and check whether a package is installed. The
 * listing is tried through the market: scheme first, and the web store page is used when no app
 * handles that.
 */
package net.fenvaro.android.xmlparser.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AppUtils {

    /** Opens this app's page in the store, where the user can rate it. */
    public static void goToRate(Context context) {
        openMarket(context, context.getPackageName(), "");
    }

    public static boolean isInstallGooglePlay(Context context) {
        return isInstalled(context, "com.android.vending");
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, which becomes
            // false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store page of packageName, with referrer appended to the query (empty for none).
     * Without a store app the page opens in the browser.
     */
    public static void openMarket(Context context, String packageName, String referrer) {
        // With packageName "a.b" and referrer "&r=x" the query is "details?id=a.b&r=x"; the
        // referrer is appended as is, so it needs its own leading '&'.
        String query = "details?id=" + packageName + referrer;
        try {
            // NEW_TASK lets a non-Activity context, such as the application, start the page.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/" + query)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException ignored) {
                // No browser either: nothing can show the page.
            }
        }
    }
}
