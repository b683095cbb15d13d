package com.elvovia.ad.internal.ad.custom_layout;

// Colours of a custom-layout object, each as 0xRRGGBBAA (ColorConverter.toArgb turns them into Android colours).
public final class CustomLayoutStyle {
    public final int backgroundColor;
    public final int trackColor;
    public final int progressColor;
    public final int textColor;

    public CustomLayoutStyle(int backgroundColor, int trackColor, int progressColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.trackColor = trackColor;
        this.progressColor = progressColor;
        this.textColor = textColor;
    }
}
