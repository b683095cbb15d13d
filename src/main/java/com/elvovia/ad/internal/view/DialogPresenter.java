/*
 * Shows an action sheet at the bottom of the activity's content view over a transparent
 * background. A tap anywhere outside the sheet finishes the activity.
 */
package com.elvovia.ad.internal.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.ViewGroup;

final public class DialogPresenter {
    public final Activity activity;

    public DialogPresenter(Activity activity) {
        this.activity = activity;
    }

    public final void close() {
        activity.finish(); // Activityをfinish
        // アニメーションを無効化
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Before Android 14 the exit animation is suppressed with a zero transition. On newer
            // versions this call is skipped.
            activity.overridePendingTransition(0, 0);
        }
    }

    public final void show(ActionSheetView actionSheetView) {
        BottomSheetLayout bottomSheetView = new BottomSheetLayout(activity, actionSheetView);
        // setOnClickListener makes the view clickable even with a null listener, so taps on the
        // sheet are consumed and never reach the content view's close handler.
        bottomSheetView.setOnClickListener(null); // クリックを吸収
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        contentView.setBackgroundColor(Color.TRANSPARENT);
        contentView.setOnClickListener((view) -> close());
        contentView.addView(bottomSheetView);
    }
}
