/*
 * Stacks two cached images from a progress bar definition, both stretched with FIT_XY. The
 * background fills the frame, and the foreground sits on top starting 0 px wide. Each layout
 * update resizes only the foreground's width to the current fraction of this view's width, so the
 * bar grows from the left edge.
 */
package com.elvovia.ad.internal.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutObjectProgressBar;
import com.elvovia.ad.internal.cache.ImageCache;
import com.elvovia.ad.internal.cache.ImageCacheView;
import com.elvovia.ad.internal.layouter.LayoutListener;
import com.elvovia.ad.internal.layouter.LayoutState;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

// 背景画像の上に前景画像を重ね、進捗率に応じて前景画像の幅を変えるプログレスバー。
public final class ImageSplitView extends FrameLayout
        implements LayoutListener {

    public final ImageCacheView secondaryImage;

    public ImageSplitView(Context context,
                   ImageCache cache,
                   CustomLayoutObjectProgressBar progressBar) {
        super(context);

        ImageCacheView primaryImage = cache.createImageView(context, progressBar.backgroundImage);
        secondaryImage = cache.createImageView(context, progressBar.foregroundImage);

        primaryImage.setScaleType(ImageView.ScaleType.FIT_XY);
        secondaryImage.setScaleType(ImageView.ScaleType.FIT_XY);

        addView(primaryImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The foreground is added second so it draws over the background. With width 0, none of it
        // shows until the first update.
        addView(secondaryImage, new FrameLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public final void update(LayoutState state) {
        ViewGroup.LayoutParams lp = secondaryImage.getLayoutParams();
        // The cast truncates toward zero. A 300 px wide view at progress 0.5 gives 150 px, and at
        // 0.333 gives 99 px. Before layout, getWidth is 0, so the width stays 0.
        lp.width = (int)(getWidth()*state.progress);
        // Setting the params again requests a new layout. Changing the width field on lp alone
        // would not resize the image.
        secondaryImage.setLayoutParams(lp);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        DetectTouchUtils.viewOnTouch("com.elvovia.ad", this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (1 == 0) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
