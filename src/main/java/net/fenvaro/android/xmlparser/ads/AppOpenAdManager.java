/*
 * Keeps at most one loaded app open ad and shows it when the app's first activity starts, detected
 * by counting started activities through the application's lifecycle callbacks. Showing hands the
 * ad over and immediately starts loading the next, so the next return to the foreground can use
 * it. The exclude list holds activity class names, and PromotionSDK sets the one-time flag before
 * the user leaves for the store.
 */
package net.fenvaro.android.xmlparser.ads;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.HashSet;
import java.util.Set;

import net.fenvaro.android.xmlparser.PromotionSDK;

/**
 * Loads an app open ad and shows it when the app comes to the foreground, except over the
 * activities in the exclude list (the launch activity, which shows it itself) and once after
 * setDoNotShowOneTime.
 */
public class AppOpenAdManager implements Application.ActivityLifecycleCallbacks {
    public Application mApplication;
    public AppOpenAd mAppOpenAd;
    public boolean mIsLoading;
    public boolean mDoNotShowOneTime;
    /** Activities started and not yet stopped since this manager was made. */
    public final Set<Activity> mStartedActivities = new HashSet<>();
    public final Set<String> mExcludeList = new HashSet<>();

    public AppOpenAdManager(Application application) {
        mApplication = application;
        // Because registration happens here, activities started before the manager exists are
        // never counted.
        application.registerActivityLifecycleCallbacks(this);
        addLaunchActivityToExcludeList();
    }

    public void loadAd() {
        // Prevents overlapping loads and a second load over an ad that has not been used.
        if (mIsLoading || isAdAvailable()) return;
        mIsLoading = true;
        AppOpenAd.load(mApplication, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd appOpenAd) {
                mIsLoading = false;
                mAppOpenAd = appOpenAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mIsLoading = false;
            }
        });
    }

    public boolean isAdLoading() {
        return mIsLoading;
    }

    public boolean isAdAvailable() {
        return mAppOpenAd != null;
    }

    /** Shows the loaded ad over activity, then loads the next one. */
    public void showAppOpenAd(Activity activity) {
        // Checked before the one-time flag, so an excluded activity does not use up the skip.
        if (mExcludeList.contains(activity.getClass().getName())) return;
        if (mDoNotShowOneTime) {
            mDoNotShowOneTime = false;
            return;
        }
        // Buyers get no ad and no new load.
        if (PromotionSDK.isPurchased(activity) || PromotionSDK.isRemoveAds(activity)) return;
        if (isAdAvailable()) {
            AppOpenAd ad = mAppOpenAd;
            // The field is cleared before show, so the same ad object is never shown twice.
            mAppOpenAd = null;
            ad.show(activity);
        }
        // Also runs when no ad was ready, so a failed earlier load is retried at the next return
        // to the foreground.
        loadAd();
    }

    public void addLaunchActivityToExcludeList() {
        String launchActivity = getLaunchActivity();
        if (launchActivity != null) mExcludeList.add(launchActivity);
    }

    public void removeLaunchActivityFromExcludeList() {
        // When the app has no launch activity, this removes null and leaves the set unchanged.
        mExcludeList.remove(getLaunchActivity());
    }

    public void setDoNotShowOneTime() {
        mDoNotShowOneTime = true;
    }

    public final String getLaunchActivity() {
        Intent intent = mApplication.getPackageManager().getLaunchIntentForPackage(mApplication.getPackageName());
        // Null when the package has no launcher intent or that intent names no component.
        ComponentName component = intent == null ? null : intent.getComponent();
        return component == null ? null : component.getClassName();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The first started activity means the app has come to the foreground.
        boolean foreground = mStartedActivities.isEmpty();
        mStartedActivities.add(activity);
        if (foreground) showAppOpenAd(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Once every started activity has stopped, the set is empty again, so the next start
        // counts as a return to the foreground.
        mStartedActivities.remove(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
