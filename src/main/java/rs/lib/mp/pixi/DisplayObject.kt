/*
 * Each setter that changes a value only marks the matching world value invalid. The getters
 * recompute it on the next read by pulling the parent's world value through the parent's own
 * getter, so a read climbs the ancestor chain only as far as caches are invalid. isEnabled is the
 * exception: it is recomputed at once when enabled changes. Color transforms follow the same
 * mark-and-update scheme through compositeColorTransform, and requestColorTransform folds the
 * object's tint in for drawing. Stage membership changes through the stageRoot setter, and dispose
 * tears the object down once.
 */
package rs.lib.mp.pixi

import app.util.Logger
import color.ColorTransform
import rs.lib.mp.thread.ThreadController
import rs.lib.mp.thread.Threads
import kotlin.math.cos
import kotlin.math.sin

/**
 * A node of the scene graph: position, scale, rotation about the pivot, alpha, visibility and a
 * color transform, each combined with the parent's into a world value that is kept until a
 * change invalidates it.
 *
 * The world transform is a 2D affine matrix of six floats, row by row: [a, b, tx, c, d, ty], so a
 * local point (x, y) lands at (a*x + b*y + tx, c*x + d*y + ty) on the stage. The local matrix
 * moves the pivot to (x, y), after scaling and then rotating (radians) about it.
 */
open class DisplayObject {
    var name: String? = null

    /**
     * Whatever the owner attaches, e.g. the source node an object was built from.
     */
    var data: Any? = null

    var parent: DisplayObjectContainer? = null
        internal set

    /**
     * Whether the renderer draws this object itself; containers only hold children.
     */
    var isRenderable = true

    var isDisposed = false
        private set

    /**
     * Open, so a subclass can name another controller.
     */
    open val threadController: ThreadController
        get() = Threads.mainThread()

    var x = 0f
        set(value) {
            // Equal values return early, so no cache is invalidated needlessly.
            if (field == value) return
            field = value
            invalidateWorldTransform(false)
        }
    var y = 0f
        set(value) {
            if (field == value) return
            field = value
            invalidateWorldTransform(false)
        }
    var scaleX = 1f
        set(value) {
            if (field == value) return
            field = value
            invalidateWorldTransform(false)
        }
    var scaleY = 1f
        set(value) {
            if (field == value) return
            field = value
            invalidateWorldTransform(false)
        }

    /**
     * scaleX; setting it scales both axes.
     */
    var scale: Float
        get() = scaleX
        set(value) {
            // Each goes through its own setter and invalidates only on a change.
            scaleX = value
            scaleY = value
        }

    /**
     * In radians.
     */
    var rotation = 0f
        set(value) {
            if (field == value) return
            field = value
            invalidateWorldTransform(false)
        }
    var pivotX = 0f
        set(value) {
            if (field == value) return
            field = value
            invalidateWorldTransform(false)
        }
    var pivotY = 0f
        set(value) {
            if (field == value) return
            field = value
            invalidateWorldTransform(false)
        }

    /**
     * Depth used for ordering by callers that sort; NaN when unset.
     */
    var pseudoZ = Float.NaN

    var alpha = 1f
        set(value) {
            if (field == value) return
            field = value
            // Only this object's flag is set here; the worldAlpha getter recomputes the value on
            // the next read.
            invalidateWorldAlpha()
        }

    var visible = true
        set(value) {
            if (field == value) return
            field = value
            invalidateWorldVisible()
        }

    var enabled = true
        set(value) {
            if (field == value) return
            field = value
            // Unlike the other flags, the enabled state is recomputed at once rather than marked
            // invalid.
            updateWorldEnabled()
        }

    /**
     * Tint of the object as 0xRRGGBB; see requestColorTransform.
     */
    open var color: Int = 0xffffff

    /**
     * Whether the object takes part in input: hits are reported for it and it gets motion().
     */
    var isInteractive = false

    /**
     * Whether the pointer that is down on this object is inside it.
     */
    var isHit = false
        private set

    /**
     * Area in local coordinates that counts as a hit; with none, only subclasses that know their
     * size take hits.
     */
    var hitRect: Rectangle2? = null

    /**
     * Clip rectangle in local coordinates; children outside it are not hit.
     */
    private var clipRect: Rectangle2? = null

    /**
     * Listeners get every event that reaches this object while it is interactive.
     */
    val onMotion = rs.lib.mp.event.Signal<RsEvent>()

    /**
     * Dispatched from the stageRoot setter; the getters below expose them for subscribing.
     */
    private val onAddedToStage = rs.lib.mp.event.Signal<Any?>()
    private val onRemovedFromStage = rs.lib.mp.event.Signal<Any?>()

    fun getOnAddedToStage(): rs.lib.mp.event.Signal<Any?> = onAddedToStage

    fun getOnRemovedFromStage(): rs.lib.mp.event.Signal<Any?> = onRemovedFromStage

    // World state, recomputed on the next read once invalid.

    var isWorldTransformInvalid = true
        private set
    private val worldTransformValue = FloatArray(6)

    var isWorldAlphaInvalid = true
        private set
    private var worldAlphaValue = 1f

    var isWorldClipRectInvalid = true
        private set
    private var worldClipRectValue: Rectangle2? = null

    private var worldVisibleInvalid = true
    private var worldVisibleValue = true

    /**
     * enabled, and so are all ancestors.
     */
    var isEnabled = true
        private set

    /**
     * Own color transform: eight floats, multipliers for red, green, blue, alpha, then offsets for
     * them. Null is the identity.
     */
    var colorTransform: FloatArray? = null
        set(value) {
            field = value
            invalidateColorTransform()
        }

    /**
     * Set by every change to colorTransform; requestColorTransform rebuilds the composite while it
     * is true.
     */
    var isColorTransformInvalid = true

    /**
     * Own color transform combined with the ancestors'; null when none of them has one.
     */
    open var compositeColorTransform: FloatArray? = null
        protected set

    private val requestedColorTransform = FloatArray(8)
    /**
     * Created on first need and reused for every later combination of own and inherited
     * transforms.
     */
    private var combinedColorTransform: FloatArray? = null

    open var stageRoot: Stage? = null
        set(value) {
            // Reassigning the same stage fires no hooks.
            if (field === value) return
            // The removed hooks run while the field still holds the old stage, and the added hooks
            // run after it holds the new one; moving between stages fires both, removal first.
            if (field != null) {
                doStageRemoved()
                onRemovedFromStage.dispatch(null)
            }
            field = value
            if (value != null) {
                doStageAdded()
                onAddedToStage.dispatch(null)
            }
        }

    /**
     * The stage this object is on; a stage is on itself.
     */
    open val stage: Stage?
        get() = stageRoot

    val isOnStage: Boolean
        get() = stage != null

    fun requireStage(): Stage = checkNotNull(stage) { "stage missing, name=$name" }

    fun requireParent(): DisplayObjectContainer = checkNotNull(parent) { "parent missing, name=$name" }

    val worldTransform: FloatArray
        get() {
            if (isWorldTransformInvalid) updateWorldTransform()
            return worldTransformValue
        }

    val worldAlpha: Float
        get() {
            if (isWorldAlphaInvalid) {
                // Example: alpha 0.5 under a parent whose world alpha is 0.4 gives 0.2.
                worldAlphaValue = alpha * (parent?.worldAlpha ?: 1f)
                isWorldAlphaInvalid = false
            }
            return worldAlphaValue
        }

    /**
     * visible, and so are all ancestors. Setting it sets visible.
     */
    @set:JvmName("setIsVisible")
    var isVisible: Boolean
        get() {
            if (worldVisibleInvalid) {
                // Same lazy pattern as worldAlpha: one hidden ancestor hides the object.
                worldVisibleValue = visible && (parent?.isVisible ?: true)
                worldVisibleInvalid = false
            }
            return worldVisibleValue
        }
        set(value) {
            // A Kotlin property named isVisible gets the JVM setter name setVisible, which visible
            // already uses; the JvmName above renames this one to setIsVisible.
            visible = value
        }

    /**
     * Whether frameUpdate() runs doFrameUpdate() for this object.
     */
    var isFrameUpdateEnabled = false

    fun isWorldVisibleInvalid(): Boolean = worldVisibleInvalid

    fun getClipRect(): Rectangle2? = clipRect

    fun setClipRect(value: Rectangle2?) {
        clipRect = value
        invalidateWorldClipRect()
    }

    /**
     * The clip rectangle as the stage sees it, the bounding box of its transformed corners,
     * narrowed by the ancestors' clips; null when neither this object nor an ancestor clips.
     */
    val worldClipRect: Rectangle2?
        get() {
            if (isWorldClipRectInvalid) {
                // The local clip is mapped through this object's world transform before it is
                // combined with the parent's clip, which is already in stage coordinates.
                val own = clipRect?.let { transformRect(it) }
                val inherited = parent?.worldClipRect
                worldClipRectValue = when {
                    own == null -> inherited
                    inherited == null -> own
                    else -> own.intersection(inherited)
                }
                isWorldClipRectInvalid = false
            }
            return worldClipRectValue
        }

    open fun invalidateWorldTransform(force: Boolean) {
        isWorldTransformInvalid = true
        // The world clip depends on the transform, so it is marked too.
        invalidateWorldClipRect()
    }

    open fun invalidateWorldAlpha() {
        isWorldAlphaInvalid = true
    }

    open fun invalidateWorldClipRect() {
        isWorldClipRectInvalid = true
    }

    open fun invalidateWorldVisible() {
        worldVisibleInvalid = true
    }

    open fun invalidateColorTransform() {
        isColorTransformInvalid = true
    }

    open fun updateWorldEnabled() {
        // Example: enabled true under a disabled parent gives false.
        isEnabled = enabled && (parent?.isEnabled ?: true)
    }

    open fun updateColorTransform() {
        val own = colorTransform
        val inherited = parent?.compositeColorTransform
        // With only one side present, that side's array is used as is, not copied, so the
        // composite may be the very colorTransform array or the parent's.
        compositeColorTransform = when {
            inherited == null -> own
            own == null -> inherited
            else -> ColorTransform.multiply(own, inherited, combinedColorTransform ?: ColorTransform.create().also { combinedColorTransform = it })
        }
        isColorTransformInvalid = false
    }

    /**
     * Takes the parent's new composite transform over.
     */
    fun applyColorTransform() {
        invalidateColorTransform()
        updateColorTransform()
    }

    /**
     * The transform to draw with: multipliers of the composite transform at 0-3, at 4-6 the
     * object's color passed through it (0..1), at 7 the alpha offset. The array is reused.
     */
    fun requestColorTransform(): FloatArray {
        // Example: color 0xff8000 with no composite transform gives multipliers 1, 1, 1, 1, tint
        // 1, 0.502, 0 and alpha offset 0; a red multiplier of 0.5 with a red offset of 0.25 would
        // turn the red tint into 0.75.
        if (isColorTransformInvalid) updateColorTransform()
        val ct = compositeColorTransform
        val out = requestedColorTransform
        val channels = floatArrayOf(
            (color shr 16 and 0xff) / 255f,
            (color shr 8 and 0xff) / 255f,
            (color and 0xff) / 255f
        )
        for (i in 0..3) out[i] = ct?.get(i) ?: 1f
        // The tint is the color channel run through the composite's multiplier and offset, clamped
        // to 0..1 so that offsets cannot push it past full.
        for (i in 0..2) out[4 + i] = (channels[i] * out[i] + (ct?.get(4 + i) ?: 0f)).coerceIn(0f, 1f)
        out[7] = ct?.get(7) ?: 0f
        return out
    }

    private fun updateWorldTransform() {
        // The local matrix is rotation times scale, with its translation chosen so the pivot lands
        // at (x, y). Example: x 10, pivotX 5, scale 2, rotation 0 gives a 2, d 2 and tx 10 - 2*5 =
        // 0, so local (5, 0) maps to (10, 0).
        val c = cos(rotation)
        val s = sin(rotation)
        val a = c * scaleX
        val b = -s * scaleY
        val cc = s * scaleX
        val d = c * scaleY
        val tx = x - (a * pivotX + b * pivotY)
        val ty = y - (cc * pivotX + d * pivotY)
        val m = worldTransformValue
        // Reading the parent's worldTransform may first recompute the parent's own.
        val p = parent?.worldTransform
        if (p == null) {
            m[0] = a; m[1] = b; m[2] = tx
            m[3] = cc; m[4] = d; m[5] = ty
        } else {
            // Parent times local: the linear parts multiply, and the local translation is mapped
            // by the parent before the parent's translation is added.
            m[0] = p[0] * a + p[1] * cc
            m[1] = p[0] * b + p[1] * d
            m[2] = p[0] * tx + p[1] * ty + p[2]
            m[3] = p[3] * a + p[4] * cc
            m[4] = p[3] * b + p[4] * d
            m[5] = p[3] * tx + p[4] * ty + p[5]
        }
        isWorldTransformInvalid = false
    }

    /**
     * Maps a local point to stage coordinates, into out.
     */
    fun localToGlobal(local: Point3, out: Point3 = Point3()): Point3 {
        val m = worldTransform
        val lx = local.x
        val ly = local.y
        out.x = m[0] * lx + m[1] * ly + m[2]
        out.y = m[3] * lx + m[4] * ly + m[5]
        return out
    }

    /**
     * Maps a stage point to local coordinates, into out; a transform that scales to zero maps
     * every point to NaN.
     */
    fun globalToLocal(global: Point3, out: Point3 = Point3()): Point3 {
        val m = worldTransform
        // Inverts the matrix: the translation is subtracted, then the 2x2 part is inverted by its
        // determinant. Example: scale 2 with no translation maps stage (10, 4) to local (5, 2).
        val det = m[0] * m[4] - m[1] * m[3]
        if (det == 0f) {
            out.x = Float.NaN
            out.y = Float.NaN
            return out
        }
        val gx = global.x - m[2]
        val gy = global.y - m[5]
        out.x = (m[4] * gx - m[1] * gy) / det
        out.y = (-m[3] * gx + m[0] * gy) / det
        return out
    }

    /**
     * A length in local units as the stage sees it, by the world scale along x.
     */
    fun distanceLocalToGlobal(distance: Float): Float {
        val m = worldTransform
        // This is the length of the image of the local x unit vector: with scaleX 2 it gives twice
        // the distance at any rotation, while scaleY plays no part.
        return distance * kotlin.math.sqrt(m[0] * m[0] + m[3] * m[3])
    }

    private fun transformRect(r: Rectangle2): Rectangle2 {
        val p = Point3()
        var minX = Float.POSITIVE_INFINITY
        var minY = Float.POSITIVE_INFINITY
        var maxX = Float.NEGATIVE_INFINITY
        var maxY = Float.NEGATIVE_INFINITY
        // Corners 0 to 3 are top left, top right, bottom left and bottom right. After a rotation,
        // the box of the mapped corners is larger than the rectangle: a 10 by 10 square turned 45
        // degrees spans about 14.1 on each axis.
        for (corner in 0..3) {
            val cx = if (corner % 2 == 0) r.x else r.x + r.width
            val cy = if (corner < 2) r.y else r.y + r.height
            localToGlobal(Point3(cx, cy), p)
            minX = minOf(minX, p.x)
            minY = minOf(minY, p.y)
            maxX = maxOf(maxX, p.x)
            maxY = maxOf(maxY, p.y)
        }
        return Rectangle2(minX, minY, maxX - minX, maxY - minY)
    }

    /**
     * Whether the object answers hit tests itself; containers without one ask their children.
     */
    open fun wantHitTest(): Boolean = getHitArea() != null

    /**
     * The local area that is hit: hitRect, or what a subclass knows of its size.
     */
    protected open fun getHitArea(): Rectangle2? = hitRect

    /**
     * Whether the stage point falls inside the hit area, and inside the clip of this object and
     * its ancestors.
     */
    open fun globalHitTest(x: Float, y: Float): Boolean {
        val area = getHitArea() ?: return false
        // The clip is tested in stage coordinates before the point is mapped into local ones for
        // the hit area.
        val clip = worldClipRect
        if (clip != null && !clip.contains(x, y)) return false
        val local = globalToLocal(Point3(x, y))
        return area.contains(local.x, local.y)
    }

    fun setHit(value: Boolean) {
        isHit = value
    }

    /**
     * An input event for this object; see InputDispatcher. A handler sets propagate to let it go
     * on to the ancestors.
     */
    open fun motion(e: RsEvent) {
        onMotion.dispatch(e)
    }

    /**
     * Called on each frame while on the stage; runs doFrameUpdate() when isFrameUpdateEnabled.
     */
    open fun frameUpdate() {
        if (isFrameUpdateEnabled) doFrameUpdate()
    }

    /**
     * The object's own work on each frame, see isFrameUpdateEnabled.
     */
    protected open fun doFrameUpdate() {
    }

    /**
     * Called when a drag that moves this object goes on.
     */
    open fun dragged() {
    }

    open fun afterAdded() {
    }

    open fun afterRemoved() {
    }

    protected open fun doStageAdded() {
    }

    protected open fun doStageRemoved() {
    }

    protected open fun doDispose() {
    }

    /**
     * Releases the object and takes it out of its parent. A second call is only logged.
     */
    open fun dispose() {
        // isDisposed is set before the hooks run, so a second dispose from within doDispose or
        // removeChild only logs.
        if (isDisposed) {
            Logger.warning("DisplayObject.dispose() called twice, name=$name")
            return
        }
        isDisposed = true
        // Subclass cleanup runs while the object is still in its parent; removal from the parent
        // follows, and motion listeners are released last.
        doDispose()
        parent?.removeChild(this)
        onMotion.dispose()
    }

    override fun toString(): String = "${this::class.simpleName}(name=$name)"
}
