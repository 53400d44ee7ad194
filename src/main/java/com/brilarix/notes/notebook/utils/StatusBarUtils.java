/*
 * Sets a light status bar with a given color, and reads the status bar height from a system
 * resource.
 */
package com.brilarix.notes.notebook.utils;

import android.os.Build;
import android.view.View;
import android.view.Window;

import com.brilarix.notes.notebook.NoteApplication;

public class StatusBarUtils {
    public static void setTransParentStatus(Window window, int statusBarColorId) {
        if (window == null) {
            return;
        } else {
            if (Build.VERSION.SDK_INT>= 21) {
                // Replaces all other system UI visibility flags with this one flag.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                // statusBarColorId is a color resource id, resolved through the application's
                // resources.
                window.setStatusBarColor(NoteApplication.getAppContext().getResources().getColor(statusBarColorId));
            }

        }
    }

    public static int getStatusBarHeight() {
        int statusBarHeight = 0;
        // Looks up the system dimension by name; when it is not found, resId is 0 and the method
        // returns 0.
        int resId = NoteApplication.getAppContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusBarHeight = NoteApplication.getAppContext().getResources().getDimensionPixelSize(resId);
        }

        return statusBarHeight;
    }
}
