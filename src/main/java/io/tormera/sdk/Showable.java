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
     * Returns whether the component is ready to be showed when calling {@link #show(Activity)}.
     *
     * @return true if it is ready, false otherwise.
     */
    boolean isReady();

    /**
     * Handles a failure to show this component.
     *
     * @param error The reason of the fail.
     */
    void fail(ShowError error);

    int getState();

    void addListener(Function1<? super PlaybackAction, Unit> listener);

    void hide(Activity activity);
}
