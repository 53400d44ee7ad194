/*
 * Handles a broadcast, whatever its intent, by telling the application's app open ad manager to
 * skip one show; it does nothing when the application isn't an AbstractApplication or has no
 * manager.
 */
package net.fenvaro.android.xmlparser.ads;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

public class AppOpenAdBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Application application = AbstractApplication.getApplication();
        if (!(application instanceof AbstractApplication)){
            return;
        }

        AppOpenAdManager appOpenAdManager = ((AbstractApplication) application).getAppOpenAdManager();
        if (appOpenAdManager != null)
            appOpenAdManager.setDoNotShowOneTime();
    }
}
