/*
 * Makes a text field with empty text from a font manager and a style. The one-argument constructor
 * falls back to the global defaultFontManager.
 */
package textfield

import text.AbstractTextField
import text.FontManager
import text.TextStyle

/**
 * A text field with its glyphs from a font manager; without one it takes the default manager that
 * the renderer's host sets.
 */
class TextField(fontManager: FontManager, style: TextStyle) : AbstractTextField(fontManager, "", style) {

    /**
     * Fails with IllegalStateException when no default manager has been set before this
     * constructor runs.
     */
    constructor(style: TextStyle) : this(checkNotNull(defaultFontManager) { "default font manager missing" }, style)

    companion object {
        @JvmStatic
        var defaultFontManager: FontManager? = null
    }
}
