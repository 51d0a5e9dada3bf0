/*
 * Like Container, it keeps the explicit size apart from the actual size. It tracks two stale
 * flags, layout and look, and both lead to the same updateLayout call, so a focus change re-runs
 * the whole layout. On reaching a stage with a style or a name, the stage's UiManager dresses it
 * through applySkin. Layout is then requested so the skin's settings take effect on the next
 * frame.
 */
package p7

import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.RsEvent

/**
 * A control on the stage: a container with a size that lays itself out when asked, and that the
 * stage's theme dresses by its style name once it is on the stage (see [SkinBuilder]).
 *
 * Setting width or height makes that size explicit; applySize() sets the size that the layout
 * arrived at. requestLayout() and requestRedraw() mark the layout or the look stale; validate(),
 * run on each frame and by owners that measure, then calls updateLayout() once.
 */
open class Control : DisplayObjectContainer() {
    /**
     * Name of the style the theme applies to this control; when null, the control's name is taken
     * as its style.
     */
    open var styleName: String? = null

    var isSkinApplied = false
        private set

    var explicitWidth = Float.NaN
        private set
    var explicitHeight = Float.NaN
        private set
    private var actualWidth = 0f
    private var actualHeight = 0f

    open var width: Float
        get() = actualWidth
        set(value) {
            // Unlike Container there is no equality check: every assignment stores the explicit
            // value, though applySize still ignores an unchanged size.
            explicitWidth = value
            applySize(value, actualHeight, true)
        }

    open var height: Float
        get() = actualHeight
        set(value) {
            explicitHeight = value
            applySize(actualWidth, value, true)
        }

    /**
     * Floors that a subclass's layout may use while no explicit size is set, as SkinnedButton
     * does.
     */
    var minWidth = 0f
    var minHeight = 0f

    var layoutDirty = true
        private set
    var effectsDirty = true
        private set

    /**
     * Whether the control has the input focus (the theme shows its focus skin then).
     */
    var isFocused = false
        set(value) {
            if (field == value) return
            field = value
            requestRedraw()
        }

    fun setSize(width: Float, height: Float) {
        this.width = width
        this.height = height
    }

    /**
     * Sets the actual size; with relayout the layout is requested again.
     */
    fun applySize(width: Float, height: Float, relayout: Boolean) {
        if (actualWidth == width && actualHeight == height) return
        actualWidth = width
        actualHeight = height
        if (relayout) requestLayout()
    }

    fun requestLayout() {
        layoutDirty = true
    }

    fun requestRedraw() {
        effectsDirty = true
    }

    fun isWorldEnabled(): Boolean = isEnabled

    /**
     * Brings layout and look up to date now.
     */
    fun validate() {
        // Both flags are cleared after updateLayout returns, so requests made during the pass do
        // not cause another pass.
        if (!layoutDirty && !effectsDirty) return
        updateLayout()
        layoutDirty = false
        effectsDirty = false
    }

    /**
     * Places the children; by default runs [layout].
     */
    protected open fun updateLayout() {
        layout()
    }

    open fun layout() {
    }

    override fun frameUpdate() {
        // Runs on every frame before the base frame work; with nothing stale it returns at once.
        validate()
        super.frameUpdate()
    }

    override fun motion(e: RsEvent) {
        // The subclass hook sees each motion event before the base class handles it.
        doMotion(e)
        super.motion(e)
    }

    protected open fun doMotion(e: RsEvent) {
    }

    override fun doStageAdded() {
        super.doStageAdded()
        // isSkinApplied keeps a control that leaves and rejoins the stage from being dressed
        // twice. A control with neither a style nor a name stays undressed here and can be dressed
        // on a later arrival.
        if (!isSkinApplied && (styleName ?: name) != null) {
            isSkinApplied = true
            requireStage().getUiManager().applySkin(this)
        }
        // Requested on every arrival, so the first validate after joining lays the control out
        // with its skin.
        requestLayout()
    }
}
