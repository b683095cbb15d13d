/*
 * Converts dp to pixels with the display density read at construction; at density 2.625, 10 dp
 * rounds to 26 px.
 */
package com.elvovia.ad.internal.view;

import android.content.Context;

public final class DpConverter {
    public final float density;

    public DpConverter(Context context) {
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public int toPx(int dp) {
        return Math.round(dp * density);
    }
}
