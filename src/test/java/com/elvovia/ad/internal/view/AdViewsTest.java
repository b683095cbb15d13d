/*
 * Exercises the ad SDK's custom views under Robolectric inside one real Activity: the countdown
 * label with its progress circle, the HTML WebView, and the bottom action sheet shown through
 * DialogPresenter. Touches are built as MotionEvents and dispatched straight to a view. The main
 * looper is idled after layout and after taps, so posted work such as click handlers runs before
 * the assertions. Drawing is checked through ShadowCanvas, which records each oval and arc with
 * its paint instead of rasterizing, so colours and angles can be compared exactly.
 */
package com.elvovia.ad.internal.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutStyle;
import com.elvovia.ad.internal.layouter.LayoutState;
import com.elvovia.ad.internal.logger.Logger;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {
    // 0xRRGGBBAA: white background, grey track, red progress, blue text
    private static final CustomLayoutStyle STYLE = new CustomLayoutStyle(0xFFFFFFFF, 0x888888FF, 0xFF0000FF, 0x0000FFFF);
    /**
     * JUnit makes a new test instance for each test, so each test gets its own Activity, already
     * created, started and resumed by setup().
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Down time and event time share one timestamp and meta state is 0; dispatchTouchEvent lets
     * parent views intercept before children see the event.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * A full down/up pair at one point; idling afterwards lets clicks, which Android posts rather
     * than runs inline, reach their listeners.
     */
    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Makes a 100×100 CountdownView the whole content and lays it out, so the text size and circle
     * bounds are final when read.
     */
    private CountdownView showCountdown(int viewCount) {
        CountdownView countdown = new CountdownView(activity, STYLE, viewCount, new Logger());
        activity.setContentView(countdown, new ViewGroup.LayoutParams(100, 100));
        ShadowLooper.idleMainLooper();
        return countdown;
    }

    @Test
    public void countdownAndCircleDrawEachLayoutState() {
        CountdownView countdown = showCountdown(500);
        // STYLE gives colours as RRGGBBAA, so 0x0000FFFF must arrive as Android's Color.BLUE.
        assertEquals(Color.BLUE, countdown.label.getCurrentTextColor());
        // A view count of 500 sizes the label at 80; the next test pins the smaller sizes for
        // larger counts.
        assertEquals(80f, countdown.label.getTextSize(), 0.01f);

        // 4500 ms remaining must show as "4", not "5".
        countdown.update(new LayoutState(0.25f, 4500));
        assertEquals("4", countdown.label.getText().toString());
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        countdown.circle.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // The first oval is the white background disc, 90 wide inside the 100-pixel canvas.
        assertEquals(Color.WHITE, drawn.getDrawnOval(0).paint.getColor());
        assertEquals(90f, drawn.getDrawnOval(0).oval.right - drawn.getDrawnOval(0).oval.left, 0f);
        ShadowCanvas.ArcPaintHistoryEvent track = drawn.getDrawnArc(0);
        ShadowCanvas.ArcPaintHistoryEvent progress = drawn.getDrawnArc(1);
        // Arc 0 is the grey track over what is left: with progress 0.25 it sweeps -(1 - 0.25) ×
        // 360 = -270 degrees.
        assertEquals(Color.rgb(0x88, 0x88, 0x88), track.paint.getColor());
        assertEquals(-270f, track.sweepAngle, 0.01f);
        // Arc 1 is the red progress arc, starting at -90 (the top) and sweeping 0.25 × 360 = 90
        // degrees.
        assertEquals(Color.RED, progress.paint.getColor());
        assertEquals(-90f, progress.startAngle, 0f);
        assertEquals(90f, progress.sweepAngle, 0.01f);

        // Updating the circle alone, without the label, redraws it with the new fraction: 0.5 ×
        // 360 = 180.
        countdown.circle.update(new LayoutState(0.5f, 3000));
        // A fresh canvas is needed because the shadow's draw history still holds the earlier arcs.
        canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        countdown.circle.draw(canvas);
        assertEquals(180f, shadowOf(canvas).getDrawnArc(1).sweepAngle, 0.01f);
    }

    @Test
    public void countdownTextShrinksForLargerViewCounts() {
        // 10000 views shrink the label to 65 and 100000 to 50, against 80 for 500.
        assertEquals(65f, showCountdown(10000).label.getTextSize(), 0.01f);
        assertEquals(50f, showCountdown(100000).label.getTextSize(), 0.01f);
    }

    @Test
    public void htmlWebViewLoadsTheHtmlAndReportsTouches() {
        HtmlWebView webView = new HtmlWebView(activity, "<p>ad</p>");
        activity.setContentView(webView);
        // The page is passed to loadData as base64, so it is decoded before being compared with
        // the source HTML.
        ShadowWebView.LoadData loaded = shadowOf(webView).getLastLoadData();
        assertEquals("<p>ad</p>", new String(Base64.decode(loaded.data, Base64.DEFAULT)));
        assertEquals("text/html", loaded.mimeType);
        assertEquals("base64", loaded.encoding);
        assertTrue(shadowOf(webView).getWebViewClient() instanceof HtmlWebViewClient);

        // Clearing the log first makes this single touch the only entry under the touch-tracking
        // tag.
        ShadowLog.clear();
        touch(webView, MotionEvent.ACTION_DOWN, 1, 1);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(DetectTouchUtils.TAG);
        assertEquals(1, logs.size());
        assertEquals("com.elvovia.ad ACTION_DOWN HtmlWebView", logs.get(0).msg);
    }

    @Test
    public void actionSheetRunsItemsAndDismisses() {
        List<String> calls = new ArrayList<>();
        ArrayList<Pair<String, Runnable>> items = new ArrayList<>();
        items.add(new Pair<>("Report", () -> calls.add("report")));
        items.add(new Pair<>("Hide", () -> calls.add("hide")));
        DialogPresenter presenter = new DialogPresenter(activity);
        // The sheet gets the two items, a DpConverter and a dismiss callback; the presenter wraps
        // it in a BottomSheetLayout inside the Activity's content view.
        ActionSheetView sheet = new ActionSheetView(activity, items, new DpConverter(activity), () -> calls.add("dismiss"));
        presenter.show(sheet);
        ShadowLooper.idleMainLooper();

        ViewGroup content = activity.findViewById(android.R.id.content);
        BottomSheetLayout bottom = (BottomSheetLayout) sheet.getParent();
        assertSame(content, bottom.getParent());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) bottom.getLayoutParams()).gravity);
        assertEquals(4, sheet.getChildCount()); // two items, spacer, cancel
        // The bottom layout sits flush with the bottom edge of the content view.
        assertEquals(content.getHeight(), bottom.getBottom());

        // Child 1 is the Hide row; its top is relative to the sheet, so the bottom layout's top is
        // added to reach content coordinates, plus one pixel to land inside.
        View hide = sheet.getChildAt(1);
        tap(content, hide.getLeft() + 1, bottom.getTop() + hide.getTop() + 1);
        // Child 3 is Cancel, which runs the dismiss callback.
        sheet.getChildAt(3).performClick();
        // Only Hide's runnable ran, followed by one dismiss, and no tap so far has ended the
        // Activity.
        assertEquals(List.of("hide", "dismiss"), calls);
        assertFalse(activity.isFinishing());

        // A tap on the sheet itself is absorbed; a tap outside it closes the Activity.
        tap(content, 1, bottom.getTop() + 1);
        assertFalse(activity.isFinishing());
        // The point (1, 1) lies above the sheet, so this tap falls outside it.
        tap(content, 1, 1);
        assertTrue(activity.isFinishing());
    }
}
