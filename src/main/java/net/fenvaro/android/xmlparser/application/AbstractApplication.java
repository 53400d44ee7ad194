/*
 * Keeps a static handle to the running Application, set in onCreate, so code without a Context can
 * reach it, and makes subclasses state the app's name, build type, store and ad muting. The app
 * open ad manager is made lazily by initAppOpenAd and then read through getAppOpenAdManager.
 */
package net.fenvaro.android.xmlparser.application;

import android.app.Application;

import net.fenvaro.android.xmlparser.PromotionSDK;
import net.fenvaro.android.xmlparser.ads.AppOpenAdManager;

/**
 * Base of the host app's Application: names the app to the SDK and holds the app open ad manager.
 */
public abstract class AbstractApplication extends Application {
    public static Application sApplication;
    public AppOpenAdManager mAppOpenAdManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getApplication returns null.
        sApplication = this;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public abstract String appName();

    public abstract boolean isDebug();

    /** 0 for the Play store; another store shows the privacy gate on first start and ads less often. */
    public abstract int store();

    public boolean isAdsMuted() {
        return false;
    }

    /** Creates the app open ad manager once, unless ads were bought away. */
    public void initAppOpenAd(Application application) {
        // The null check turns repeat calls into no-ops; when ads are bought away the manager
        // stays null, so callers of getAppOpenAdManager must allow for null.
        if (mAppOpenAdManager == null && !PromotionSDK.isPurchased(application) && !PromotionSDK.isRemoveAds(application))
            mAppOpenAdManager = new AppOpenAdManager(application);
    }

    public AppOpenAdManager getAppOpenAdManager() {
        return mAppOpenAdManager;
    }
}
