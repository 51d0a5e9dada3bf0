/*
 * Routes activity results to the code that asked for them. Callers register listeners under a
 * request code and then start an activity through the fragment. When the host passes a result to
 * handleResult, the controller's own request code goes to onResult and any other code goes to that
 * code's listeners. A false return means nothing here takes the result.
 */
package ui

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal

/**
 * Starts activities for a fragment and hands their results to the listeners of the request code.
 * An activity started through [startActivity] reports its result on [onResult].
 */
class ActivityResultController {
    /**
     * An activity's result; args are what the fragment passes along with it.
     */
    class Result(val requestCode: Int, val resultCode: Int, val intent: Intent?, val args: Array<Any>) {
        val isOk: Boolean
            get() = resultCode == Activity.RESULT_OK
    }

    val onResult = Signal<Result>()
    private val listeners = HashMap<Int, MutableList<EventListener<Result>>>()

    fun addListener(requestCode: Int, listener: EventListener<Result>) {
        // A request code gets its list on first use, and the same listener is never added twice.
        val list = listeners.getOrPut(requestCode) { ArrayList() }
        if (!list.contains(listener)) {
            list.add(listener)
        }
    }

    /**
     * The listener becomes the only one of the request code.
     */
    fun setListener(requestCode: Int, listener: EventListener<Result>) {
        listeners[requestCode] = arrayListOf(listener)
    }

    fun removeListener(requestCode: Int, listener: EventListener<Result>) {
        listeners[requestCode]?.remove(listener)
    }

    fun startActivityForResult(requestCode: Int, fragment: Fragment, intent: Intent) {
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(intent, requestCode)
    }

    fun startActivity(fragment: Fragment, intent: Intent) {
        startActivityForResult(REQUEST_CODE, fragment, intent)
    }

    /**
     * True when the result belongs to this controller: an activity from [startActivity] or a
     * request code with listeners.
     */
    fun handleResult(requestCode: Int, resultCode: Int, data: Intent?, args: Array<Any>): Boolean {
        val result = Result(requestCode, resultCode, data, args)
        if (requestCode == REQUEST_CODE) {
            onResult.dispatch(result)
            return true
        }
        val list = listeners[requestCode]
        // False lets the caller hand the result elsewhere; a code whose listeners have all been
        // removed counts as unknown.
        if (list.isNullOrEmpty()) {
            return false
        }
        // A copy is walked, so a listener may remove itself while being called, as
        // StorageFolderController's listener does.
        for (listener in ArrayList(list)) {
            listener.onEvent(result)
        }
        return true
    }

    fun dispose() {
        listeners.clear()
        onResult.removeAll()
    }

    companion object {
        private const val REQUEST_CODE = 1000
    }
}
