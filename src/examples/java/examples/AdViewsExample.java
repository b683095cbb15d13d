/*
 * Builds a Robolectric activity with a FrameLayout root and exercises the ad views one after
 * another. A CountdownView is fed LayoutState updates, an HtmlWebView's loaded data is read back,
 * an ActionSheetView is shown through a DialogPresenter and clicked, and an empty EventHub is
 * drained. Each view is attached to the root or the presenter before it is inspected, and the main
 * looper is idled so queued work runs before fields are read.
 */
package examples;

import android.app.Activity;
import android.util.Base64;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutStyle;
import com.elvovia.ad.internal.hub.EventHub;
import com.elvovia.ad.internal.layouter.LayoutState;
import com.elvovia.ad.internal.logger.Logger;
import com.elvovia.ad.internal.view.ActionSheetView;
import com.elvovia.ad.internal.view.CountdownView;
import com.elvovia.ad.internal.view.DialogPresenter;
import com.elvovia.ad.internal.view.DpConverter;
import com.elvovia.ad.internal.view.HtmlWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/** The ad views as the SDK's layouter would place them in its ad Activity. */
@RunWith(RobolectricTestRunner.class)
public class AdViewsExample {
    @Test
    public void run() {
        // setup() takes the activity through create, start and resume, so views added to its
        // content belong to a resumed window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);

        // Colours as 0xRRGGBBAA
        CustomLayoutStyle style = new CustomLayoutStyle(0x000000AA, 0xCCCCCCFF, 0x33AAFFFF, 0xFFFFFFFF);
        CountdownView countdown = new CountdownView(activity, style, 1200, new Logger());
        root.addView(countdown, new FrameLayout.LayoutParams(120, 120));
        // Runs whatever is queued on the main looper, so work posted while the countdown was
        // attached is done before the first update.
        ShadowLooper.idleMainLooper();
        long durationMs = 15000;
        // Updates at 0, 5000, 10000 and 15000 ms, each with the played fraction and the remaining
        // time; at 5000 the fraction is 5000/15000 ≈ 0.333 and 10000 ms remain. The float cast
        // stops the division from truncating to 0.
        for (long playedMs = 0; playedMs <= durationMs; playedMs += 5000) {
            countdown.update(new LayoutState(playedMs / (float) durationMs, durationMs - playedMs));
            System.out.println("[elvovia] countdown shows " + countdown.label.getText()
                    + " s, circle progress " + countdown.circle.progress);
        }

        HtmlWebView html = new HtmlWebView(activity, "<html><body><b>Sale</b></body></html>");
        root.addView(html, new FrameLayout.LayoutParams(300, 100));
        // Robolectric records what the view handed to loadData, and the print decodes that data as
        // Base64 to show the HTML.
        String data = shadowOf(html).getLastLoadData().data;
        System.out.println("[elvovia] html view loaded " + new String(Base64.decode(data, Base64.DEFAULT)));

        DialogPresenter presenter = new DialogPresenter(activity);
        ArrayList<Pair<String, Runnable>> items = new ArrayList<>();
        items.add(new Pair<>("Report this ad", () -> System.out.println("[elvovia] item tapped: Report this ad")));
        // The dismiss callback closes the presenter, so whatever dismisses the sheet also takes
        // down the presenter's container.
        ActionSheetView sheet = new ActionSheetView(activity, items, new DpConverter(activity), () -> {
            System.out.println("[elvovia] action sheet dismissed");
            presenter.close();
        });
        presenter.show(sheet);
        ShadowLooper.idleMainLooper();
        // The sheet's parent is the container the presenter placed it in, and its top is read
        // after the looper idle has let layout run.
        System.out.println("[elvovia] action sheet shows " + sheet.getChildCount() + " views at y="
                + ((ViewGroup) sheet.getParent()).getTop());
        // Clicks the first child and then the last in turn; the finishing flag printed afterwards
        // shows whether these clicks ended the activity.
        sheet.getChildAt(0).performClick();
        sheet.getChildAt(sheet.getChildCount() - 1).performClick();
        System.out.println("[elvovia] activity finishing: " + activity.isFinishing());

        new EventHub().drain();
        System.out.println("[elvovia] empty event hub drained");
    }
}
