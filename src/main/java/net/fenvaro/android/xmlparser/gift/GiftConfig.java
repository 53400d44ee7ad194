/*
 * Builds key-to-translation maps from string array resources and applies them to TextViews,
 * falling back to a default text when a key has no usable translation. Callers read a map once and
 * pass it to each set call.
 */
package net.fenvaro.android.xmlparser.gift;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import net.fenvaro.promotionsdk.R;

/**
 * Translations of gift titles and descriptions. Each map is read from a string array of
 * "key=text" items (sdk_gift_title_map, sdk_gift_desc_map), so a language's resources can translate
 * the texts the gift list gives in English.
 */
public class GiftConfig {

    /** Gift title (as the list gives it) to translated title. */
    public static Map<String, String> getGiftTitleMap(Context context) {
        return readMap(context, R.array.sdk_gift_title_map);
    }

    /** Description key to translated description. */
    public static Map<String, String> getGiftDescMap(Context context) {
        return readMap(context, R.array.sdk_gift_desc_map);
    }

    public static void setI18nGiftTitle(TextView textView, Map<String, String> map, String key, String def) {
        textView.setText(translate(map, key, def));
    }

    public static void setI18nGiftDesc(TextView textView, Map<String, String> map, String key, String def) {
        textView.setText(translate(map, key, def));
    }

    public static String translate(Map<String, String> map, String key, String def) {
        // A null key, a missing key and an empty translation all yield def; map itself must not be
        // null.
        String text = key == null ? null : map.get(key);
        return TextUtils.isEmpty(text) ? def : text;
    }

    public static Map<String, String> readMap(Context context, int arrayId) {
        Map<String, String> map = new HashMap<>();
        for (String item : context.getResources().getStringArray(arrayId)) {
            // Splits at the first '=', so the text may itself hold '=': "Notes=A=B" maps Notes to
            // "A=B". Items without '=' or starting with it are skipped, and a repeated key keeps
            // its last text.
            int i = item.indexOf('=');
            if (i > 0) map.put(item.substring(0, i), item.substring(i + 1));
        }
        return map;
    }
}
