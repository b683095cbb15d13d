/*
 * Overlays a centred single-line seconds label on a CircleProgressView that fills the frame. Each
 * update writes the whole remaining seconds into the label and passes the progress fraction to the
 * circle. The text height follows the view height, using a scale chosen once from the view count,
 * so larger counts get smaller text.
 */
package com.elvovia.ad.internal.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutStyle;
import com.elvovia.ad.internal.layouter.LayoutListener;
import com.elvovia.ad.internal.layouter.LayoutState;
import com.elvovia.ad.internal.logger.Logger;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import java.util.Locale;

public final class CountdownView extends FrameLayout
        implements LayoutListener {

    public final Logger logger;
    final public TextView label;
    public final CircleProgressView circle;

    public final float textScale;

    public CountdownView(Context context,
                  CustomLayoutStyle style,
                  int viewCount,
                  Logger logger) {
        super(context);
        this.logger = logger;

        circle = new CircleProgressView(context, style, logger);
        addView(circle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        label = new TextView(context);

        LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // The height is still zero at construction. onSizeChanged later sets the text size from
        // the real height and textScale.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getHeight()*0.8f);

        label.setTextColor(ColorConverter.toArgb(style.textColor));
        label.setSingleLine();
        addView(label, p);

        // A count of 100000 or more gives 0.5, a count from 10000 to 99999 gives 0.65, and
        // anything lower gives 0.8.
        if (viewCount >= 100000) {
            textScale = 0.5f;
        } else if (viewCount >= 10000) {
            textScale = 0.65f;
        } else {
            textScale = 0.8f;
        }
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
            // The text size in pixels is the height times the scale. For example, a 60 px tall
            // view with scale 0.8 gets 48 px text.
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getHeight()*textScale);
        } catch (Throwable e) {
            logger.log(e);
        }
    }

    @Override
    public final void update(LayoutState state) {
        // Integer division truncates, so 4999 ms shows 4 and 999 ms shows 0. Locale.ENGLISH keeps
        // ASCII digits whatever the device locale is.
        label.setText(String.format(Locale.ENGLISH, "%d", state.remainingMs/1000));
        // The circle's progress is written directly and both views are invalidated, so the arc and
        // the label redraw on the same update.
        circle.progress = state.progress;
        circle.invalidate();
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        DetectTouchUtils.viewOnTouch("com.elvovia.ad", this, ev);
        return super.dispatchTouchEvent(ev);
    }
}
