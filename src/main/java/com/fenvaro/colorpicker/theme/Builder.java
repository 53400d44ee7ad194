/*
 * Abstract base whose only member is a no-argument constructor, called by ThemeBuilder.
 */
package com.fenvaro.colorpicker.theme;

public abstract class Builder {

    public Builder(){}

}
