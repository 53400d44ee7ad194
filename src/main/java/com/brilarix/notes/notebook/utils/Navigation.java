package com.brilarix.notes.notebook.utils;

import android.text.TextUtils;

import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.async.bus.NavigationUpdateTitleEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds which navigation item from the drawer is selected
 */
public class Navigation {

    /**
     * In-memory copy of the last status accepted by updateNavigation. It starts at 0 and is not
     * reloaded from preferences.
     */
    public static int navigationStatusTemp = 0;
    public static String navigation = null;
    public static String navigationTmp;

    public static void setCurrentStatus(int status) {
        NoteApplication.getPrefs().edit().putInt("navigation_status", status).apply();
    }

    public static int getNavigationStatus() {
        return NoteApplication.getPrefs().getInt("navigation_status", 0);
    }

    public static String getNavigationText() {

        // When nothing is stored yet, the navigation text defaults to the first entry of
        // navigationCodes_values.
        String[] values = NoteApplication.getAppContext()
                .getResources().getStringArray(R.array.navigationCodes_values);
        return NoteApplication.getPrefs().getString("navigation", values[0]);
    }

    public static void setNavigationText(String navigationText) {
        NoteApplication.getPrefs().edit().putString("navigation", navigationText).apply();
    }

    /**
     * if navigation item = categories, return corresponding category
     */
    public static Long getCategory() {

        int status = getNavigationStatus();
        // Status 5 means the "navigation" preference holds a category id as decimal text.
        // Long.valueOf throws NumberFormatException on any non-numeric value, including the empty
        // default.
        if (status == 5)
            return Long.valueOf(NoteApplication.getPrefs().getString("navigation", ""));
        else
            return null;
    }

    /**
     * Check if one of the navigation value is correctly set
     *
     * @param status : id of one of the Navigation items
     * @return true if the navigation is set to status
     */
    public static boolean checkNavigation(int status) {

        return checkNavigation(new Integer[] { status });
    }

    /**
     * Check if one of the navigation value is correctly set
     *
     * @param status : array of possible Navigation items
     * @return true if one navigation is set to a possible status
     */
    public static boolean checkNavigation(Integer[] status) {
        int intStatus = getNavigationStatus();

        List<Integer> listStatus = new ArrayList<>(Arrays.asList(status));

        // Each element is unboxed, so a null entry in the array throws NullPointerException.
        for (int s : listStatus) {
            if (intStatus == s)
                return true;
        }
        return false;
    }

    public static String getTag() {

        int status = getNavigationStatus();
        // Status 6 means the "navigation" preference holds the tag text itself.
        if (status == 6)
            return NoteApplication.getPrefs().getString("navigation", "");
        else
            return null;
    }

    /**
     * Update current navigation
     *
     * @param statusTmp          new status
     * @param navigationTextTemp new navigation text
     */
    public static boolean updateNavigation(int statusTmp, String navigationTextTemp) {

        // True when the new status equals either the cached status or the stored status.
        boolean statusUnchanged = (statusTmp == navigationStatusTemp) || (statusTmp == getNavigationStatus());
        // A null navigationTextTemp throws here. The stored text is compared only while
        // navigationTmp is null.
        boolean navigationUnchanged = (navigationTextTemp.equals(navigationTmp)) || (navigationTmp == null && getNavigationText().equals(navigationTextTemp));

        // Nothing is written and false is returned only when both status and text already match.
        // Otherwise both values are persisted.
        if (statusUnchanged && navigationUnchanged) {

            return false;
        } else {
            navigationStatusTemp = statusTmp;
            setCurrentStatus(statusTmp);
            setNavigationText(navigationTextTemp);

            Navigation.navigation = navigationTextTemp;
            // Clearing navigationTmp makes the next comparison fall back to the stored text.
            Navigation.navigationTmp = null;
            return true;
        }
    }

    public static String getNavigation() {
        // A null or empty in-memory value falls back to the stored preference.
        return TextUtils.isEmpty(navigation) ? getNavigationText() : navigation;
    }

    public static String getNavigationTmp() {
        return navigationTmp;
    }

    public static String mNavigationTitle;

    public static void updateNavigationTitle(String navigationTitle) {
        // The preference is written only when the title differs, but the event is posted on every
        // call so listeners always refresh.
        if (!TextUtils.equals(mNavigationTitle, navigationTitle)) {
            mNavigationTitle = navigationTitle;
            NoteApplication.getPrefs().edit().putString("navigation_title", mNavigationTitle).apply();
        }
        EventBus.getDefault().post(new NavigationUpdateTitleEvent(navigationTitle));
    }

    public static String getNavigationTitle() {
        // With no stored title, the current navigation text is used.
        return NoteApplication.getPrefs().getString("navigation_title", getNavigationText());
    }
}
