/*
 * Starts an activity either at once or only after a given view is shown on screen. A null context
 * drops the request with a log. Otherwise the intent reaches context.startActivity directly, or
 * through a Runnable that runs at once when the view is already shown, or through a
 * ViewShownListener registered on the view tree.
 */
package com.tornerel.tax.ad;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tornerel.tax.log.LogUtil;

public class ActivityStartDelegate implements ActivityStarter.Delegate {
  public final boolean startImmediately;
  public final View view;

  public ActivityStartDelegate(boolean startImmediately, View view) {
    this.startImmediately = startImmediately;
    this.view = view;
  }

  @Override public void startActivity(final Context context, final Intent intent) {
    if (context == null) {
      LogUtil.d("tornerel", "activityStartDelegate startActivity, ignore with empty data, context:"
        + context + " intent:" + intent);
      return;
    }

    LogUtil.d("tornerel",
      "activityStartDelegate startActivity..." + intent.resolveActivity(context.getPackageManager()));
    // A null view leaves nothing to wait for, so it is handled the same way as startImmediately.
    if (startImmediately || view == null) {
      context.startActivity(intent);
    } else {
      LogUtil.d("tornerel", "activityStartDelegate startActivity wait view is showing...");
      Runnable startTask = new Runnable() {
        @Override public void run() {
          context.startActivity(intent);
        }
      };
      if (view != null) {
        if (view.isShown()) {
          startTask.run();
        } else {
          // start once the view becomes shown
          view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewShownListener(view, startTask));
        }
      }
    }
  }
}
