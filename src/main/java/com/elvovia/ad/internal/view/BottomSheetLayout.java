/*
 * Wraps an action sheet in a frame whose own params ask a FrameLayout parent for full width,
 * content height and placement at the bottom edge. Touch events are reported to DetectTouchUtils
 * before normal dispatch.
 */
package com.elvovia.ad.internal.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

public final class BottomSheetLayout extends FrameLayout {
    public BottomSheetLayout(Activity activity, ActionSheetView actionSheetView) {
        super(activity);
        setContent(actionSheetView);
    }

    public final void setContent(ActionSheetView content) {
        // gravityでBottomに表示させる。
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The gravity only takes effect when the parent reads FrameLayout gravity, as the
        // activity's content frame does.
        params.gravity = Gravity.BOTTOM;
        setLayoutParams(params);
        // The content is added without removing anything, so a second setContent call stacks
        // another sheet in the same frame.
        addView(content);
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
    public boolean dispatchTouchEvent(MotionEvent ev) {
        DetectTouchUtils.viewOnTouch("com.elvovia.ad", this, ev);
        return super.dispatchTouchEvent(ev);
    }
}
