package p7

import rs.lib.mp.pixi.DisplayObjectContainer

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

    /**
     * Takes colour and alpha from the theme.
     */
    open fun applyTheme(theme: UiManager) {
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
