/*
 * GestureDetector bound to one view, which by default feeds its events to a ViewGestureListener
 * built over that same view. Each tracker gets its own ClickInfo and AdUnit, and a listener can be
 * attached afterwards.
 */
package com.tornerel.tax.ad;

import android.content.Context;
import android.view.GestureDetector;
import android.view.View;

public class GestureTracker extends GestureDetector{
    public ViewGestureListener gestureListener;
    public ClickInfo flingHelper;
    public AdUnit touchHelper;
    public GestureListener listener;

    public final View view;

    public GestureTracker(Context context, View view) {
        this(context, view, new ViewGestureListener(view));
    }

    public GestureTracker(Context context, View view, ViewGestureListener gestureListener) {
        super(context, gestureListener);
        this.flingHelper = new ClickInfo();
        this.touchHelper = new AdUnit();
        this.gestureListener = gestureListener;
        this.view = view;
        // Long presses are turned off, so holding a finger down never triggers onLongPress.
        this.setIsLongpressEnabled(false);
    }

    public void setListener(GestureListener listener) {
        this.listener = listener;
    }



    public interface GestureListener {
    }
}
