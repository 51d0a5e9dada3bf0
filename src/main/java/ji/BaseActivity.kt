/*
 * Splits an activity's life into the Android callbacks and the content callbacks. onCreate() keeps
 * the saved state and asks the gate. createContent() then runs doCreate() and adds the fragment
 * once the gate opens, as long as the activity is still alive. isResumable marks that content
 * exists, and onDestroy() uses it so that doDestroy() runs only after a doCreate() that ran. The
 * secondary constructor turns an AsyncAccess task into a gate.
 */
package ji

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import core.AsyncAccess
import core.LoadGate
import core.ReadyCallback

/**
 * An activity whose content needs the app loaded. The content is created in [doCreate] once the
 * gate is ready, right away when it already is; [doDestroy] runs only for content that was
 * created. With a [fragmentContainerId], the fragment from [createFragment] is added there on the
 * first creation.
 */
abstract class BaseActivity @JvmOverloads constructor(
    private val gate: LoadGate,
    private val fragmentContainerId: Int = 0
) : AppCompatActivity() {
    /**
     * Waits for the access task, starting it when nobody has.
     */
    constructor(access: AsyncAccess) : this(TaskGate(access))

    private class TaskGate(private val access: AsyncAccess) : LoadGate() {
        // Ready only once the task has finished; a task that is started but still running is not
        // ready.
        override fun isReady(): Boolean = access.task.isFinished

        override fun whenReady(onReady: ReadyCallback) {
            val task = access.task
            if (task.isFinished) {
                onReady.run()
                return
            }
            // The callback is registered before the task is started, so a task that finishes
            // during start() still runs it.
            task.onFinishSignal.addOnce { onReady.run() }
            // Starts the task only when nobody has started it yet, so a running task is joined
            // rather than started twice.
            if (!task.isStarted) task.start()
        }
    }

    private var savedState: Bundle? = null
    private var isDestroyed = false

    /**
     * True once the content has been created and until the activity is destroyed.
     */
    var isResumable = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept so that createContent() can pass it on when the gate opens after onCreate() has
        // returned.
        savedState = savedInstanceState
        // When the gate is already open, content is created inside onCreate() as in an ordinary
        // activity; only the waiting path defers it.
        if (!isLive || gate.isReady()) {
            createContent()
            return
        }
        gate.whenReady {
            // The gate may open after the activity is finishing or destroyed. Content is then not
            // created, so doCreate() never runs for a dead activity and no doDestroy() is owed.
            if (!isDestroyed && !isFinishing) createContent()
        }
    }

    private fun createContent() {
        isResumable = true
        doCreate(savedState)
        // A restored activity gets its fragments back from the fragment manager, so the fragment
        // is added only on a fresh start, and createFragment() is therefore always passed null.
        if (fragmentContainerId != 0 && savedState == null) {
            supportFragmentManager.beginTransaction()
                .add(fragmentContainerId, createFragment(savedState))
                .commit()
        }
    }

    /**
     * True once the gate opened and the content exists.
     */
    fun isHostReady(): Boolean = isResumable

    fun isReady(): Boolean = isResumable

    protected abstract fun doCreate(savedInstanceState: Bundle?)

    protected open fun doDestroy() {
    }

    protected open fun createFragment(savedInstanceState: Bundle?): Fragment {
        throw IllegalStateException("createFragment() must be overridden when a container id is given")
    }

    override fun onDestroy() {
        // Set first, so that a gate callback arriving later sees the activity as destroyed.
        isDestroyed = true
        // isResumable is cleared before doDestroy(), so the content already counts as gone while
        // it is torn down.
        if (isResumable) {
            isResumable = false
            doDestroy()
        }
        super.onDestroy()
    }

    companion object {
        /**
         * Off in tests that create activities without the app loaded: content is created at once.
         */
        @JvmStatic
        var isLive = true
    }
}
