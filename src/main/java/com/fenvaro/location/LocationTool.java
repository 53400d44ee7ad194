/*
 * Static location helpers: reverse-geocoding a fix through NativeLocationUtil, checking whether
 * the network location provider is on, and opening the app-details or location settings screens.
 * Both settings openers go through start, which falls back to the general settings screen when the
 * device has no screen for the requested action.
 */
package com.fenvaro.location;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import java.lang.ref.WeakReference;

public class LocationTool {

    /** The best address for the fix, or null when the geocoder finds none. */
    public static Address getAddress(Context context, Location location) {
        // location must be non-null because its coordinates are read here, and the context is
        // passed on only inside a WeakReference.
        return new NativeLocationUtil().getAddress(new WeakReference<>(context), location.getLatitude(), location.getLongitude());
    }

    public static boolean isNetworkLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as disabled instead of failing.
        return manager != null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** Opens this app's page in the system settings, where permissions are granted. */
    public static void getAppDetailSettingIntent(Activity activity) {
        start(activity, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    /** Opens the system's location settings. */
    public static void openGpsSettings(Activity activity) {
        start(activity, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only the first launch is guarded, so if the general settings screen is missing too,
            // this second startActivity throws to the caller.
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
