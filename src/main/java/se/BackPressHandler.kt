/*
 * Owns one back-press callback, enabled from creation, that forwards each press to handleBack.
 * start registers it with the activity's dispatcher, bound to the activity's lifecycle, and stop
 * removes it, so handleBack runs only in between.
 */
package se

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity

/**
 * Takes the activity's back presses once started, until stopped, and hands them to [handleBack].
 */
abstract class BackPressHandler(private val activity: FragmentActivity) {
    private val callback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            handleBack()
        }
    }

    protected abstract fun handleBack()

    fun start() {
        activity.onBackPressedDispatcher.addCallback(activity, callback)
    }

    fun stop() {
        callback.remove()
    }
}
