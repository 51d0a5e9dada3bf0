package weather.detail

import rs.lib.mp.pixi.Stage
import yo.lib.mp.model.location.moment.MomentModel
import text.AbstractTextField
import text.TextFieldFactory
import text.TextStyle

/**
 * Shows the details of the weather at the model's moment; its items take their text style and
 * colours from here.
 */
class Inspector(val model: MomentModel, private var detailStyle: TextStyle) {
    private var color = 0xffffff
    private var alpha = 1f

    /**
     * The stage the details are shown on; set by whoever shows them, before the items attach.
     */
    var stage: Stage? = null

    fun requireStage(): Stage = checkNotNull(stage) { "stage missing" }

    /**
     * Whether taps on the details act (open the provider's page); set by whoever shows them.
     */
    var isInteractive = false

    fun getColor(): Int = color

    fun getAlpha(): Float = alpha

    /**
     * The style the detail texts are created in.
     */
    fun getTextParent(): TextStyle = detailStyle

    fun getFontStyle(): TextStyle = detailStyle

    fun setDetailStyle(style: TextStyle) {
        detailStyle = style
    }

    /**
     * Colour and alpha of the detail texts; items take them on their next update or refreshColors.
     */
    fun setTextColor(color: Int, alpha: Float) {
        this.color = color
        this.alpha = alpha
    }

    /**
     * A new text field in the detail style, named after the value it shows, e.g. "[pressure]".
     */
    fun getTextField(name: String): AbstractTextField {
        val text = TextFieldFactory.createDefaultTextField(detailStyle)
        text.name = name
        return text
    }
}
