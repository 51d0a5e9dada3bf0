/*
 * Hands out one shared factory that builds consent controllers; each create call makes a new
 * AndroidConsentController and calls load on it before returning it.
 */
package admob

import android.content.Context
import consent.AndroidConsentController

/**
 * Makes the consent controller of the AdMob-based free edition.
 */
object ConsentProvider {
    interface Factory {
        fun create(context: Context): AndroidConsentController
    }

    private val factory = object : Factory {
        override fun create(context: Context): AndroidConsentController {
            val controller = AndroidConsentController(context)
            controller.load()
            return controller
        }
    }

    /**
     * Static so that Java callers reach the shared factory without going through INSTANCE.
     */
    @JvmStatic
    fun getFactory(): Factory = factory
}
