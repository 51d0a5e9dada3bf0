/*
 * Overrides doStart() to skip the off-thread run, so start() leaves it running.
 */
package rs.lib.mp.task

/**
 * Does nothing when started; it runs until its owner calls done(), errorFinish() or cancel().
 */
class ManualTask : Task() {
    override fun doStart() {
    }
}
