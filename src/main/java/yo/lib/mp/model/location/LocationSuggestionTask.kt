/*
 * Requests location suggestions for a query as JSON from the URL built by
 * `LocationSuggestionTaskKt.buildUrl`. On success, each element of the returned array becomes a
 * Suggestion. A response that is not an array is reported along with its URL and raw data, and
 * `suggestions` stays null.
 */
package yo.lib.mp.model.location

import report.ErrorReporter
import app.util.Analytics
import app.util.Logger
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonLoadTask
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.task.TaskEvent

class LocationSuggestionTask(val query: String) : JsonLoadTask(LocationSuggestionTaskKt.buildUrl(query)) {

    class Suggestion(val id: String, val value: String, val name: String) {
        var featureCode: String? = null
    }

    /**
     * Null until a successful array response arrives; the array can be empty.
     */
    var suggestions: Array<Suggestion>? = null

    override fun doFinish(e: TaskEvent) {
        if (!isSuccess) return

        val json = json

        if (json is JsonArray) {
            Logger.info("onSuggestionsLoadFinish: size=${json.size}")
            val list = ArrayList<Suggestion>()
            // Elements without `geoname_id` are skipped, and a missing value or name becomes "?".
            // A non-object element fails the cast: in debug this is rethrown with the URL,
            // otherwise parsing stops and the earlier suggestions are kept. For example, [ok, {no
            // id}, 5, ok] yields one suggestion.
            for (i in 0 until json.size) {
                try {
                    val j = json[i] as JsonObject
                    val id = JsonUtil.getString(j, "geoname_id") ?: continue
                    val value = JsonUtil.getString(j, "value") ?: "?"
                    val featureCode = JsonUtil.getString(j, "feature_code")
                    val name = JsonUtil.getString(j, "name") ?: "?"
                    val suggestion = Suggestion(id, value, name)
                    suggestion.featureCode = featureCode
                    list.add(suggestion)
                } catch (e: Exception) {
                    if (Analytics.debug) throw IllegalStateException("searchUrl=" + url, e)
                    break
                }
            }
            suggestions = list.toTypedArray<Suggestion>()
            return
        }
        ErrorReporter.Log2.putContext("debugData", debugGetData())
        ErrorReporter.Log2.putContext("url", url)
        ErrorReporter.Log2.reportException(IllegalStateException("Not JsonArray"))
    }
}
