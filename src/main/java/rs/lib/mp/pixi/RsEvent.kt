/*
 * Wraps one pointer event's type code and stage position together with mutable delivery state.
 * That state is the target, the propagate and consumed flags that handlers set, and the drag start
 * and per-axis drag flags, which are stored through setters and read back by handlers. The type
 * predicates only compare the code against the companion constants.
 */
package rs.lib.mp.pixi

/**
 * A pointer event in stage coordinates. The type codes are Android's MotionEvent actions: 0 down,
 * 1 up, 2 move, 3 cancel, 5 a further pointer down, 6 a further pointer up.
 */
class RsEvent(private val type: Int, private val x: Float, private val y: Float) {
    var target: DisplayObject? = null

    /**
     * Cleared before each handler is called; a handler sets it to let the event go on to the
     * target's ancestors.
     */
    var propagate = false

    /**
     * Set by a handler that took the event, so it goes no further (to the target's ancestors).
     */
    var consumed = false

    private var dragStart: Point3? = null
    private var draggingX = false
    private var draggingY = false

    fun getType(): Int = type

    fun getX(): Float = x

    fun getY(): Float = y

    /**
     * Both the first pointer's down and a further pointer's down count, so a second finger
     * touching also gives true; isUp() likewise takes 1 and 6.
     */
    fun isDown(): Boolean = type == DOWN || type == POINTER_DOWN

    fun isUp(): Boolean = type == UP || type == POINTER_UP

    fun isMove(): Boolean = type == MOVE

    /**
     * Whether the pointer is down during this event (a down or a move of the gesture).
     */
    fun isPressed(): Boolean = type == DOWN || type == POINTER_DOWN || type == MOVE

    /**
     * The event type, as [getType].
     */
    fun getAction(): Int = type

    /**
     * Where the pointer went down, for the events of one gesture.
     */
    fun getDragStart(): Point3? = dragStart

    fun setDragStart(value: Point3) {
        dragStart = value
    }

    /**
     * Whether the pointer has moved far enough along x, since going down, for a drag.
     */
    fun isDraggingX(): Boolean = draggingX

    fun setDraggingX(value: Boolean) {
        draggingX = value
    }

    fun isDraggingY(): Boolean = draggingY

    fun setDraggingY(value: Boolean) {
        draggingY = value
    }

    override fun toString(): String = "RsEvent(type=$type, x=$x, y=$y)"

    companion object {
        const val DOWN = 0
        const val UP = 1
        const val MOVE = 2
        /**
         * CANCEL is neither down, up nor move, so isDown(), isUp(), isPressed() and isMove() all
         * return false for it.
         */
        const val CANCEL = 3
        const val POINTER_DOWN = 5
        const val POINTER_UP = 6
    }
}
