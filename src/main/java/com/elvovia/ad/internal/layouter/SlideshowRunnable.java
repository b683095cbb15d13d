/*
 * Shows the images of a custom layout one at a time in a container, as a slideshow. Each run
 * lazily creates the ImageView for the current index, resets the views already in the container,
 * adds the new view filling the container and advances the index. While images remain, it
 * schedules itself again on the creator's handler after intervalMs. Looping layouts wrap back to
 * the first image, and any exception is reported as an error instead of being thrown.
 */
package com.elvovia.ad.internal.layouter;

import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.ad.AdImageSet;
import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdErrorCode;
import com.elvovia.ad.internal.ad.custom_layout.CustomLayout;
import com.elvovia.ad.internal.view.ViewUtil;

public final class SlideshowRunnable implements Runnable {
    @NonNull
    public final SlideshowCreator creator;
    @NonNull
    public final CustomLayout customLayout;
    @NonNull
    public final FrameLayout container;
    @NonNull
    public final ImageView[] images;
    public int index;

    public SlideshowRunnable(@NonNull SlideshowCreator creator, @NonNull CustomLayout customLayout,
                             @NonNull FrameLayout container) {
        this.creator = creator;
        this.customLayout = customLayout;
        this.container = container;
        // One slot per layout image; each slot stays null until that image is first shown and is
        // reused when the slideshow loops.
        this.images = new ImageView[customLayout.images.size()];
        this.index = 0;
    }

    @Override
    public final void run() {
        try {
            // With an empty image list the array has length 0, so this access throws, and the
            // catch below reports the error.
            ImageView imageView = images[index];
            if (imageView == null && customLayout.images.size() > index) {
                // リソースを読み込む
                AdImageSet imageSet = (AdImageSet) customLayout.images.get(index);
                images[index] = creator.imageLayouter.imageViewCreator.create(creator.context, imageSet);
                imageView = images[index];
            }

            // 今表示しているViewをリセットする
            for (int i = 0; i < container.getChildCount(); ++i) {
                ViewUtil.resetView(container.getChildAt(i));
            }

            // 次のviewを表示する
            container.addView(imageView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            // 次のviewを待つ
            index++;
            // With 3 images and loop set, index goes 2 → 3 → 0 and the first image shows next;
            // without loop it stays at 3 and nothing more is scheduled.
            if (index >= customLayout.images.size() && customLayout.loop) {
                index = 0;
            }
            // 次の画像があったら次の画像を設定するタイマーを仕掛ける
            if (index < customLayout.images.size()) {
                creator.handler.postDelayed(this, customLayout.intervalMs);
            }
        } catch (Exception e) {
            // The exception is reported rather than thrown, and no further run is scheduled, so
            // the slideshow stops here.
            creator.errorReporter.report(new AdError(
                    AdErrorCode.RESIZABLE_CUSTOM_LAYOUT_CREATE_ANIMATED_IMAGE, null, e, null));
        }
    }
}
