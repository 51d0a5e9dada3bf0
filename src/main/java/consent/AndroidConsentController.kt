/*
 * Answers the ad code's consent questions with fixed values. load makes the consent task once; the
 * task finishes inside its own start and is shared by every later load or getTask call.
 * isCompleted and isReady turn true only after that task has succeeded, so both stay false until
 * something asks for the task. destroy cancels the task and disposes the event dispatcher.
 */
package consent

import android.content.Context
import androidx.fragment.app.Fragment
import ads3.Ad
import rs.lib.mp.ad.IConsentController
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.task.Task

/**
 * The user's ad consent. No consent SDK is on this build's class path, so there is no consent
 * form to gather: the consent task finishes as soon as it is started, ads may be requested, and
 * only non-personalised ads are allowed.
 */
class AndroidConsentController(private val context: Context) : Ad, IConsentController {
    private val eventDispatcher = EventDispatcher<Any?>()
    private var task: Task? = null

    fun loadTask(): Task? = task

    /**
     * Starts gathering consent, once.
     */
    fun load(): Task {
        val current = task
        if (current != null) return current
        val newTask = object : Task() {
            override fun doStart() {
                done()
            }
        }
        task = newTask
        newTask.start()
        return newTask
    }

    fun canShowPersonalizedAds(): Boolean = false

    /**
     * Shows the consent form from the fragment; without a consent SDK there is none to show, and
     * the consent state stays as it is.
     */
    fun showForm(fragment: Fragment) {
        // Listeners of the event dispatcher get the controller itself as the payload.
        eventDispatcher.dispatch(this)
    }

    override fun destroy() {
        task?.cancel()
        eventDispatcher.dispose()
    }

    override fun getEventDispatcher(): EventDispatcher<*> = eventDispatcher

    override fun getTask(): Task = load()

    override fun isCompleted(): Boolean = task?.isSuccess == true

    override fun isReady(): Boolean = isCompleted()

    override fun isVisible(): Boolean = false
}
