/*
 * Fluent builder that writes each colour into one Theme made in the constructor and returns this
 * for chaining.
 */
package com.fenvaro.colorpicker.theme;

public class ThemeBuilder extends Builder {
    public Theme mTheme;

    public ThemeBuilder() {
        super();
        mTheme = new Theme();
    }

    public ThemeBuilder buildBackground(int background) {
        mTheme.setBackground(background);
        return this;
    }

    public ThemeBuilder buildTitleColor(int titleColor) {
        mTheme.setTitleColor(titleColor);
        return this;
    }

    public ThemeBuilder buildBtnTxtColor(int btnTxtColor) {
        mTheme.setBtnTxtColor(btnTxtColor);
        return this;
    }

    public Theme create() {
        // Returns the same instance, not a copy, so later build calls still change an already
        // returned Theme.
        return mTheme;
    }

}
