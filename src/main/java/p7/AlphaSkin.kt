/*
 * Keeps a highlight flag and re-applies the stage theme whenever the flag flips or the skin
 * reaches a stage. Subclasses that override applyTheme and call super last get their own colour
 * and alpha first, with the highlight laid over them. Off the stage the flag still changes, but
 * the look only catches up in doStageAdded.
 */
package p7

import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.TextureRegion

/**
 * A skin that can be highlighted: while highlighted it shows at full alpha in the theme's
 * highlight colour, to draw the eye (the location button on a first start, for one).
 */
open class AlphaSkin : DisplayObjectContainer() {
    var isHighlighted = false
        private set

    fun showHighlight() {
        isHighlighted = true
        stage?.let { applyTheme(it.getUiManager()) }
    }

    fun hideHighlight() {
        isHighlighted = false
        stage?.let { applyTheme(it.getUiManager()) }
    }

    private var upTexture: TextureRegion? = null
    private var downTexture: TextureRegion? = null

    /**
     * The colour the skin is filled with.
     */
    fun setFillColor(value: Int) {
        color = value
    }

    /**
     * The textures shown while the control is up and while it is pressed; null fills the skin
     * with its colour.
     */
    fun setUpTexture(value: TextureRegion?) {
        upTexture = value
    }

    fun setDownTexture(value: TextureRegion?) {
        downTexture = value
    }

    /**
     * A pressed control falls back to the up texture when no down texture is set; with neither
     * set, null.
     */
    fun getTexture(pressed: Boolean): TextureRegion? = if (pressed) downTexture ?: upTexture else upTexture

    /**
     * Takes colour and alpha from the theme.
     */
    open fun applyTheme(theme: UiManager) {
        // Unhighlighted, this base leaves colour and alpha alone; subclasses such as Skin set them
        // before calling here.
        if (isHighlighted) {
            color = theme.getColor("highlightColor")
            alpha = 1f
        }
    }

    override fun doStageAdded() {
        super.doStageAdded()
        applyTheme(requireStage().getUiManager())
    }
}
