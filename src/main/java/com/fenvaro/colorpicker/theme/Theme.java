/*
 * Mutable holder for theme values: three int colours with getters and setters, and two Object
 * button-background fields that have getters but no setters.
 */
package com.fenvaro.colorpicker.theme;

public class Theme {
    /**
     * Public int fields default to 0, so any colour never set reads as 0.
     */
    public int background;
    public int titleColor;
    public int btnTxtColor;
    /**
     * Typed Object and null until assigned through the public field; callers must cast what they
     * read.
     */
    public Object btnBg;
    public Object btnBgRipple;

    public void setBackground(int background) {
        this.background = background;
    }

    public int getBackground() {
        return background;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setBtnTxtColor(int btnTxtColor) {
        this.btnTxtColor = btnTxtColor;
    }

    public int getBtnTxtColor() {
        return btnTxtColor;
    }

    public Object getBtnBg() {
        return btnBg;
    }

    public Object getBtnBgRipple() {
        return btnBgRipple;
    }
}
