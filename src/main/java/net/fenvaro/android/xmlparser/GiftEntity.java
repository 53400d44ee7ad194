/*
 * Plain holder for one gift, filled field by field by GiftXmlParser and read through the getters
 * by the icon loader, the dialogs and the drawer slot.
 */
package net.fenvaro.android.xmlparser;

/**
 * One promoted app of the gift list, as GiftXmlParser reads it.
 */
public class GiftEntity {
    /**
     * Never null in an entity that GiftXmlParser returns, because it names both the icon file and
     * the store page to open.
     */
    public String packageName;
    public String title;
    public String app_info;
    /** Key of the description in GiftConfig's translation map. */
    public String appInfoKey;
    public String iconUrl;

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getApp_info() {
        return app_info;
    }

    public String getAppInfoKey() {
        return appInfoKey;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
