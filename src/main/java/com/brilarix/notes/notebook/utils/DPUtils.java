/*
 * Converts dp and sp sizes to whole pixels using the app's display metrics.
 */
package com.brilarix.notes.notebook.utils;

import com.brilarix.notes.notebook.NoteApplication;

public class DPUtils {
    public static int dipToPx(float dpValue) {
        final float scale = NoteApplication.getAppContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest: 10dp at density 2.75 gives 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(float spVal) {
        return (int) (spVal * NoteApplication.getAppContext().getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
