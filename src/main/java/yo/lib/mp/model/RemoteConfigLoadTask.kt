/*
 * Loads the remote config defaults from an XML file as a Task, parses every entry into a key and
 * value map, and hands the map to the remote config before finishing. A failure to open or parse
 * the file ends the task with an error and leaves the defaults untouched.
 */
package yo.lib.mp.model

import org.xmlpull.v1.XmlPullParser
import platform.FileLocator
import rs.lib.mp.RsError
import rs.lib.mp.task.Task

/**
 * Reads the remote config defaults, a list of `<entry><key/><value/></entry>`, and hands them to
 * [YoModel.remoteConfig].
 */
class RemoteConfigLoadTask(private val locator: FileLocator) : Task() {
    override fun doStart() {
        val defaults = try {
            readDefaults(locator.openXml())
        } catch (e: Exception) {
            errorFinish(RsError("remoteConfigDefaults", e, e.message))
            return
        }
        YoModel.remoteConfig.setDefaults(defaults)
        done()
    }

    private fun readDefaults(parser: XmlPullParser): Map<String, String> {
        val result = HashMap<String, String>()
        // Holds the tag of the element now open and is cleared at every end tag. Because of this,
        // whitespace between elements is never taken as a key or a value.
        var key: String? = null
        var value: String? = null
        var tag: String? = null
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            when (event) {
                XmlPullParser.START_TAG -> {
                    tag = parser.name
                    if (tag == "entry") {
                        // Reset for each entry, so a field missing from one entry is not carried
                        // over from the entry before it.
                        key = null
                        value = null
                    }
                }
                XmlPullParser.TEXT -> when (tag) {
                    "key" -> key = parser.text.trim()
                    "value" -> value = parser.text
                }
                XmlPullParser.END_TAG -> {
                    if (parser.name == "entry") {
                        val k = key
                        // An entry without a key is skipped, and one without a value gets "". A
                        // repeated key keeps the last entry's value. Keys are trimmed; values are
                        // kept as written.
                        if (k != null) result[k] = value ?: ""
                    }
                    tag = null
                }
            }
            event = parser.next()
        }
        return result
    }
}
