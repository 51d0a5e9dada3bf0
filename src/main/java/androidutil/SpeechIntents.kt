/*
 * Builds a speech recognition intent with the free-form language model and no language or prompt
 * extras, so the recognizer's defaults apply.
 */
package androidutil

import android.content.Intent
import android.speech.RecognizerIntent

object SpeechIntents {
    /**
     * The platform's speech recognizer, for free-form speech.
     */
    @JvmStatic
    fun createRecognizeIntent(): Intent {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        return intent
    }
}
