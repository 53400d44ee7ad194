/*
 * Reads the system navigation bar height from the platform's "navigation_bar_height" dimension
 * resource and checks whether the bar is on screen by comparing the display's usable height with
 * its real height. It combines the two into a bottom padding for content. It also reports show and
 * hide changes through window insets, each time comparing the inset against the height read when
 * the listener was registered.
 */
package com.brilarix.notes.notebook.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import com.brilarix.notes.notebook.NoteApplication;

public class NavigationBarUtils {
    public static int getNavigationHeight() {
        Resources resources = NoteApplication.getAppContext().getResources();
        // getIdentifier returns 0 when the platform has no such resource, so the height then falls
        // back to 0.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 获取内容区底部边距, 防止被导航栏遮挡
     */
    public static int getMainNavigationPadding(Activity activity) {
        if (isNavigationBarShow(activity)) {
            return getNavigationHeight();
        }
        return 0;
    }

    /**
     * 判断虚拟按键是否显示了
     */
    public static boolean isNavigationBarShow(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        Point realSize = new Point();
        display.getSize(size);
        display.getRealSize(realSize);
        // getSize leaves out system decorations while getRealSize covers the whole display. Only
        // the y values are compared, so a difference in width alone reads as no bar.
        return realSize.y != size.y;
    }

    /**
     * 监听虚拟导航栏是否显示
     * @param onNavigationStateListener   1表示显示了 ，0表示隐藏了
     */
    public static void setOnNavigationStateListener(Window window, View.OnSystemUiVisibilityChangeListener onNavigationStateListener) {
        if (window == null) {
            return;
        }
        // Read once at registration; later inset callbacks are always compared against this value.
        final int initNavigationHeight = getNavigationHeight();
        window.getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                int bottom = 0;
                boolean isShow = false;
                if (insets != null) {
                    bottom = insets.getSystemWindowInsetBottom();
                    // Only an exact match counts as shown. Null insets leave bottom at 0 and are
                    // reported as hidden.
                    isShow = (bottom == initNavigationHeight);
                }
                // Bottom insets taller than the bar, such as when the keyboard is up, produce no
                // callback at all.
                if (onNavigationStateListener != null && bottom <= initNavigationHeight) {
                    onNavigationStateListener.onSystemUiVisibilityChange(isShow ? 1 : 0);
                }
                // The insets are passed back unchanged, so this listener does not consume them.
                return insets;
            }
        });
    }

}
