/*
 * Drives a Train by hand in simulated 16 ms ticks and checks its state numbers, speeds, positions
 * and timings. newTrain puts a train in a landscape with a 1000 by 500 viewport and a sound pool
 * that plays nothing. It gets a locomotive 100 long and one van 80 long, so its whole length is
 * 180. tap sends a single UP event at the origin. runUntil ticks until its condition holds or a
 * cap is reached, and returns the simulated time used.
 */
package train

import app.task.SoundInstance
import yo.lib.mp.model.location.moment.testMomentModel
import app.task.SoundManager
import app.task.SoundPool
import context.LandscapeContext
import landscape.Landscape
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.RsEvent
import yo.lib.mp.model.landscape.LandscapeInfo

@RunWith(RobolectricTestRunner::class)
class TrainTest {
    private fun newTrain(): Train {
        // An empty anonymous subclass is enough to give the context a sound manager.
        val manager = object : SoundManager("sounds") {}
        val context = LandscapeContext(manager, testMomentModel())
        context.setSoundPool(object : SoundPool(manager) {
            // createSound throws if it is ever called; startSound does nothing, so no sound plays.
            override fun createSound(path: String): SoundInstance = error("not used")
            override fun startSound(path: String, volume: Float, pan: Float, loops: Int) {}
            override fun onDispose() {}
            override fun onPausedChanged(value: Boolean) {}
        })
        val landscape = Landscape(context, LandscapeInfo("test"))
        landscape.view.setViewportSize(1000f, 500f)
        val train = Train(landscape.view, "freight")
        train.setLocomotive(Locomotive(train, landscape.view, DisplayObjectContainer()).apply { setLength(100f) })
        train.addVan(object : Van(train, landscape.view, DisplayObjectContainer()) {}.apply { setLength(80f) })
        return train
    }

    private fun tap(train: Train) = train.motion(RsEvent(RsEvent.UP, 0f, 0f))

    /**
     * The result is always a multiple of 16. If done() never holds, it stops at the first multiple
     * at or above maxMs; for 10_000 that is 625 ticks, exactly 10_000. It does not fail by itself,
     * so a timeout shows up in the caller's asserts.
     */
    private fun runUntil(train: Train, maxMs: Long, done: () -> Boolean): Long {
        var t = 0L
        while (!done() && t < maxMs) {
            train.tick(16L)
            t += 16L
        }
        return t
    }

    @Test
    fun stopsAtItsTargetThenRestartsAfterStopAndStartDelay() {
        val train = newTrain()
        train.setX(500f)
        train.setTargetX(300f)
        tap(train)
        assertTrue(train.isStopped())
        assertEquals(0, train.state)
        runUntil(train, 600_000L) { train.state == 3 }
        assertEquals(3, train.state)
        assertEquals(300f, train.getX(), 0f)
        assertEquals(0f, train.vx, 0f)
        // 3 s standing, then 2 s start delay
        val idle = runUntil(train, 10_000L) { train.state == 4 }
        // runUntil counts only whole ticks. 3 s is 187.5 ticks, so the earliest possible count is
        // 188 × 16 = 3008, and the window is about six ticks wide.
        assertTrue(idle in 3_000L..3_100L)
        val restart = runUntil(train, 10_000L) { train.state == 0 }
        assertTrue(restart in 2_000L..2_100L)
        // After the restart the train heads for its top speed again.
        assertEquals(train.max_vx, train.targetVx, 0f)
    }

    @Test
    fun tapBrakesToRestAndRestartsAfterTheRestPeriod() {
        val train = newTrain()
        train.setX(900f)
        tap(train)
        // The check is exact equality, so the speed must reach max_vx itself, not just come close
        // to it.
        runUntil(train, 10_000L) { train.vx == train.max_vx }
        assertEquals(train.max_vx, train.vx, 0f)
        // moving left
        assertTrue(train.getX() < 900f)
        tap(train)
        runUntil(train, 10_000L) { train.state == 1 }
        assertEquals(0f, train.vx, 0f)
        val rest = runUntil(train, 120_000L) { train.state == 0 }
        // The rest after a braking tap lasts 60 s, measured in ticks.
        assertTrue(rest in 60_000L..60_100L)
    }

    @Test
    fun aTapStartsAStoppedTrainThatIsNoLongerMarkedStoppedAfterTheHold() {
        val train = newTrain()
        train.setX(900f)
        tap(train)
        assertEquals(0, train.state)
        assertTrue(train.isInMotion())
        assertTrue(train.isStopped())
        val held = runUntil(train, 10_000L) { !train.isStopped() }
        // A started train stays marked stopped for 4 s, while its state stays 0.
        assertTrue(held in 4_000L..4_100L)
        assertEquals(0, train.state)
    }

    @Test
    fun vansAreLaidEndToEndAndTheTrainLeavesPastItsBound() {
        val train = newTrain()
        val vans = train.container.children
        assertEquals(0f, vans[0].x, 0f)
        // The locomotive is at 0 and the van starts at the locomotive's length, 100.
        assertEquals(100f, vans[1].x, 0f)
        // art faces left: going right mirrors it
        assertEquals(1f, train.container.scaleX, 0f)
        // Direction 2 flips the container's scaleX to -1; setting it back to 1 restores the facing
        // before the run below.
        train.direction = 2
        assertEquals(-1f, train.container.scaleX, 0f)
        train.direction = 1

        // its whole length (180) past the left bound (-200) ends the run
        train.setX(-370f)
        tap(train)
        // Going left, the tail reaches the bound at x = -200 - 180 = -380, so the loop waits until
        // the train is past that point and has stopped.
        runUntil(train, 10_000L) { train.vx == 0f && train.getX() < -380f }
        assertEquals(0f, train.vx, 0f)
        assertTrue(train.getX() + 180f < train.getLeftBound())
    }
}
