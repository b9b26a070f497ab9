package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's ComponentBase (MPAndroidChart is not served by the registries
 * here): the part of a chart that can be switched off, and the colour of its text.
 */
public abstract class ComponentBase {

    private boolean enabled = true;
    private int textColor = 0xFF000000;

    /** A disabled component is not drawn at all. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
