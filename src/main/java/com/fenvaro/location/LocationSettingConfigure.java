/*
 * Keeps location-related preferences in app-wide storage through PrefsUtils, using the Application
 * stored by init.
 */
package com.fenvaro.location;

import android.app.Application;

public class LocationSettingConfigure {

    public static Application app;


    /**
     * Must run before any getter or setter, since each one passes app to PrefsUtils.
     */
    public static void init(Application application) {
        app = application;
    }

    public static boolean isRefusedLocation() {

        // Reads false when the flag has never been written.
        return PrefsUtils.read(app, "setting_location_permission", false);
    }

    public static void setRefusedLocation(boolean isRefusedLocation) {
        PrefsUtils.write(app, "setting_location_permission", isRefusedLocation);
    }


    public static String getLocationPerssionTips() {

        return PrefsUtils.read(app, "setting_location_permission_tips", "");
    }

    public static String getLocationServiceTips() {

        // This key differs in case from the permission keys, and the getter and setter must spell
        // it the same way.
        return PrefsUtils.read(app, "SETTING_LOCATION_SERVICE_TIPS", "");
    }

    public static void setLocationServiceTips(String locationServiceTips) {

        PrefsUtils.write(app, "SETTING_LOCATION_SERVICE_TIPS", locationServiceTips);
    }

}
