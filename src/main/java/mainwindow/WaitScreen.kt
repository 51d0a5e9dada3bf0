/*
 * Keeps a list of the unfinished tasks it was given and stays visible while that list is not
 * empty. Each task removes itself and sets the visibility again when it finishes. The nested
 * controller only holds a state string, "wait" by default, which callers read and set.
 */
package mainwindow

import p7.Control
import rs.lib.mp.task.Task

/**
 * Covers the screen while the tasks added to it run (it starts a task not yet started); it shows
 * the text of its controller's state. A cancelable wait screen lets the user cancel the tasks
 * with back.
 */
class WaitScreen : Control() {
    private val tasks = ArrayList<Task>()
    private val controller = Controller()

    var isCancelable = true
        private set

    init {
        name = "wait-screen"
        visible = false
    }

    fun setCancelable(value: Boolean) {
        isCancelable = value
    }

    fun getController(): Controller = controller

    fun getTasks(): List<Task> = tasks

    /**
     * @param toCheckStuck whether a task that runs too long should be reported; this wait screen
     * reports none
     */
    fun addTask(task: Task, toCheckStuck: Boolean) {
        // A task that has already finished is neither listed nor shown.
        if (task.isFinished) return
        tasks.add(task)
        visible = true
        // addOnce means the handler runs for this finish only. With two tasks, the screen stays
        // visible until the second one ends.
        task.onFinishSignal.addOnce {
            tasks.remove(task)
            visible = tasks.isNotEmpty()
        }
        // The handler is attached before the start, so it is in place even if the task finishes
        // inside start.
        if (!task.isStarted) task.start()
    }

    /**
     * What the wait screen tells: the default state is the plain wait.
     */
    class Controller {
        var state = DEFAULT_STATE
            private set

        fun getDefaultState(): String = DEFAULT_STATE

        fun setState(value: String) {
            state = value
        }
    }

    companion object {
        const val DEFAULT_STATE = "wait"
    }
}
