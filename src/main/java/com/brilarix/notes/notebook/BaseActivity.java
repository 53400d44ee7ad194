/*
 * Base activity that sets a transparent status bar before creation and applies the font scale from
 * NoteApplication.getFontScale() to resources. The scale is set on the base context when it is
 * attached, and again each time resources are read.
 */
package com.brilarix.notes.notebook;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brilarix.notes.notebook.utils.StatusBarUtils;

public class BaseActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatusBarUtils.setTransParentStatus(getWindow(), android.R.color.transparent);
        super.onCreate(savedInstanceState);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        // The configuration is rewritten and pushed through updateConfiguration on every call, so
        // the scale also holds on API N and below, where attachBaseContext leaves the context
        // unchanged.
        configuration.fontScale = NoteApplication.getFontScale();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            Configuration configuration = newBase.getResources().getConfiguration();
            configuration.fontScale = NoteApplication.getFontScale();
            super.attachBaseContext(newBase.createConfigurationContext(configuration));
        } else {
            super.attachBaseContext(newBase);
        }
    }
}
