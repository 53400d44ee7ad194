/*
 * Holds one navigation entry: a status code, display text and an icon id, all set by the
 * constructor and read through getters. toString prints only the status and text, not the icon.
 */
package com.brilarix.notes.notebook.models.navigation;

public class NavigationItem {

    public int mIcon;
    public String mText;
    public int navigationStatus;

    public NavigationItem(int navigationStatus, String text, int icon) {
        this.navigationStatus = navigationStatus;
        mText = text;
        mIcon = icon;
    }

    public int getNavigationStatus() {
        return navigationStatus;
    }

    public String getText() {
        return mText;
    }

    public int getIcon() {
        return mIcon;
    }

    @Override
    public String toString() {
        return "NavigationItem{" +
                "navigationStatus=" + navigationStatus +
                ", mText='" + mText + '\'' +
                '}';
    }
}
