/*
 * Shows or hides the soft keyboard through the InputMethodManager from the application context.
 */
package com.brilarix.notes.notebook.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brilarix.notes.notebook.NoteApplication;

public class SoftInputHelper {
    public static void showSoftInput(View view) {
        if (view == null) {
            return;
        } else {
            InputMethodManager imm = (InputMethodManager) NoteApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        }
    }

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        } else {
            InputMethodManager imm = (InputMethodManager) NoteApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token stands for the view's whole window, so any view attached to that
            // window can close the keyboard.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Activity activity) {
        // Uses the activity's focused view; when nothing has focus, nothing happens. The activity
        // must not be null.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)NoteApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
