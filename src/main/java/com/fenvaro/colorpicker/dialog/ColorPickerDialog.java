/*
 * Builds its whole layout in code in onCreate from the flags and theme set before it, so
 * setAlphaSliderVisible and setHexValueEnabled belong before the first show. mColor is the one
 * source of truth: slider and hex edits write it, showColor copies it back to every view under the
 * mUpdating guard, and OK hands it to the listener with its hex string.
 */
package com.fenvaro.colorpicker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvaro.colorpicker.theme.Theme;
import com.fenvaro.colorpicker.utils.TypeUtil;

/**
 * Picks a colour with alpha, red, green and blue sliders and an optional hex field, over a preview,
 * in the colours of a Theme. OK reports the colour to the listener.
 */
public class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {
    public int mColor;
    public Theme mTheme;
    public OnColorChangedListener mListener;
    public boolean mAlphaSliderVisible;
    public boolean mHexValueEnabled;
    /** Set while the views are being filled from mColor, so their listeners don't write back. */
    public boolean mUpdating;

    public View mPreview;
    public EditText mHex;
    /**
     * Indexed alpha, red, green, blue, matching the labels and the argb call in onProgressChanged.
     */
    public SeekBar[] mSliders;

    public ColorPickerDialog(Context context, int initialColor, Theme theme) {
        super(context);
        mColor = initialColor;
        mTheme = theme;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    public void setAlphaSliderVisible(boolean visible) {
        mAlphaSliderVisible = visible;
    }

    public void setHexValueEnabled(boolean enabled) {
        mHexValueEnabled = enabled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        int padding = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(mTheme.getBackground());
        mPreview = new View(context);
        root.addView(mPreview, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));
        mHex = new EditText(context);
        mHex.setSingleLine(true);
        mHex.setTextColor(mTheme.getTitleColor());
        mHex.setVisibility(mHexValueEnabled ? View.VISIBLE : View.GONE);
        mHex.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips the setText done by showColor, so writing the field does not parse it
                // back.
                if (mUpdating) return;
                try {
                    // Any # the user typed is dropped and one is added, so "3366CC" and "#3366CC"
                    // both parse. Anything other than six or eight hex digits throws and is caught
                    // below.
                    int color = Color.parseColor("#" + s.toString().replace("#", ""));
                    // Without the alpha slider an eight-digit entry is forced opaque: 0x80336699 |
                    // 0xFF000000 is 0xFF336699.
                    mColor = mAlphaSliderVisible ? color : color | 0xFF000000;
                    // Passing false leaves the hex field alone while the user is still typing in
                    // it.
                    showColor(false);
                } catch (IllegalArgumentException e) {
                    // Not a whole colour yet: the user is still typing.
                }
            }
        });
        root.addView(mHex);
        // Without the alpha slider the colour is opaque.
        if (!mAlphaSliderVisible) mColor |= 0xFF000000;
        mSliders = new SeekBar[4];
        String[] channels = {"A", "R", "G", "B"};
        for (int i = 0; i < 4; i++) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView label = new TextView(context);
            label.setText(channels[i]);
            label.setTextColor(mTheme.getTitleColor());
            row.addView(label, new LinearLayout.LayoutParams(dp(24), LayoutParams.WRAP_CONTENT));
            mSliders[i] = new SeekBar(context);
            mSliders[i].setMax(255);
            mSliders[i].setOnSeekBarChangeListener(this);
            row.addView(mSliders[i], new LinearLayout.LayoutParams(0, dp(48), 1));
            // The alpha row is hidden, not left out, so mSliders always has four entries for
            // showColor and onProgressChanged.
            row.setVisibility(i == 0 && !mAlphaSliderVisible ? View.GONE : View.VISIBLE);
            root.addView(row);
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        // The ripple is used only from Lollipop on and only when the theme has one. Otherwise the
        // plain background is used, and with neither the buttons keep their default.
        Object background = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mTheme.getBtnBgRipple() != null
                ? mTheme.getBtnBgRipple() : mTheme.getBtnBg();
        for (int text : new int[]{android.R.string.cancel, android.R.string.ok}) {
            TextView button = new TextView(context);
            button.setText(text);
            button.setTextColor(mTheme.getBtnTxtColor());
            button.setPadding(padding, padding, padding, padding);
            if (background != null) TypeUtil.Companion.setBackground(button, background);
            button.setOnClickListener(v -> {
                // Only OK reports; cancel, or OK with no listener, just dismisses.
                if (text == android.R.string.ok && mListener != null) mListener.onColorChanged(mColor, hex(mColor));
                dismiss();
            });
            buttons.addView(button);
        }
        root.addView(buttons);
        setContentView(root);
        showColor(true);
    }

    public final int dp(int dp) {
        // Rounds dp times the screen density; for example dp(16) at density 2.75 gives 44 pixels.
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }

    /** Shows mColor in the preview, the sliders and, when withHex, the hex field. */
    public final void showColor(boolean withHex) {
        // setProgress and setText call back into onProgressChanged and afterTextChanged at once.
        // The flag makes those return early; without it, setting alpha would rebuild mColor from
        // the old red, green and blue sliders before they are updated.
        mUpdating = true;
        mPreview.setBackgroundColor(mColor);
        mSliders[0].setProgress(Color.alpha(mColor));
        mSliders[1].setProgress(Color.red(mColor));
        mSliders[2].setProgress(Color.green(mColor));
        mSliders[3].setProgress(Color.blue(mColor));
        if (withHex) mHex.setText(hex(mColor));
        mUpdating = false;
    }

    /** #AARRGGBB with the alpha slider, #RRGGBB without. */
    public final String hex(int color) {
        // 0x80336699 gives "#80336699" with the slider and "#336699" without. %08X pads with
        // zeros, so 0x0000FF00 gives "#0000FF00".
        return mAlphaSliderVisible ? String.format("#%08X", color) : String.format("#%06X", color & 0xFFFFFF);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mUpdating) return;
        // Rebuilt from all four sliders, not just the moved one. A hidden alpha slider still holds
        // 255 from showColor, so the colour stays opaque.
        mColor = Color.argb(mSliders[0].getProgress(), mSliders[1].getProgress(),
                mSliders[2].getProgress(), mSliders[3].getProgress());
        showColor(true);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public interface OnColorChangedListener {
        void onColorChanged(int color, String hexValue);

        /** For a delete action, which this dialog does not offer; never called. */
        void onDeleteItem();
    }
}
