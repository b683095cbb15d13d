/*
 * Loads ad images into ImageViews, using a memory LruCache of full bitmaps and a smaller cache of
 * scaled copies. load tags the view with the URL. On a cache hit it posts the bitmap and the
 * listener result and sends two image events; on a miss it queues a download handled by
 * ImageDownloadCallback. setBitmapIfTagMatches checks the view's tag both before and inside its
 * posted runnable, so a view re-tagged for another URL never gets a stale image. setScaledBitmap
 * shrinks oversized bitmaps to the view size and caches the result.
 */
package com.tornerel.tax.ad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.tornerel.tax.log.LogUtil;

import java.io.File;

public class ImageLoader {
    public interface ImageLoadListener {
        void onLoaded(Bitmap bitmap, AdError2 error);
    }

    /**
     * Caches are sized in bytes because sizeOf returns each bitmap's byte count; a 256 MB heap
     * gives 32 MB here and 2 MB for thumbCache.
     */
    public static final int maxCacheBytes = (int) (Runtime.getRuntime().maxMemory() / 8);
    public static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(maxCacheBytes) {
        @Override
        public int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    public static final LruCache<String, Bitmap> thumbCache = new LruCache<String, Bitmap>(maxCacheBytes / 16) {
        @Override
        public int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static Bitmap getFromMemory(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return memoryCache.get(url);
    }

    /**
     * Decodes in two passes: first reads only the bounds, then picks a power-of-two sample size
     * that fits 1080x1920. For 4000x3000 the loop goes 1, 2, 4 and decodes at about 1000x750.
     * Returns null if the bounds or the decode fail.
     */
    public static Bitmap decodeSampled(String path) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        if (outWidth > 0 && outHeight > 0) {
            options.inJustDecodeBounds = false;
            int sample = 1;

            while (outWidth / sample > 1080 || outHeight / sample > 1920) {
                sample <<= 1;
            }

            options.inSampleSize = Math.max(1, sample);
            // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = true;

            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                LogUtil.w("tornerel", "bitmap decode failed");
            }

            return bitmap;
        } else {
            LogUtil.w("tornerel", "decode bounds failed");
            return null;
        }
    }

    /**
     * The tag is checked again inside the posted runnable because the view may be re-tagged for
     * another URL before it runs.
     */
    public static void setBitmapIfTagMatches(final ImageView view, final String url, final Bitmap bitmap) {
        if (view != null && bitmap != null) {
            Object tagObj = view.getTag();
            if (tagObj instanceof String && TextUtils.equals((String) tagObj, url)) {
                view.post(() -> {
                    view.getWidth();
                    view.getHeight();
                    Object innerTag = view.getTag();
                    if (innerTag instanceof String && TextUtils.equals((String) innerTag, url)) {
                        int measuredWidth = view.getMeasuredWidth();
                        int measuredHeight = view.getMeasuredHeight();
                        if (measuredWidth > 0 && measuredHeight > 0) {
                            setScaledBitmap(view, url, bitmap, measuredWidth, measuredHeight);
                        } else {
                            // An unmeasured view gets 1080x1920 as its target size.
                            setScaledBitmap(view, url, bitmap, 1080, 1920);
                        }
                    }
                });
            }
        }
    }

    /**
     * A bitmap that fits within vw by vh is shown as is; otherwise a scaled copy is cached under
     * url plus size, for example "u_1080x1920".
     */
    public static void setScaledBitmap(ImageView view, String url, Bitmap original, int vw, int vh) {
        if (original.getWidth() <= vw && original.getHeight() <= vh) {
            view.setImageBitmap(original);
        } else {
            String thumbKey = url + "_" + vw + "x" + vh;
            Bitmap thumb = thumbCache.get(thumbKey);
            if (thumb != null && !thumb.isRecycled()) {
                view.setImageBitmap(thumb);
            } else {
                // The smaller ratio keeps the aspect ratio, so 2160x1440 into 1080x1920 gives
                // min(0.5, 1.33) = 0.5 and a 1080x720 copy.
                float scale = Math.min((float) vw / original.getWidth(), (float) vh / original.getHeight());
                if (scale > 0.0F && scale < 1.0F) {
                    int targetW = Math.max(1, Math.round(original.getWidth() * scale));
                    int targetH = Math.max(1, Math.round(original.getHeight() * scale));

                    Bitmap scaled;
                    try {
                        scaled = Bitmap.createScaledBitmap(original, targetW, targetH, true);
                    } catch (OutOfMemoryError e) {
                        view.setImageBitmap(original);
                        return;
                    }

                    thumbCache.put(thumbKey, scaled);
                    view.setImageBitmap(scaled);
                } else {
                    view.setImageBitmap(original);
                }
            }
        }
    }

    /**
     * The listener is always called through ThreadUtils.post; an empty URL reports EMPTY_URL and
     * leaves the view's tag unchanged.
     */
    public static void load(final ImageView view, final String url, final ImageLoadListener listener, final AdRequest request) {
        if (TextUtils.isEmpty(url)) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLoaded(null, AdError2.EMPTY_URL);
                    }
                }
            });
        } else {
            if (view != null) {
                // Tagging happens before the cache lookup so any later setBitmapIfTagMatches for
                // this URL passes its tag check.
                view.setTag(url);
            }

            final Bitmap cached = getFromMemory(url);
            if (cached != null) {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        setBitmapIfTagMatches(view, url, cached);
                        if (listener != null) {
                            listener.onLoaded(cached, AdError2.SUCCESS);
                        }

                    }
                });

                try {
                    ImageEvent imageEvent = new ImageEvent();
                    imageEvent.url = url;
                    imageEvent.eventType = "3";
                    imageEvent.source = "1";
                    AdHelper.sendEvent(imageEvent.build(request));

                    ImageLoadEvent loadEvent = new ImageLoadEvent();
                    loadEvent.eventType = "1";
                    loadEvent.url = url;
                    loadEvent.source = "3";
                    loadEvent.flag = "1";

                    // Stays 0 if the cache file is missing or the path lookup throws.
                    long fileSize = 0;
                    try {
                        String cachePath = UrlUtil.getCacheFilePath(url);
                        File file = new File(cachePath);
                        if (file.exists()) {
                            fileSize = file.length();
                        }
                    } catch (Exception e) {
                        // ignore
                    }

                    loadEvent.fileSize = fileSize;
                    loadEvent.offset = 0L;
                    loadEvent.error = AdError2.SUCCESS;

                    AdHelper.sendEvent(loadEvent.build(request));
                } catch (Exception e) {
                    // ignore
                }
            } else {
                ImageRequestQueue.enqueue(2, url, request, new ImageDownloadCallback(url, view, listener));
            }

        }
    }
}
