/*
 * Reports server sky mask inference metrics: failure causes and server wait times go out as
 * analytics events, while per-step execution times are only written to the log.
 */
package yo.lib.mp.model.server.ml

import app.util.Analytics
import app.util.Logger

object InferenceAnalytics {
    fun logServerInferenceError(cause: String) {
        Analytics.logEvent("server_sky_inference_error", hashMapOf<String, String?>("cause" to cause))
    }

    fun logServerInferenceWaitTimeInMillis(timeMs: Long) {
        Analytics.logEvent("server_sky_inference_time", hashMapOf<String, String?>("time_msec" to timeMs.toString()))
    }

    fun logInferenceExecutionTime(step: String, timeMs: Long) {
        Logger.info("server_sky_inference: " + step + " " + timeMs + " ms")
    }
}
