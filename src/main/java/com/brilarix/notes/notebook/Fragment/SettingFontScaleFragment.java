/*
 * Previews a font scale picked on FontResizeView and saves it. The view reports each new scale to
 * the listener, which stores it and resizes the two sample texts. The toolbar save action either
 * writes the scale to NoteApplication and ends the process, or just goes back if no scale was ever
 * reported.
 */
package com.brilarix.notes.notebook.Fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.SettingActivity;
import com.brilarix.notes.notebook.models.views.FontResizeView;

public class SettingFontScaleFragment extends Fragment {

    public SettingActivity mActivity;
    public TextView mContentTv;
    public TextView mHintTv;
    public FontResizeView mFontResizeView;
    /**
     * Stays 0 until the view reports a scale; onOptionsItemSelected reads 0 as "nothing changed".
     */
    public float mCurrentFontScale;

    public SettingFontScaleFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (SettingActivity) getActivity();
        setHasOptionsMenu(true);
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mActivity.setActionBarStatus(4);

        View view = initUi(inflater, container);

        initAction();

        return view;
    }

    @NonNull
    public final View initUi(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_setting_font_scale, container, false);

        mContentTv = view.findViewById(R.id.font_content_tv);
        mHintTv = view.findViewById(R.id.font_hint_tv);
        mFontResizeView = view.findViewById(R.id.font_resize_tv);
        return view;
    }

    public final void initAction() {
        mFontResizeView.registerFontScale(new FontResizeView.FontScaleListener() {
            @Override
            public void fontScaleChange(float fontScale) {
                mCurrentFontScale = fontScale;
                // Base sizes are 16 sp and 15 sp; at scale 1.25 they become 20 sp and 18.75 sp.
                mContentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontScale * 16.0F);
                mHintTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontScale * 15.0F);
            }

            @Override
            public float currentFontScale() {
                // Gives the view the scale currently stored in NoteApplication.
                return NoteApplication.getFontScale();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.options_font_scale_toolbar, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save_font_scale) {
            // 0 is the field's default rather than a reported scale, so leaving without saving
            // keeps the stored value.
            if (mCurrentFontScale == 0) {
                mActivity.onBackPressed();
            } else {
                NoteApplication.setFontScale(mCurrentFontScale);
                // Ends the whole process right after the scale is stored.
                System.exit(0);
            }
        }
        return super.onOptionsItemSelected(item);
    }

}
