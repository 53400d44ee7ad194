/*
 * Sets up process-wide state at startup: a static application context, a shared preferences file
 * and the system font scale, all read through static getters that return null or defaults before
 * onCreate runs. It then starts two background tasks on the thread pool without waiting for them
 * and configures the location-settings tip text, which is set again on each configuration change.
 */
package com.brilarix.notes.notebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;

import androidx.multidex.MultiDex;

import com.bumptech.glide.signature.ObjectKey;
import com.fenvaro.location.LocationSettingConfigure;
import com.brilarix.notes.notebook.async.color.ColorInitTask;
import com.brilarix.notes.notebook.utils.WelcomePageTask;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

public class NoteApplication extends AbstractApplication {

    /**
     * As a Glide ObjectKey, this string becomes part of the cache key, so a different string gives
     * thumbnails new cache entries.
     */
    public static final ObjectKey GLIDE_THUMBNAIL_VERSION = new ObjectKey("1");

    public static SharedPreferences sPrefs;
    public static Context sContext;
    public static float sFontScale = 1.0f;

    public static Context getAppContext() {
        return sContext;
    }

    public static boolean renameRestoreFile = false;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();

        // Every getPrefs caller shares this one named file, opened in multi-process mode.
        sPrefs = getSharedPreferences("com.fenvaro.note_preferences", MODE_MULTI_PROCESS);
        // The system font scale at startup is the fallback when no font scale has been saved in
        // preferences.
        sFontScale = getResources().getConfiguration().fontScale;

        // Both tasks run concurrently on the thread pool, and onCreate returns without waiting for
        // either of them.
        initColor();
        initBackup();

        LocationSettingConfigure.init(this);
        LocationSettingConfigure.setLocationServiceTips(getResources().getString(R.string.location_service_tips_title));
    }

    public final void initColor() {
        new ColorInitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void initBackup() {
        new WelcomePageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public String appName() {
        return "Note1";
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public int store() {
        return 0;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed in attachBaseContext, which runs before onCreate and before any
        // code from secondary dex files is loaded.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The tip text is reloaded so it follows resource changes such as a new device language.
        LocationSettingConfigure.setLocationServiceTips(getResources().getString(R.string.location_service_tips_title));
    }


    public static SharedPreferences getPrefs() {
        return sPrefs;
    }

    public static float getFontScale() {
        // Example: with nothing saved and a system scale of 1.15, this returns 1.15; after
        // setFontScale(1.3) it returns 1.3.
        return sPrefs.getFloat("pref_font_scale", sFontScale);
    }

    public static void setFontScale(float scale) {
        sFontScale = scale;
        // commit writes the preference synchronously, so a following getFontScale reads the new
        // value from storage.
        sPrefs.edit().putFloat("pref_font_scale", scale).commit();
    }
}
