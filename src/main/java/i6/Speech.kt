/*
 * Reports whether a speech recognition service is installed, using SpeechRecognizer's static
 * check; nothing is created or bound.
 */
package i6

import android.content.Context
import android.speech.SpeechRecognizer

object Speech {
    /**
     * True when the device has a speech recognition service.
     */
    @JvmStatic
    fun isAvailable(context: Context): Boolean = SpeechRecognizer.isRecognitionAvailable(context)
}
