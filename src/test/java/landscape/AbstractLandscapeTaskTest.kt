/*
 * Subclasses AbstractLandscapeTask with a counter and dispatches ticks on the context's tickEvent.
 * It shows that onDelta runs only while the task is enabled, and that setting the same enabled
 * state twice neither adds a second listener nor fails on removal.
 */
package landscape

import app.task.SoundManager
import yo.lib.mp.model.location.moment.testMomentModel
import context.LandscapeContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.event.DeltaEvent

@RunWith(RobolectricTestRunner::class)
class AbstractLandscapeTaskTest {
    private class CountingTask(context: LandscapeContext) : AbstractLandscapeTask(context) {
        var deltas = 0
        override fun onDelta(e: DeltaEvent) {
            deltas++
        }
    }

    @Test
    fun receivesTicksOnlyWhileEnabledAndOnce() {
        // An empty SoundManager subclass and a test moment model are all the context needs here.
        val context = LandscapeContext(object : SoundManager("sounds") {}, testMomentModel())
        val task = CountingTask(context)
        context.tickEvent.dispatch(DeltaEvent(16L))
        assertEquals(0, task.deltas)
        task.setEnabled(true)
        // A second enable must not double the count to 2 on the next tick.
        task.setEnabled(true)
        context.tickEvent.dispatch(DeltaEvent(16L))
        assertEquals(1, task.deltas)
        task.setEnabled(false)
        task.setEnabled(false)
        context.tickEvent.dispatch(DeltaEvent(16L))
        assertEquals(1, task.deltas)
    }
}
