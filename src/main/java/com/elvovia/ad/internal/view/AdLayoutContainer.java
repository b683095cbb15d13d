/*
 * Hosts an ad's layout by passing this container and all its collaborators to a Layouter. Later
 * calls then work through that Layouter's fields. attachContent chooses a landscape or portrait
 * background image by comparing the current width and height of layouter.container. It stacks that
 * image under the layout view, which starts at zero size. Each layout pass that changes the bounds
 * chooses the custom layout config for the new orientation, rebuilds the layout view's params from
 * the display size and asks the Layouter to relayout. Any failure in that step is logged instead
 * of thrown.
 */
package com.elvovia.ad.internal.view;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvovia.ad.AdActivity;
import com.elvovia.ad.internal.AdLayoutParams;
import com.elvovia.ad.internal.ad.AdImageSet;
import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutConfig;
import com.elvovia.ad.internal.context.LoadedAdContext;
import com.elvovia.ad.internal.layouter.CreativeViewWrapper;
import com.elvovia.ad.internal.layouter.LayoutFactory;
import com.elvovia.ad.internal.layouter.LayoutSpec;
import com.elvovia.ad.internal.layouter.Layouter;
import com.elvovia.ad.internal.logger.Logger;
import com.elvovia.ad.internal.viewability.ViewabilityObserver;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

public final class AdLayoutContainer extends FrameLayout {
    static {
        AdLayoutContainer.class.toString();
    }

    public final Layouter layouter;

    public AdLayoutContainer(AdActivity activity,
                             AdLayoutParams layoutParams,
                             Logger logger,
                             View videoMediaView,
                             LoadedAdContext adContext,
                             CreativeViewWrapper creativeViewWrapper,
                             LayoutFactory layoutFactory,
                             ViewabilityObserver viewabilityObserver,
                             LayoutSpec layoutSpec) {

        super(activity);
        layouter = new Layouter(this, activity, layoutParams, logger, videoMediaView, adContext, creativeViewWrapper, layoutFactory, viewabilityObserver, layoutSpec);
    }

    public final void attachContent() {
        // The layout view's controller is prepared before the background image or the layout view
        // is added to the container.
        layouter.layoutView.controller.prepare();

        // 画面が横向きのときは横画像を使う．縦向きのときは縦画像を使う．
        AdImageSet imageSet;
        // Equal width and height count as portrait. For example, 1080 by 1920 selects
        // portraitImage and 1920 by 1080 selects landscapeImage.
        if (layouter.container.getWidth() > layouter.container.getHeight()) {
            imageSet = layouter.layoutConfig.landscapeImage;
        } else {
            imageSet = layouter.layoutConfig.portraitImage;
        }
        // If there is no image for the chosen orientation, no background view is added and
        // layouter.backgroundImage keeps its previous value.
        if (imageSet != null) {
            layouter.backgroundImage = layouter.imageCache.createImageView(layouter.activity, imageSet);
            // The image is added before the layout view, so it sits underneath the layout view in
            // the frame's drawing order.
            layouter.container.addView(layouter.backgroundImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            layouter.backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // The layout view starts centred at 0 by 0. onLayout replaces these params with ones built
        // from the real display size.
        layouter.container.addView(layouter.layoutView, new FrameLayout.LayoutParams(0, 0, Gravity.CENTER));
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Reconfiguration happens only when the bounds changed, not on every layout pass.
        if (changed) {
            // The size comes from the new bounds. For example, left 0, right 1920, top 0 and
            // bottom 1080 give 1920 by 1080, which selects the landscape config.
            int display_width = right - left;
            int display_height = bottom - top;
            try {
                // 画面の向きに合ったカスタムレイアウト設定に切り替える
                CustomLayoutConfig currentConfig = layouter.layoutView.getCustomLayoutConfig();
                CustomLayoutConfig config;
                if (display_width > display_height) {
                    config = layouter.layoutConfig.landscapeCustomLayout;
                } else {
                    config = layouter.layoutConfig.portraitCustomLayout;
                }
                // This is an identity comparison. The controller is told only when a different
                // config object is chosen, so a change that yields the same object, or null again,
                // triggers no update.
                if (currentConfig != config) {
                    layouter.layoutView.controller.updateCustomLayoutConfig(config);
                }
                // The params are rebuilt before updateLayout runs, so the layouter works with the
                // layout view already sized for the new display.
                layouter.layoutView.setLayoutParams(layouter.createLayoutParams(display_width, display_height));
                layouter.updateLayout(display_width, display_height);
            } catch (Throwable e) {
                layouter.logger.log(e);
            }
        }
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
