/*
 * Creates TextField instances typed as AbstractTextField, with or without an explicit font
 * manager.
 */
package text

import textfield.TextField

object TextFieldFactory {

    fun createTextField(fontManager: FontManager, fontStyle: TextStyle): AbstractTextField {
        return TextField(fontManager, fontStyle)
    }

    fun createDefaultTextField(fontStyle: TextStyle): AbstractTextField {
        return TextField(fontStyle)
    }
}
