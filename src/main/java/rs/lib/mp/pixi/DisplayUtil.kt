/*
 * Helper functions for a display tree: measuring the largest bitmap size in a subtree, cloning,
 * path lookup, color transforms, attaching and detaching children, and a text dump for debugging.
 * Most of them walk the tree recursively through DisplayObjectContainer children; measuring and
 * coloring skip invisible children, while cloning and describing visit all of them. The bitmap
 * size getters and setters act only on Bitmap objects and otherwise return 0 or do nothing.
 */
package rs.lib.mp.pixi

import c8.AppInfo
import l7.SizedDisplayObject
import p7.LayoutObject
import app.util.Logger
import rs.lib.mp.gl.actor.Actor

/**  UI helpers */
object DisplayUtil {

    /**
     * Accumulates maximal bitmap size over dob and its visible descendants
     */
    private fun accumulateBounds(dob: DisplayObject, r: Point3) {
        // Takes the largest width and height of any single bitmap, not a union of positioned
        // bounds; the root counts even when invisible, because only children are checked for
        // visibility.
        r.x = r.x.coerceAtLeast(getBitmapWidth(dob))
        r.y = r.y.coerceAtLeast(getBitmapHeight(dob))
        if (dob !is DisplayObjectContainer) return

        val children = dob.children
        for (i in 0..children.size - 1) {
            val dob2 = children[i]
            if (!dob2.visible) continue
            accumulateBounds(dob2, r)
        }
    }

    /**
     * Each node adds one line, plus a second line when its scale is not 1, and children are
     * indented by two more spaces; rotation is multiplied by 180/π, so a value near 1.5708 prints
     * about 90.
     */
    private fun buildDescription(dob: DisplayObject, linePrefix: String, depth: Float): String {
        var result = linePrefix

        if (!dob.visible) result += "[INVISIBLE]"
        var name = dob.name
        var isClip = dob is MovieClip
        if (isClip) result += "[MovieClip] "
        if (name == null) name = dob::class.simpleName
        try {
            result += "" + name + ", x=" + dob.x + ", y=" + dob.y
        } catch (e: RuntimeException) {
            val x = dob.x
            val y = dob.y
            Logger.error(e.toString() + " o.x=" + x + ", o.y=" + y + ", name=" + name)
        }

        if (dob is Image) result += ", width=" + dob.width + ", height=" + dob.height
        else if (dob is Bitmap) result += ", width=" + dob.width + ", height=" + dob.height

        val x = dob.pivotX
        val y = dob.pivotY
        if (x != 0f || y != 0f) result += ", pivotX=" + dob.pivotX + ", pivotY=" + dob.pivotY
        if (!dob.rotation.isNaN() && dob.rotation != 0f) result += ", angle=" + dob.rotation / Math.PI * 180f
        if (dob is Actor) result += ", actor.z=" + dob.worldZ
        if (!dob.pseudoZ.isNaN()) result += ", pseudoZ=" + dob.pseudoZ
        if (dob is SizedDisplayObject) result += ", size: " + dob.width + ", " + dob.height
        if (isClip) result += ", currentFrame=" + (dob as MovieClip).currentFrame + ", numFrames=" + dob.numFrames
        if (dob.alpha != 1f) result += ", alpha=" + dob.alpha

        val scaleX = dob.scaleX
        val scaleY = dob.scaleY
        if (scaleX != 1f || scaleY != 1f) result += "\n" + linePrefix + "scaleX=" + scaleX + ", scaleY=" + scaleY
        result += "\n"
        if (dob is DisplayObjectContainer) {
            val children = dob.children
            for (child in children) {
                result += buildDescription(child, linePrefix + "  ", depth + 1)
            }
        }
        return result
    }

    @JvmStatic
    fun applyColorTransform(dob: DisplayObject?, value: FloatArray?) {
        // A null value leaves the tree untouched; an Image receives the array itself, containers
        // pass it on to their visible children, and other objects are ignored.
        if (value == null) return
        if (dob is Image) {
            dob.colorTransform = value
            return
        }
        if (dob !is DisplayObjectContainer) return

        val children = dob.children
        for (i in 0..children.size - 1) {
            val dob2 = dob.getChildAt(i)
            if (!dob2.visible) continue
            applyColorTransform(dob2, value)
        }
    }

    @JvmStatic
    fun measureBounds(dob: DisplayObject, outPoint: Point3) {
        outPoint.x = 0f
        outPoint.y = 0f

        accumulateBounds(dob, outPoint)
    }

    @JvmStatic
    fun nestChild(parent: DisplayObjectContainer?, child: DisplayObject?, nested: Boolean, level: Int = -1) {
        if (child == null) return
        if (parent == null) {
            Logger.error("UiUtil.nest(), parent is null")
            return
        }
        // Returns when the child's attached state already matches nested, judged by having any
        // parent at all, so a child held by another container is not moved when nested is true.
        if (nested == (child.parent != null)) return
        if (nested) {
            // Level -1 appends the child on top; any other value is passed to addChildAt as the
            // index.
            if (level == -1) parent.addChild(child)
            else {
                parent.addChildAt(child, level)
            }
        } else {
            parent.removeChild(child)
        }
    }

    /**
     * Only name, position, pivot and, for Image, size are copied; MovieClip is tested before
     * Image, and any other type that is not a container throws IllegalStateException.
     */
    fun cloneDisplayObject(dob: DisplayObject): DisplayObject {
        if (dob is MovieClip) {
            val result = MovieClip(dob.frames)
            result.name = dob.name
            result.x = dob.x
            result.y = dob.y
            result.pivotX = dob.pivotX
            result.pivotY = dob.pivotY
            return result
        }

        if (dob is Image) {
            val result = Image(dob.texture)
            result.name = dob.name
            result.x = dob.x
            result.y = dob.y
            result.setSize(dob.width, dob.height)
            result.pivotX = dob.pivotX
            result.pivotY = dob.pivotY
            return result
        }

        if (dob !is DisplayObjectContainer) throw IllegalStateException("DisplayUtil.clone() unexpected dob type")

        val result = DisplayObjectContainer()
        result.name = dob.name
        result.x = dob.x
        result.y = dob.y
        result.pivotX = dob.pivotX
        result.pivotY = dob.pivotY

        val children = dob.children
        for (child in children) {
            result.addChild(checkNotNull(cloneDisplayObject(child)))
        }

        return result
    }

    fun computeBoundsRect(dob: DisplayObject): Rectangle2 {
        val r = Point3()
        measureBounds(dob, r)
        // The box is at least 30 times the app scale on each side and centered on the midpoint of
        // the measured size; with scale 1 and a measured 10 by 100, it is x -10, y 0, width 30,
        // height 100.
        val width = r.x.coerceAtLeast(AppInfo.getScale() * 30)
        val height = r.y.coerceAtLeast(AppInfo.getScale() * 30)
        val result = Rectangle2(r.x / 2 - width / 2, r.y / 2 - height / 2, width, height)
        return result
    }

    /**
     * Resolves a slash-separated path one child name per level: "a/b/c" looks up a, then resolves
     * "b/c" inside it; a non-container or a missing name at any step gives null.
     */
    fun findByPath (dob: DisplayObject?, path: String): DisplayObject? {
        if (dob !is DisplayObjectContainer) return null
        var i = path.indexOf("/")
        var part = path
        var rest: String? = null
        if (i != -1) {
            part = path.substring(0, i)
            rest = path.substring(i + 1)
        }

        val result = dob.getChildByNameOrNull(part)
        if (rest == null) return result

        return findByPath(result, rest)
    }

    fun requireBitmapByPath (parent: DisplayObject, path: String): Image {
        return checkNotNull(findBitmapByPath(parent, path))
    }

    fun findBitmapByPath (parent: DisplayObject, path: String): Image? {
        val dob = findByPath(parent, path);
        if (dob is Image) return dob
        return null
    }

    fun describe(o: DisplayObject): String {
        return buildDescription(o, "", 1f)
    }

    /**
     * Non-bitmap objects report 0, which lets accumulateBounds treat containers as adding no size
     * of their own.
     */
    fun getBitmapHeight(dob: DisplayObject): Float {
        return if (dob is Bitmap) dob.height else 0f
    }

    fun getLayoutHeight(dob: DisplayObject): Float {
        return if (dob is LayoutObject) dob.getLayoutHeight() else 0f
    }

    fun getBitmapWidth(dob: DisplayObject): Float {
        return if (dob is Bitmap) dob.width else 0f
    }

    fun invalidate(dob: DisplayObject) {
        if (dob is LayoutObject) dob.invalidate()
    }

    /**
     * Walks up the parent chain from dob2, so the result is true when container is dob2 itself or
     * any ancestor of it, and false for null.
     */
    fun contains(container: DisplayObject, dob2: DisplayObject?): Boolean {
        var o2 = dob2
        while (o2 != null) {
            if (o2 === container) return true
            o2 = o2.parent
        }
        return false
    }

    fun setBitmapHeight(dob: DisplayObject, value: Float) {
        if (dob is Bitmap) dob.height = value
    }

    /**
     * Position is set for any object, while width and height apply only when it is a Bitmap.
     */
    fun placeAt(dob: DisplayObject, x: Int, y: Int, width: Int, height: Int) {
        dob.x = x.toFloat()
        dob.y = y.toFloat()
        setBitmapSize(dob, width.toFloat(), height.toFloat())
    }

    fun setBitmapSize(dob: DisplayObject?, width: Float, height: Float) {
        if (dob == null) return
        if (dob is Bitmap) {
            dob.setSize(width, height)
        }
    }

    fun setBitmapWidth(dob: DisplayObject, value: Float) {
        if (dob is Bitmap) dob.width = value
    }
}
