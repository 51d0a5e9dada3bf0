/*
 * Builds small display trees under a stage and checks hit testing and pointer capture through
 * InputDispatcher. It also checks parent and stage bookkeeping as children move, and how position,
 * alpha and colour transforms combine from parent to child. Each test first registers the main
 * looper's thread controller with ThreadUtil and sets the application context.
 */
package rs.lib.mp.pixi

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import android.os.Handler
import android.os.Looper
import app.util.AppContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rs.lib.mp.thread.AndroidThreadController
import rs.lib.mp.thread.ThreadUtil

@RunWith(RobolectricTestRunner::class)
class SceneGraphTest {
    @Before
    fun setUp() {
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
        AppContext.application = RuntimeEnvironment.getApplication()
    }

    /**
     * Makes a named image of the given size for the hit-test and child-order checks.
     */
    private fun image(name: String, w: Float, h: Float) = Image(null).apply {
        this.name = name
        setSize(w, h)
    }

    @Test
    fun tapOnStageReachesTheTopmostInteractiveImageThroughTransformedParents() {
        val stage = Stage(MpPixiRenderer())
        val layer = DisplayObjectContainer().apply { x = 100f; y = 50f; scale = 2f }
        val back = image("back", 20f, 20f).apply { isInteractive = true }
        // front is added after back, so it sits above back and wins where both cover the point.
        val front = image("front", 10f, 10f).apply { isInteractive = true; x = 5f; y = 5f }
        stage.addChild(layer)
        layer.addChild(back)
        layer.addChild(front)

        val dispatcher = InputDispatcher(stage)
        // (115, 65) is local (7.5, 7.5) in layer: inside both images, front is on top.
        assertSame(front, dispatcher.getObjectAt(115f, 65f))
        // (102, 52) is local (1, 1): only back.
        assertSame(back, dispatcher.getObjectAt(102f, 52f))
        // (10, 10) maps to local ((10 - 100) / 2, (10 - 50) / 2) = (-45, -20), which is outside
        // every image.
        assertNull(dispatcher.getObjectAt(10f, 10f))

        val heard = ArrayList<String?>()
        // Records the target name for every motion event front receives.
        front.onMotion.add { heard.add(it.target?.name) }
        dispatcher.dispatchEvent(RsEvent(RsEvent.DOWN, 115f, 65f), 0)
        // Once captured, a move far outside still goes to the image that took the down.
        dispatcher.dispatchEvent(RsEvent(RsEvent.MOVE, 400f, 400f), 0)
        assertEquals(listOf("front", "front"), heard)
        // isHit is false after the move to (400, 400), even though that move was delivered to
        // front.
        assertFalse(front.isHit)

        // Hit testing skips the hidden front, so the point falls through to back. Disabling the
        // parent layer then removes its whole subtree from hit testing.
        front.visible = false
        assertSame(back, dispatcher.getObjectAt(115f, 65f))
        layer.enabled = false
        assertNull(dispatcher.getObjectAt(115f, 65f))
    }

    @Test
    fun childrenHaveOneParentAndFollowTheStage() {
        val stage = Stage(MpPixiRenderer())
        val a = DisplayObjectContainer()
        val b = DisplayObjectContainer()
        val child = image("c", 1f, 1f)
        // Adding the child to b moves it out of a, leaving b as its only parent.
        a.addChild(child)
        b.addChild(child)
        assertSame(b, child.parent)
        assertTrue(a.children.isEmpty())
        // b is not yet on a stage, so neither is the child.
        assertFalse(child.isOnStage)

        stage.addChild(b)
        assertSame(stage, child.stage)
        // Removing the child clears its parent and takes it off the stage it had reached through
        // b.
        b.removeChild(child)
        assertNull(child.parent)
        assertFalse(child.isOnStage)

        // addChildAt: -1 appends, an index inserts, a child already there is only moved.
        val x = image("x", 1f, 1f)
        val y = image("y", 1f, 1f)
        val z = image("z", 1f, 1f)
        // Step by step: [x]; y at 0 gives [y, x]; z at 1 gives [y, z, x]. Moving y to 2 first
        // takes it out, giving [z, x], then inserts it at 2, giving [z, x, y].
        b.addChildAt(x, -1)
        b.addChildAt(y, 0)
        b.addChildAt(z, 1)
        assertEquals(listOf("y", "z", "x"), b.children.map { it.name })
        b.addChildAt(y, 2)
        assertEquals(listOf("z", "x", "y"), b.children.map { it.name })
        // queryChildren returns the children whose names match the pattern.
        assertEquals(listOf("x"), b.queryChildren(Regex("x")).map { it.name })

        // Dispose takes each child out of its parent, and the whole subtree with it.
        b.dispose()
        assertTrue(b.children.isEmpty())
        assertTrue(x.isDisposed)
        assertTrue(stage.children.isEmpty())
    }

    @Test(expected = IndexOutOfBoundsException::class)
    fun addChildAtBeyondTheEndThrows() {
        // Index 1 lies past the end of an empty container, so it throws instead of appending.
        DisplayObjectContainer().addChildAt(DisplayObject(), 1)
    }

    @Test
    fun worldValuesCombineParentsAndFollowChanges() {
        val parent = DisplayObjectContainer().apply { x = 10f; rotation = (Math.PI / 2).toFloat(); alpha = 0.5f }
        val child = DisplayObject().apply { x = 2f; pivotY = 1f; alpha = 0.5f }
        parent.addChild(child)
        // Child origin (0, 0) is (2, -1) in the parent; a quarter turn maps that to (1, 2).
        val p = child.localToGlobal(Point3(0f, 0f))
        assertEquals(11f, p.x, 1e-5f)
        assertEquals(2f, p.y, 1e-5f)
        // World alpha multiplies down the chain: 0.5 * 0.5 = 0.25.
        assertEquals(0.25f, child.worldAlpha, 0f)
        // Moving the parent after the first query is reflected in the next query: 20 + 1 = 21.
        parent.x = 20f
        assertEquals(21f, child.localToGlobal(Point3(0f, 0f)).x, 1e-5f)
        // globalToLocal inverts the same chain, taking (21, 2) back to the child's origin.
        val back = child.globalToLocal(Point3(21f, 2f))
        assertEquals(0f, back.x, 1e-5f)
        assertEquals(0f, back.y, 1e-5f)

        parent.colorTransform = floatArrayOf(0.5f, 1f, 1f, 1f, 0f, 0f, 0f, 0f)
        child.color = 0xff0000
        // The child's requested colour transform draws on both its own colour and the parent's
        // transform. Entry 4 is asserted to hold the parent's 0.5.
        val ct = child.requestColorTransform()
        assertEquals(0.5f, ct[4], 1e-5f)
    }
}
