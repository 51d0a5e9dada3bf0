/*
 * Keeps a context so that each create call yields a new review controller.
 */
package system

import android.content.Context

/**
 * Makes the in-app review controller of the host's store.
 */
class InAppReviewControllerFactory(private val context: Context) {
    fun create(): InAppReviewController = InAppReviewController(context)
}
