/*
 * Receives the result of an image download started by ImageLoader.load. On success it hands off to
 * ImageDownloadCallbackSuccess through ThreadUtils.execute; on failure it posts the error to the
 * listener with a null bitmap.
 */
package com.tornerel.tax.ad;

import android.widget.ImageView;

public class ImageDownloadCallback extends DownloadCallback {
    public final String url;
    public final ImageView view;
    public final ImageLoader.ImageLoadListener listener;

    public ImageDownloadCallback(String url, ImageView v, ImageLoader.ImageLoadListener listener) {
        this.url = url;
        this.view = v;
        this.listener = listener;
    }

    @Override
    public void onStart() {}

    @Override
    public void onResult(final AdError2 error, long downloadTs) {
        if (error == AdError2.SUCCESS) {
            ThreadUtils.execute(new ImageDownloadCallbackSuccess(this, error));
        } else {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLoaded(null, error);
                    }
                }
            });
        }
    }
}
