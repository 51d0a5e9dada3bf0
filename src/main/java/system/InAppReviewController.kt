/*
 * Asks for a review in two asynchronous steps. requestReviewFlow fetches the review info, and on
 * success launchReviewFlow shows the card over the given activity.
 */
package system

import android.app.Activity
import android.content.Context
import app.util.Logger
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

/**
 * Asks the store for its in-app review card. When the store cannot give one, [requestReview]
 * calls its fallback instead (the caller opens the store's rate page).
 */
class InAppReviewController(context: Context) {
    private val manager: ReviewManager = ReviewManagerFactory.create(context)

    fun requestReview(activity: Activity, fallback: () -> Unit) {
        manager.requestReviewFlow().addOnCompleteListener { request ->
            if (!request.isSuccessful) {
                // Only a failed request reaches the fallback; the outcome of the launch is logged
                // and never triggers it.
                Logger.warn("InAppReviewController", "review flow request failed: " + request.exception)
                fallback()
                // Returning here keeps the launch step from reading request.result, which a failed
                // task does not hold.
                return@addOnCompleteListener
            }
            manager.launchReviewFlow(activity, request.result).addOnCompleteListener { flow ->
                Logger.info("InAppReviewController", "review flow finished, success=" + flow.isSuccessful)
            }
        }
    }
}
