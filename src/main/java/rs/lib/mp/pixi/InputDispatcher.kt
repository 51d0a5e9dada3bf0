/*
 * Routes pointer events to display objects: each event is hit-tested against the display tree to
 * find the nearest interactive object, told to a shared Signal, then bubbled up through
 * interactive ancestors. An event of type 0 or 5 captures the hit object, and later events go to
 * it until a type 1 event releases it. With nothing captured, other events reach handlers only
 * when they land on the stage itself. The drag start point and drag flags are fields shared across
 * calls.
 */
package rs.lib.mp.pixi

import core.DeviceProfile
import rs.lib.mp.event.Signal
import kotlin.math.abs

open class InputDispatcher(private val stage: Stage) {
    private var eventDispatcher: Signal<Any?>
    /**
     * Position of the last down event; null before any down and after an up, which turns drag
     * checks off.
     */
    private var dragStart: Point3? = null
    /**
     * Receives every event from a type 0 or 5 event until the next type 1 event.
     */
    private var captured: DisplayObject? = null
    /**
     * Latched true once the pointer passes the minimum pan shift on that axis; cleared only by the
     * next down event.
     */
    private var draggingX = false
    private var draggingY = false

    init {
        eventDispatcher = Signal<Any?>()
    }

    /**
     * Depth-first search for the deepest visible, enabled object under (x, y). Children are tried
     * from the last index down, so the highest-index child that hits wins.
     */
    private fun hitTestChildren(target: DisplayObject, x: Float, y: Float, inheritedHit: Boolean):DisplayObject? {
        if (!(target.isVisible && target.isEnabled)) {
            return null
        }
        if (target is DisplayObjectContainer) {
            var allowChildren = true
            val clipRect = target.getClipRect()
            if (clipRect != null) {
                // A clipping container lets its children be tested only when the point passes its
                // own hit test.
                allowChildren = target.globalHitTest(x, y)
            }
            if (allowChildren) {
                val container = target
                val n = container.children.size
                for (i in n - 1 downTo 0) {
                    var childInheritedHit = inheritedHit
                    if (target.isInteractive){
                        // The stage is excluded, so merely being under the stage does not let
                        // non-interactive images be hit.
                        childInheritedHit = childInheritedHit || target !== stage
                    }
                    val `object` = hitTestChildren(container.getChildAt(i), x, y, childInheritedHit)
                    if (`object` != null) {
                        return `object`
                    }
                }
            }
        }
        if (!target.isInteractive) {
            // Non-interactive objects are skipped, except images under an interactive container
            // other than the stage, which go on to the hit test below.
            if (inheritedHit && target is Image) {

                // allow hit test child image if parent was interactive
            } else {
                return null
            }
        }
        if (target.wantHitTest()) {
            if (target.globalHitTest(x, y)){
                return target
            }
        }
        return null
    }

    /**
     * Climbs from the hit object to its first interactive ancestor and falls back to the stage, so
     * the result is never null.
     */
    private fun findInteractiveTarget(x: Float, y: Float):DisplayObject {
        var target = getObjectAt(x, y)

        while (target != null && !target.isInteractive) {
            target = target.parent
        }
        if (target == null) {
            target = stage
        }
        return target
    }

    fun getObjectAt(x: Float, y: Float): DisplayObject? {
        return hitTestChildren(stage as DisplayObject, x, y, false)
    }

    fun getEventDispatcher(): Signal<Any?> {
        return eventDispatcher
    }

    fun dispatchEvent(rsEvent: RsEvent, time: Long) {
        val type = rsEvent.getType()
        val targetGlobalX = rsEvent.getX()
        val targetGlobalY = rsEvent.getY()
        val hit = findInteractiveTarget(targetGlobalX, targetGlobalY)
        if (type != 0 && type != 5) {
            // A captured object that left the stage is replaced by the stage, which then takes the
            // rest of the events.
            if (captured != null && !captured!!.isOnStage){
                captured = stage
            }

            if (captured!= null) {
                rsEvent.target = captured
                dispatchToTarget(captured!!, rsEvent)
                // Only type 1 clears the capture; types 3 and 6 leave it in place.
                if (type == 1 || type == 3 || type == 6) {

                    if (type == 1) {
                        captured = null
                    }
                }
                return
            }
        }
        if (type == 0 || type == 5) {

            // hit is never null, so the capture always takes effect.
            captured = hit
            captured!!.setHit(true)
        }
        if (captured != null || hit === stage) {
            var target: DisplayObject
            target = if (captured != null) captured!! else hit
            dispatchToTarget(target, rsEvent)
        }
    }

    private fun dispatchToTarget(target: DisplayObject, rsEvent: RsEvent) {
        // If getMinPanShift() returned 10, a move to 12 px right of the start sets draggingX, and
        // a later return to 3 px leaves it true.
        if (rsEvent.isDown()) {
            dragStart = Point3(rsEvent.getX(), rsEvent.getY())
            rsEvent.setDragStart(dragStart!!)
            draggingX = false
            draggingY = false
        } else if (dragStart != null) {
            val dx: Float = rsEvent.getX() - dragStart!!.x
            val dy: Float = rsEvent.getY() - dragStart!!.y
            if (abs(dx) > DeviceProfile.getMinPanShift()) {
                draggingX = true
            }
            rsEvent.setDraggingX(draggingX)
            if (abs(dy) > DeviceProfile.getMinPanShift()) {
                draggingY = true
            }
            rsEvent.setDraggingY(draggingY)
        }

        rsEvent.target = target
        // The Signal sees every event before any motion handler runs.
        eventDispatcher.dispatch(rsEvent)
        var target: DisplayObject? = target
        do {
            if (target!!.isInteractive) {
                // propagate is reset before each handler, so the event climbs further only if that
                // handler sets it back to true and does not consume the event.
                rsEvent.propagate = false
                rsEvent.target =target
                target.setHit(target.globalHitTest(rsEvent.getX(), rsEvent.getY()))
                target.motion(rsEvent)
                if (!rsEvent.propagate || rsEvent.consumed) {
                    break
                }
            }
            target = target.parent
        } while (target != null)
        if (rsEvent.isUp()) {
            dragStart = null
        }
    }


}
