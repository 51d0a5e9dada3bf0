/*
 * Forwards a wizard's sky cutout request to the platform UI and adapts its untyped answer back to
 * wizard types.
 */
package skycutout

import he.LandscapeWizardBase
import image.ImageData
import wizard.Wizard.WizardAction

/**
 * Cuts the sky out of the wizard's photo: opens the platform's sky cutout screen (its view model
 * sends the photo to the sky-mask inference server) and calls back once with what the user did and
 * the mask, null when none was made or the user skipped it.
 */
class SkyCutoutController(private val platformUi: LandscapeWizardBase) {
    fun start(landscapeId: String, photo: ImageData, mask: ImageData?, callback: (WizardAction, ImageData?) -> Unit) {
        // The platform's answer is cast to WizardAction and ImageData?, so a value of any other
        // type throws ClassCastException.
        platformUi.openCutoutEditor(landscapeId, photo, mask) { action, result ->
            callback(action as WizardAction, result as ImageData?)
        }
    }
}
