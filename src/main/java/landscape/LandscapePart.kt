/*
 * Keeps a tree of landscape parts and runs each part through bind, attach, update, detach and
 * dispose. bind copies the landscape down to every child. attach walks down to the children only
 * after the part has its container and views, so a child always finds its parent's container set.
 * While attached, a part hears the context's change signal and the landscape's play event through
 * listener fields. detach removes them and undoes attach children first, and dispose detaches and
 * then frees the whole subtree.
 */
package landscape

import context.ContextDelta
import context.LandscapeContext
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer

/**
 * One thing in a landscape (the ground, a sky body, the sea life...), a node of the landscape's
 * part tree. When attached, a named part takes the display object of its name from its parent
 * ([getChildByName], the landscape art), a nameless one gets a container of its own. It then
 * creates its views, is attached, and is updated with each change of the landscape context.
 */
open class LandscapePart(name: String? = null) {
    var name: String? = name

    var parent: LandscapePart? = null
        private set

    val children = ArrayList<LandscapePart>()

    /**
     * Set by attach and cleared by detach; getLandscape falls back to owner while it is null.
     */
    private var _landscape: Landscape? = null

    /**
     * The landscape the part belongs to, known from the landscape's initialize on.
     */
    private var owner: Landscape? = null

    /**
     * The art the part took by its name, or else the container made for it; null while detached.
     */
    var displayObject: DisplayObject? = null
        private set

    private var container: DisplayObjectContainer? = null
    /**
     * True when the part put its container under the parent's container itself, and so must take
     * it out and dispose it on detach. Art already placed in the tree, and the view's content
     * container, are left alone.
     */
    private var ownsContainer = false

    /**
     * NaN stands for not set; getDistance then asks the parent.
     */
    private var height = Float.NaN
    private var distance = Float.NaN

    var isAttached = false
        private set
    var isDisposed = false
        private set

    /**
     * Kept in fields so that detach removes the very listener instances that attach added.
     */
    private val contextListener = EventListener<ContextDelta> { delta -> update(delta) }

    private val playListener = EventListener<Any?> { if (isAttached) doPlay(isPlay()) }

    fun addPart(part: LandscapePart) {
        // A part hangs in one tree only: adding it again without removePart throws
        // IllegalStateException.
        check(part.parent == null) { "part already has a parent, name=${part.name}" }
        part.parent = this
        children.add(part)
        // A late child catches up with its new parent: it gets the landscape if the parent is
        // bound, and is attached at once if the parent is attached.
        owner?.let { part.bind(it) }
        val landscape = _landscape
        if (isAttached && landscape != null) part.attach(landscape)
    }

    fun removePart(part: LandscapePart) {
        // Parts that are not children are ignored. The removed part is detached but not disposed,
        // so it can be added elsewhere.
        if (!children.remove(part)) return
        if (part.isAttached) part.detach()
        part.parent = null
    }

    fun requireParent(): LandscapePart = checkNotNull(parent) { "parent missing, name=$name" }

    /**
     * Whether the landscape plays: its time runs and its life moves.
     */
    fun isPlay(): Boolean = getLandscape().isPlay

    /**
     * The landscape given to attach wins over the bound one; with neither, this throws
     * IllegalStateException.
     */
    fun getLandscape(): Landscape = checkNotNull(_landscape ?: owner) { "part not attached, name=$name" }

    fun bind(landscape: Landscape) {
        owner = landscape
        for (child in children) child.bind(landscape)
    }

    /**
     * The art of a child part, by its name; null when the art lacks it.
     */
    open fun getChildByName(name: String?): DisplayObject? = if (name == null) null else getContainer().getChildByNameOrNull(name)

    /**
     * Whether the part's art is there for its children to take.
     */
    open fun isArtReady(): Boolean = true

    fun getContext(): LandscapeContext = getLandscape().context

    fun getLandscapeView(): LandscapeView = getLandscape().view

    /**
     * The container the part draws in; its children's display objects are looked up in it.
     */
    fun getContainer(): DisplayObjectContainer = checkNotNull(container) { "part not attached, name=$name" }

    fun setHeight(value: Float) {
        height = value
    }

    fun getHeight(): Float = height

    /**
     * Distance in metres from the viewer; a part without its own distance takes its parent's.
     */
    fun getDistance(): Float {
        // Example: a part with no distance under a parent at 500 returns 500; if no part up to the
        // root has a distance, the result is NaN.
        if (!distance.isNaN()) return distance
        return parent?.getDistance() ?: Float.NaN
    }

    fun setDistance(value: Float) {
        distance = value
    }

    fun attach(landscape: Landscape) {
        check(!isAttached) { "part already attached, name=$name" }
        check(!isDisposed) { "part disposed, name=$name" }
        _landscape = landscape
        val parentPart = parent
        val name = name
        // Reading the parent's container throws while the parent is detached, so a child can
        // attach only under an attached parent.
        val parentContainer = parentPart?.getContainer()
        // Art is looked up only for a named part whose parent reports its art ready; otherwise art
        // is null and the part gets a new container.
        val art = if (name == null || parentPart == null || !parentPart.isArtReady()) null else parentPart.getChildByName(name)
        if (parentContainer == null) {
            // the top of the tree draws in the view's content container
            container = landscape.view.getContentContainer()
            ownsContainer = false
        } else if (art is DisplayObjectContainer) {
            // art built apart from the landscape's tree is the part's own
            ownsContainer = art.parent == null
            if (ownsContainer) parentContainer.addChild(art)
            container = art
        } else {
            // Any other art, or none, gets a container named after the part, so the part always
            // has somewhere to draw.
            val c = DisplayObjectContainer()
            c.name = name
            parentContainer.addChild(c)
            // art built apart from the landscape's tree goes in the part's container
            if (art != null && art.parent == null) c.addChild(art)
            container = c
            ownsContainer = true
        }
        // When art is found, it is the display object even if it is wrapped in a new container.
        displayObject = art ?: container
        // Set before createViews and doAttach, so that hooks and children, which read getContainer
        // and isAttached, see the part as attached.
        isAttached = true
        createViews()
        doAttach()
        // Iterates over a copy so that a hook adding or removing parts during attach does not
        // break the loop.
        for (child in children.toList()) {
            child.attach(landscape)
        }
        // Subscribes only after the whole subtree is attached; the one update with all set then
        // gives the part its first full state from the context.
        landscape.context.onChange.add(contextListener)
        landscape.playEvent.add(playListener)
        val delta = ContextDelta()
        delta.all = true
        onUpdate(delta)
    }

    fun detach() {
        if (!isAttached) return
        // Unsubscribes before tearing down, so no update or play call reaches a part whose views
        // are going away.
        getContext().onChange.remove(contextListener)
        getLandscape().playEvent.remove(playListener)
        // Children go first, in the reverse of attach's order, while this part's container still
        // exists.
        for (child in children.toList()) {
            child.detach()
        }
        doDetach()
        disposeViews()
        val c = container
        // Only a container the part added itself is removed and disposed.
        if (ownsContainer && c != null) {
            c.parent?.removeChild(c)
            c.dispose()
        }
        container = null
        ownsContainer = false
        displayObject = null
        isAttached = false
        // Cleared last, so the hooks above can still reach the landscape through getLandscape.
        _landscape = null
    }

    fun dispose() {
        if (isDisposed) return
        // Detaching first runs the detach hooks of the whole subtree before any doDispose.
        // Children are disposed before this part, and the list is then cleared.
        detach()
        for (child in children.toList()) {
            child.dispose()
        }
        children.clear()
        doDispose()
        isDisposed = true
    }

    private fun update(delta: ContextDelta) {
        if (!isAttached) return
        onUpdate(delta)
    }

    /**
     * Lights an object as ground at the given distance.
     */
    fun applyLight(obj: DisplayObject, distance: Float) {
        applyMaterialLight(obj, distance, "ground")
    }

    fun applyMaterialLight(obj: DisplayObject, distance: Float, materialName: String) {
        // Reuses the object's colour transform or makes one, fills it from the context for the
        // material at that distance, then sets it back and applies it.
        val ct = obj.colorTransform ?: color.ColorTransform.create()
        getContext().fillColorTransform(ct, distance, materialName)
        obj.colorTransform = ct
        obj.applyColorTransform()
    }

    protected open fun createViews() {}

    protected open fun disposeViews() {}

    protected open fun doAttach() {}

    protected open fun doDetach() {}

    protected open fun onUpdate(delta: ContextDelta) {}

    /**
     * Told while attached when the landscape starts or stops playing.
     */
    protected open fun doPlay(play: Boolean) {}

    protected open fun doDispose() {}

    override fun toString(): String = "${this::class.simpleName}(name=$name)"
}
