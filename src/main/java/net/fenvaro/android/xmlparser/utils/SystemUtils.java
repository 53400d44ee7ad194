/*
 * Static helpers for the window bars, the privacy gate, test ad ids, the status bar height and the
 * layout direction; each stands alone and takes the activity or context it works on.
 */
package net.fenvaro.android.xmlparser.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

public class SystemUtils {
    /**
     * Lets the activity draw behind transparent status and navigation bars; the activity pads its
     * content by the bars' heights itself. System UI flags already set are kept.
     */
    public static void initSystemBar(Activity activity) {
        // setStatusBarColor and setNavigationBarColor need API 21, so older systems keep their
        // default bars.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        Window window = activity.getWindow();
        // Without this flag the window ignores the bar colours set next.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /**
     * Consent to the privacy policy is asked before first use; the launch screen shows its gate only
     * while PromotionSDK.isSplashShowAgain holds, so only until the user has started once.
     */
    public static boolean shouldShowPrivacy(Context context) {
        return true;
    }

    /**
     * The id by which an ad service would serve this device test ads: the Android id in a debug
     * build, null otherwise.
     */
    public static String getTestDeviceId() {
        Application application = AbstractApplication.getApplication();
        // Also gives null while the application has not been created, since a null reference fails
        // instanceof.
        if (!(application instanceof AbstractApplication) || !((AbstractApplication) application).isDebug())
            return null;
        return Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getStatusBarHeight(Activity activity) {
        // Looks up the platform dimension by name; 0 is returned when the system defines none.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isRTL(Context context) {
        // Reads the configuration's direction, which follows the locale; getLayoutDirection exists
        // from API 17.
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
