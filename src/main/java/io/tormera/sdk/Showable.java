package io.tormera.sdk;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A component that can show itself through the {@link #show(Activity)} method.
 */
public interface Showable {
    /**
     * Given a valid {@link Activity}, this method will start showing the component.
     *
     * @param activity Activity used to start the Show process.
     */
    void show(Activity activity);

    /**
     * Returns whether the ad can be skipped, after {@link #getSkipDelaySeconds()}.
     *
     * @return true if it can be skipped, false otherwise.
     */
    boolean isSkipEnabled();

    /**
     * Handles the end of the show, when the ad screen closes.
     *
     * @param error The reason of the fail, or null when the show did not fail.
     */
    void onFinish(ShowError error);

    int getSkipDelaySeconds();

    void onCloseRequest(Function1<? super PlaybackAction, Unit> action);

    void onCompletion(Activity activity);
}
