/*
 * Decides whether an intent can be launched by asking the package manager for matching default
 * activities and, optionally, checking for required system features.
 */
package com.brilarix.notes.notebook.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class IntentChecker {
    public static boolean isAvailable(Context context, Intent intent, String[] features) {
        boolean result = !getCompatiblePackages(context, intent).isEmpty();
        // A null feature array skips the feature check. Once result is false, the && stops further
        // hasSystemFeature calls.
        if (features != null) {
            for (String feature : features) {
                result = result && context.getPackageManager().hasSystemFeature(feature);
            }
        }
        return result;
    }

    public static List<ResolveInfo> getCompatiblePackages(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }
}
