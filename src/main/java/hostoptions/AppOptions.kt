package hostoptions

import yo.lib.mp.model.options.Options

/**
 * The app's options document, as the host installs it.
 */
class AppOptions : Options()
