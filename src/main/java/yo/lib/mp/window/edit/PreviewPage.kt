package yo.lib.mp.window.edit

import i18n.Localizer

/**
 * Shows the edited landscape as the window will show it, with the screen's own controls; the next
 * button leaves it.
 */
class PreviewPage : GlPage(Localizer.translate("Preview"))
