/*
 * Turns the gift list XML into GiftEntity objects in a single pull-parser pass, keeping only apps
 * of the requested type that have a package and are not installed. The entity under construction
 * lives in one local variable, which each app start tag sets and each app end tag clears.
 */
package net.fenvaro.android.xmlparser;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;

import net.fenvaro.android.xmlparser.utils.AppUtils;

/**
 * Reads the gift list:
 * <pre>
 * &lt;apps&gt;
 *     &lt;app type="0"&gt; (type is optional; an app with another type is skipped)
 *         &lt;package&gt;…&lt;/package&gt; &lt;title&gt;…&lt;/title&gt; &lt;info&gt;…&lt;/info&gt;
 *         &lt;info_key&gt;…&lt;/info_key&gt; &lt;icon&gt;icon URL&lt;/icon&gt;
 *     &lt;/app&gt;
 * &lt;/apps&gt;
 * </pre>
 * Apps already installed on the device, this app among them, are left out.
 */
public class GiftXmlParser {
    public Context mContext;
    public int mGiftType;

    public GiftXmlParser(Context context, int giftType) {
        mContext = context;
        mGiftType = giftType;
    }

    public ArrayList<GiftEntity> parse(InputStream is) throws Exception {
        ArrayList<GiftEntity> apps = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        GiftEntity entity = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if ("app".equals(tag)) {
                    String type = parser.getAttributeValue(null, "type");
                    // A missing type attribute matches every gift type. With mGiftType 0, type="1"
                    // compares "1" to "0" and leaves entity null, so that app's child tags are
                    // skipped.
                    entity = type == null || type.equals(String.valueOf(mGiftType)) ? new GiftEntity() : null;
                } else if (entity != null) {
                    // Every child tag of a kept app, known or not, is read with nextText, which
                    // throws when the element holds further tags. The children must therefore be
                    // text-only, because the exception leaves this method and the whole list is
                    // lost.
                    String text = parser.nextText().trim();
                    if ("package".equals(tag)) entity.packageName = text;
                    else if ("title".equals(tag)) entity.title = text;
                    else if ("info".equals(tag)) entity.app_info = text;
                    else if ("info_key".equals(tag)) entity.appInfoKey = text;
                    else if ("icon".equals(tag)) entity.iconUrl = text;
                }
            } else if (event == XmlPullParser.END_TAG && "app".equals(parser.getName())) {
                // The installed check runs once per app, at its end tag. An app without a package
                // tag is dropped, and a package listed twice is added twice.
                if (entity != null && entity.packageName != null
                        && !AppUtils.isInstalled(mContext, entity.packageName)) {
                    apps.add(entity);
                }
                entity = null;
            }
        }
        return apps;
    }
}
