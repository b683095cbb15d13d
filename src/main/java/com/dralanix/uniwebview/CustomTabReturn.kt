package com.dralanix.uniwebview

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Runs block once, when the game's activity comes back to the front after it opened a custom tab
 * (the tab was closed, or it handed a redirect back to the game).
 */
internal fun whenGameResumes(game: Activity, block: (Activity) -> Unit) {
    game.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            if (activity !== game) return
            game.application.unregisterActivityLifecycleCallbacks(this)
            block(activity)
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    })
}
