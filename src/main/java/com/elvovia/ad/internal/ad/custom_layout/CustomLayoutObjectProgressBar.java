/*
 * Immutable pair of the foreground and background image sets used to draw a custom layout progress
 * bar, with a toString that lists both.
 */
package com.elvovia.ad.internal.ad.custom_layout;

import com.elvovia.ad.internal.ad.AdImageSet;

public final class CustomLayoutObjectProgressBar {
    public final AdImageSet foregroundImage;
    public final AdImageSet backgroundImage;

    public CustomLayoutObjectProgressBar(AdImageSet foregroundImage, AdImageSet backgroundImage) {
        this.foregroundImage = foregroundImage;
        this.backgroundImage = backgroundImage;
    }

    @Override
    public String toString() {
        // String concatenation prints a null image set as "null" instead of throwing.
        return "CustomLayoutObjectProgressBar{" +
                "foregroundImage=" + foregroundImage +
                ", backgroundImage=" + backgroundImage +
                '}';
    }
}
