/*
 * Draws a circular countdown inside bounds inset 5 px from each edge. It fills a background oval,
 * draws a track arc over the part not yet elapsed and a progress arc over the elapsed part.
 * Colours come from the custom layout style. Each update copies the progress fraction from the
 * layout state and redraws. A size change rebuilds the bounds.
 */
package com.elvovia.ad.internal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutStyle;
import com.elvovia.ad.internal.layouter.LayoutListener;
import com.elvovia.ad.internal.layouter.LayoutState;
import com.elvovia.ad.internal.logger.Logger;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

public final class CircleProgressView extends View
        implements LayoutListener {

    public final Logger logger;
    public final Paint trackPaint;
    public final Paint progressPaint;
    public final Paint backgroundPaint;
    public RectF bounds;
    public float progress;

    public CircleProgressView(Context context, CustomLayoutStyle style, Logger logger) {
        super(context);
        this.logger = logger;

        this.trackPaint = new Paint();
        this.trackPaint.setColor(ColorConverter.toArgb(style.trackColor));
        this.trackPaint.setStyle(Paint.Style.STROKE);

        this.progressPaint = new Paint();
        this.progressPaint.setColor(ColorConverter.toArgb(style.progressColor));
        this.progressPaint.setStyle(Paint.Style.STROKE);
        // Only the progress arc gets a 5 px stroke. The track paint keeps the Paint default, a
        // hairline width.
        this.progressPaint.setStrokeWidth(5);

        this.backgroundPaint = new Paint();
        this.backgroundPaint.setColor(ColorConverter.toArgb(style.backgroundColor));

        // A newly constructed view still reports zero width and height. This rectangle is replaced
        // once onSizeChanged reports the real size.
        bounds = new RectF(5, 5, this.getWidth() - 5 , this.getHeight() - 5);
        progress = 0.f;
    }

    @Override
    public final void update(LayoutState state) {
        // progress is used as a fraction from 0 to 1, because onDraw multiplies it by 360 degrees.
        progress = state.progress;
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        DetectTouchUtils.viewOnTouch("com.elvovia.ad", this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Angles run clockwise from 3 o'clock. For progress 0.25, the progress arc starts at -90
        // (12 o'clock) and sweeps 90 degrees clockwise. The track starts at 270, the same point,
        // and sweeps -270, covering the remaining three quarters counter-clockwise.
        super.onDraw(canvas);
        // 背景色を設定
        canvas.drawOval(bounds, backgroundPaint);
        // トラック
        canvas.drawArc(bounds, 270, -(360-progress*360), false, trackPaint);
        // プログレス
        canvas.drawArc(bounds, -90, progress*360, false, progressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (1 == 0) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        try {
            // For a 100 by 100 view the inset bounds run from 5,5 to 95,95. The 5 px inset leaves
            // room for the stroke at the edges.
            bounds = new RectF(5, 5, w - 5, h - 5);
            invalidate();
        } catch (Throwable e) {
            logger.log(e);
        }
    }
}
