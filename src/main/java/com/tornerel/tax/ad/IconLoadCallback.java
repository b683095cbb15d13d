/*
 * Image-load listener for an HtmlAd that shows the loaded icon, or else hides the icon and shows
 * the title's first letter in its place; the error argument is never read.
 */
package com.tornerel.tax.ad;

import android.graphics.Bitmap;
import android.view.View;

public class IconLoadCallback implements ImageLoader.ImageLoadListener {
    public final HtmlAd holder;
    public final String title;

    public IconLoadCallback(HtmlAd holder, String title) {
        this.holder = holder;
        this.title = title;
    }

    @Override
    public void onLoaded(Bitmap bitmap, AdError2 error) {
        if (bitmap != null) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.initialView.setVisibility(View.GONE);
        } else {
            // No icon: show the first letter of the title instead
            holder.iconView.setVisibility(View.GONE);
            holder.initialView.setVisibility(View.VISIBLE);
            // For the title "taurus" this shows "T", for an empty title nothing; the uppercasing
            // uses the default locale.
            String initial = title.isEmpty() ? "" : title.substring(0, 1).toUpperCase();
            holder.initialView.setText(initial);
        }
    }
}
