/*
 * Opens a map at a coordinate, preferring a geo: URI such as geo:45.0,9.5?q=45.0,9.5 and falling
 * back to a web maps address when no activity handles it.
 */
package com.brilarix.notes.notebook.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LocationHelper {
    public static void openMap(Context context, double latitude, double longitude){
        try {
            String uri = "geo:"+latitude+","+longitude+"?q="+latitude+","+longitude;
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            if (!IntentChecker.isAvailable(context, mapIntent, null)) {
                uri = "http://maps.google.com/maps?q="+latitude+","+longitude;
                mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            }
            // If even the fallback finds no activity, the exception is swallowed and nothing
            // opens.
            context.startActivity(mapIntent);
        } catch (ActivityNotFoundException ignore) {
        }
    }
}
