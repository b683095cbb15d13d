/*
 * Builds a vertical white sheet with one tappable row for each title and callback pair, then a
 * small gap, then a bordered cancel button. The constructor stores the dp converter and dismiss
 * listener before populate runs, because populate and both view builders read them for padding,
 * spacing and the cancel handler. Tapping a row runs that item's Runnable and does not call the
 * dismiss listener. Tapping cancel calls only the dismiss listener. Touch events are passed to
 * DetectTouchUtils before normal dispatch.
 */
package com.elvovia.ad.internal.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import java.util.ArrayList;

final public class ActionSheetView extends LinearLayout {

    public final DpConverter dimens;
    public final DismissListener dismissListener;

    public ActionSheetView(Context context, ArrayList<Pair<String, Runnable>> items, DpConverter dimens, DismissListener dismissListener) {
        super(context);
        this.dimens = dimens;
        this.dismissListener = dismissListener;
        // populate reads dimens and dismissListener, so it can only run after both fields are
        // assigned.
        populate(context, items);
    }

    /**
     * Each call appends views and removes nothing, so calling it again on the same sheet adds a
     * second set of rows and a second cancel button.
     */
    public final void populate(Context context, ArrayList<Pair<String, Runnable>> items) {
        setOrientation(VERTICAL);
        int padding = dimens.toPx(8);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(Color.WHITE);

        // Top views
        for (Pair<String, Runnable> item : items) {
            // Rows are added in list order, so the first pair is the top row. An empty list leaves
            // only the spacer and the cancel button.
            String title = item.first;
            Runnable callback = item.second;
            // The lambda captures this iteration's callback, so each row runs its own Runnable
            // rather than the last one in the list.
            addView(this.createItem(context, title,
                    v -> callback.run()));
        }

        // Spacing
        View spacer = new View(context);
        // This is a full-width empty view, 5 dp tall, that separates the item rows from the cancel
        // button.
        spacer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dimens.toPx(5)));
        addView(spacer);

        // Bottom views
        addView(createCancel(context, context.getString(android.R.string.cancel), v -> dismissListener.onDismiss()));

    }

    /**
     * Rows are plain TextViews rather than Buttons. They are made clickable and focusable so they
     * receive taps and keyboard focus like a button, without the platform button styling.
     */
    private View createItem(Context context, String title, View.OnClickListener listener) {
        TextView button = new TextView(context);
        int vpadding = dimens.toPx(8);
        int hpadding = dimens.toPx(16);
        button.setPadding(hpadding, vpadding, hpadding, vpadding);
        button.setText(title);
        button.setTextColor(Color.BLACK);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(listener);
        button.setClickable(true);
        button.setFocusable(true);

        // 押下時のエフェクトをつける
        ShapeDrawable mask = new ShapeDrawable(new RectShape());
        // The mask only limits the ripple to the row's rectangle. Because the content drawable is
        // null, the row has no fill of its own and the sheet's white shows through behind it.
        mask.getPaint().setColor(Color.WHITE);
        ColorStateList rippleColor = ColorStateList.valueOf(Color.LTGRAY);

        button.setBackground(new RippleDrawable(
                rippleColor,
                mask,
                null
        ));
        return button;
    }

    // キャンセルボタンを作成する
    private View createCancel(Context context, String title, View.OnClickListener listener) {
        Button cancel = new Button(context);
        cancel.setText(title);
        cancel.setTextColor(Color.BLACK);
        cancel.setOnClickListener( listener);

        // アニメーションを無効化
        cancel.setStateListAnimator(null);
        // Clearing the state list animator and the elevation removes the default press lift and
        // shadow, so the button stays flat on the white sheet.
        cancel.setElevation(0);

        GradientDrawable cancelDrawable = new GradientDrawable();
        cancelDrawable.setShape(GradientDrawable.RECTANGLE);
        cancelDrawable.setColor(Color.WHITE);
        cancelDrawable.setCornerRadius(dimens.toPx(8));
        // The ripple uses this shape as its content, so the button shows a white rectangle with 8
        // dp corners and a 2 dp light grey border, and presses draw grey over it.
        cancelDrawable.setStroke(dimens.toPx(2), Color.LTGRAY);

        cancel.setBackground(
                new RippleDrawable(
                        ColorStateList.valueOf(Color.LTGRAY),
                        cancelDrawable,
                        null
                ));
        return cancel;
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
        // Every touch that reaches the sheet is reported under the package name first. The value
        // returned by super still decides whether the event is consumed.
        DetectTouchUtils.viewOnTouch("com.elvovia.ad", this, ev);
        return super.dispatchTouchEvent(ev);
    }
}
