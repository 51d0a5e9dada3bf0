/*
 * Holds an ordered list of child display objects and keeps their parent link, stage root and
 * cached world state in step with it. Adding a child detaches it from its old parent, invalidates
 * its world alpha, clip rect, transform and visibility, refreshes enabled state and color, then
 * calls afterAdded; removal clears the links and calls afterRemoved. Most state changes cascade
 * down the tree from here.
 */
package rs.lib.mp.pixi

import color.ColorTransform
import app.util.Logger

open class DisplayObjectContainer : DisplayObject() {
    private var isReported = false

    init {
        isRenderable = false
    }

    val children = ArrayList<DisplayObject>()
    /**
     * Snapshot used only by frameUpdate, so children can change during a frame without disturbing
     * iteration.
     */
    val childrenTemp = ArrayList<DisplayObject>()

    open fun addChild(child: DisplayObject) {
        if (!isReported) {
            isReported = true
        }

        // Re-adding a child of this container removes and appends it, moving it to the end.
        val parent = child.parent
        parent?.removeChild(child)

        child.parent = this

        child.invalidateWorldAlpha()
        child.invalidateWorldClipRect()
        child.invalidateWorldTransform(true)
        child.invalidateWorldVisible()
        child.updateWorldEnabled()
        child.updateColorTransform()

        child.stageRoot = stage

        children.add(child)

        child.afterAdded()
    }

    open fun addChildAt(child: DisplayObject, index: Int) {
        threadController.checkThread()
        // Indices run from -1 to children.size; -1 and size both append.
        if (index < -1 || index > children.size) {
            throw IndexOutOfBoundsException()
        }

        val parent = child.parent
        // A move within this container only reorders: with [A, B, C], addChildAt(C, 0) removes C,
        // leaving [A, B], then inserts it at 0, giving [C, A, B], with no invalidation or hooks.
        if (parent === this) {
            children.remove(child)
            if (index == -1 || index == children.size) {
                children.add(child)
            } else {
                children.add(index, child)
            }
            return
        }
        parent?.removeChild(child)

        if (index == -1 || index == children.size) {
            children.add(child)
        } else {
            children.add(index, child)
        }

        child.parent = this

        child.invalidateWorldAlpha()
        child.invalidateWorldClipRect()
        child.invalidateWorldTransform(true)
        child.invalidateWorldVisible()
        child.updateWorldEnabled()
        child.updateColorTransform()

        child.stageRoot = stageRoot


        child.afterAdded()
    }

    override fun dispose() {
        if (isDisposed) {
            Logger.warning("DisplayObjectContainer() Attempt to dispose for the second time, name=${name}")
            return
        }
        doBeforeChildrenDispose()
        // Each child's dispose must take it out of children, otherwise this loop never ends.
        while (children.isNotEmpty()) {
            children.first().dispose()
        }
        super.dispose()
    }

    fun disposeChildren() {
        threadController.checkThread()
        // Always disposes index 0, relying on each dispose to shrink the list; break ends early
        // once it is empty.
        for (i in 0..<children.size) {
            if (children.isEmpty()) break
            val child = children[0]
            child.dispose()
        }
    }

    protected open fun doBeforeChildrenDispose() {
    }

    protected open fun doAfterChildrenAdded() {
    }

    override fun dragged() {
        var i = 0
        val l = children.size
        while (i < l) {
            val child = children[i]
            child.dragged()

            i++
        }
        super.dragged()
    }

    override fun frameUpdate() {
        super.frameUpdate()
        threadController.checkThread()

        // A child that removes itself or a sibling during its update cannot shift this loop.
        childrenTemp.clear()
        childrenTemp.addAll(children)

        childrenTemp.forEach { child ->
            child.frameUpdate()
        }
    }

    fun getChildAt(index: Int): DisplayObject {
        val child = children[index]
        return child
    }

    fun getChildByName(name: String): DisplayObject {
        val c = getChildByNameOrNull(name)
        checkNotNull(c) { "$name missing" }
        return c
    }

    fun getChildByNameOrNull(name: String, useDeepSearch: Boolean = false): DisplayObject? {
        // Depth-first: a child's own name is checked before its subtree, so the first match in
        // child order wins.
        for (c in children) {
            if (c.name == name) {
                return c
            }
            if (useDeepSearch && c is DisplayObjectContainer) {
                val i = c.getChildByNameOrNull(name, useDeepSearch = true)
                if (i != null) {
                    return i
                }
            }
        }
        return null
    }

    fun getChildIndexByName(name: String): Int {
        for (i in 0..<children.size) {
            val child = children[i]
            if (child.name == name) {
                return i
            }
        }
        return -1
    }

    override var compositeColorTransform: FloatArray?
        get() {
            // Recomputed lazily; the result may be this object's own colorTransform or the
            // parent's array, shared by reference.
            if (isColorTransformInvalid) {
                updateColorTransform()
            }
            return lastColorTransform
        }
        protected set(value) {
            super.compositeColorTransform = value
            lastColorTransform = value
        }


    override var stageRoot: Stage?
        get() {
            return super.stageRoot
        }
        set(value) {
            super.stageRoot = value
            // A child disposed while its stage root changes is expected to have left children, so
            // index and bound step back to avoid skipping: with [A, B, C] and A disposed, the list
            // becomes [B, C] and B is visited at index 0.
            var i = 0
            var l = children.size
            while (i < l) {
                val child = children[i]

                child.stageRoot = value
                if (child.isDisposed) {
                    i--
                    l--
                }
                i++
            }
            if (value != null) {
                doAfterChildrenAdded()
            }
        }

    override fun globalHitTest(x: Float, y: Float): Boolean {
        // When this object does its own hit test, children are ignored; otherwise any visible
        // child hit, in list order, counts.
        if (wantHitTest()) {
            return super.globalHitTest(x, y)
        }

        var i = 0
        val l = children.size
        while (i < l) {
            val child = getChildAt(i)
            if (child.isVisible && child.globalHitTest(x, y)) return true

            i++
        }

        return false
    }

    fun hasChild(name: String, useDeepSearch: Boolean = false): Boolean {
        return getChildByNameOrNull(name, useDeepSearch) != null
    }

    override fun invalidateColorTransform() {
        children.forEach { child ->
            child.invalidateColorTransform()
        }
        isColorTransformInvalid = true
    }

    override fun invalidateWorldAlpha() {
        // An already invalid node means its subtree was marked before, so the walk stops.
        if (isWorldAlphaInvalid) return
        super.invalidateWorldAlpha()

        children.forEach { child ->
            child.invalidateWorldAlpha()
        }
    }

    override fun invalidateWorldClipRect() {
        if (isWorldClipRectInvalid) return
        super.invalidateWorldClipRect()

        children.forEach { child ->
            child.invalidateWorldClipRect()
        }
    }

    override fun invalidateWorldTransform(force: Boolean) {
        // force skips the early stop and re-invalidates everything below.
        if (!force && isWorldTransformInvalid) return
        super.invalidateWorldTransform(force)

        children.forEach { child ->
            child.invalidateWorldTransform(force)
        }
    }

    override fun invalidateWorldVisible() {
        if (isWorldVisibleInvalid()) return
        super.invalidateWorldVisible()

        children.forEach { child ->
            child.invalidateWorldVisible()
        }
    }

    fun queryChildren(regex: Regex): List<DisplayObject> {
        val c = ArrayList<DisplayObject>()

        children.forEach { child ->
            val name = child.name
            // The whole name must fit: seg.* matches segment but not mysegment; unnamed children
            // are skipped.
            if (name != null && regex.matches(name)) {
                c.add(child)
            }
        }

        return c
    }


    open fun removeChild(child: DisplayObject) {
        threadController.checkThread()
        val index = children.indexOf(child)
        if (index == -1) {
            throw RuntimeException("child not found, child=${child}, this=${this}")
        }

        child.parent = null
        if (child.stageRoot != null) child.stageRoot = null

        children.removeAt(index)
        child.afterRemoved()
    }

    fun removeChildren() {
        threadController.checkThread()
        for (i in 0..<children.size) {
            val child = children[0]
            removeChild(child)
        }
    }

    private var lastColorTransform: FloatArray? = null

    override fun updateColorTransform() {
        val parentColorTransform = parent?.compositeColorTransform
        // Three cases: without a parent transform this object's own is used; without its own, the
        // parent's array is shared; with both, their product goes into a composite array allocated
        // once and reused.
        if (parentColorTransform == null) {
            lastColorTransform = colorTransform
        } else if (colorTransform == null) {
            lastColorTransform = parentColorTransform
        } else {
            if (super.compositeColorTransform == null) {
                this.compositeColorTransform = ColorTransform.create()
            }
            ColorTransform.multiply(colorTransform, parentColorTransform, compositeColorTransform)
            lastColorTransform = this.compositeColorTransform
        }
        // Cleared before notifying children, so a child reading this container's
        // compositeColorTransform gets lastColorTransform instead of triggering another update.
        isColorTransformInvalid = false

        var i = 0
        val l = children.size
        while (i < l) {
            val child = children[i]
            child.applyColorTransform()

            i++
        }
    }

    override fun updateWorldEnabled() {
        super.updateWorldEnabled()
        children.forEach { child ->
            child.updateWorldEnabled()
        }
    }
}
