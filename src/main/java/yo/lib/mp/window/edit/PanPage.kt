/*
 * Lets the user pan and zoom the landscape on a GL page. Starting shows a two-line hint, puts the
 * landscape nest in manifest mode with its controls off, enables panning and listens to the pan
 * and transforming signals. The hint hides while panning, and the zoom and move controls hide
 * while transforming. Finishing removes the listeners, disables panning and restores info mode,
 * and doFinish asks the host to save.
 */
package yo.lib.mp.window.edit

import i18n.Localizer

class PanPage: GlPage(Localizer.localize("Pan and Crop")) {

    private fun onLandscapeTransformingChange(e: Any?) {
        updateControlsVisibility()
    }

    private fun onPanStateChange(e: Any?) {
        updateMessageLabelVisibility()
    }

    private fun updateControlsVisibility() {
        screen.getZoomControl().visible = !landscapeNest.panController.isTransforming
        screen.getMoveControl().visible = !landscapeNest.panController.isTransforming
    }

    private fun updateMessageLabelVisibility() {
        host.messageLabel.visible = !landscapeNest.panController.isPanning

    }

    protected override fun doGlFinish() {
        var panController = landscapeNest.panController
        panController.panStateSignal.remove(this::onPanStateChange)
        panController.transformingSignal.remove(::onLandscapeTransformingChange)
        panController.setPanEnabled(false)
        host.messageLabel.visible = false

        landscapeNest.setControlsEnabled(true)
        landscapeNest.setMode("info")
    }

    protected override fun doGlStart() {
        super.doGlStart()

        host.messageLabel.visible = true

        // trimIndent drops the blank first and last lines and the shared indentation, leaving two
        // localized lines.
        host.messageLabel.getTextField().text = (
            """
        ${Localizer.localize("Arrange the landscape on the screen")}
        ${Localizer.localize("Zoom with your fingers")}
        """.trimIndent()
        )
        screen.refresh()

        landscapeNest.setControlsEnabled(false)
        landscapeNest.setMode("manifest")
        var panController = landscapeNest.panController
        panController.setPanEnabled(true)
        panController.panStateSignal.add(::onPanStateChange)
        panController.transformingSignal.add(::onLandscapeTransformingChange)

        // Both visibilities are applied once here instead of waiting for a signal.
        updateMessageLabelVisibility()
        updateControlsVisibility()
    }

    protected override fun doFinish() {
        super.doFinish()
        host.requestSave()
    }

    protected override fun doLayout() {
    }
}
