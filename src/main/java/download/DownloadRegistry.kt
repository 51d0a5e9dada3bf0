/*
 * Keeps a bounded, synchronized record of download starts and logs when a url is started again.
 */
package download

import app.util.Logger

/**
 * Remembers the most recent download starts, with where each task was created, so that repeated
 * downloads of one url can be traced.
 */
object DownloadRegistry {
    private const val MAX_ENTRIES = 50

    class Entry(val url: String, val stack: Exception, val name: String?, val manual: Boolean, val timeMs: Long)

    private val entries = ArrayDeque<Entry>()

    @Synchronized
    fun onStart(url: String, stack: Exception, name: String?, manual: Boolean) {
        /**
         * Counts earlier starts still kept: two kept entries for a url log count=3 on the third
         * start.
         */
        val previous = entries.count { it.url == url }
        if (previous != 0) {
            Logger.info("DownloadRegistry", "repeated download, count=${previous + 1}, manual=$manual, url=$url")
        }
        entries.addLast(Entry(url, stack, name, manual, System.currentTimeMillis()))
        /**
         * The oldest entry is dropped, so at most 50 are kept and repeats older than that go
         * unseen.
         */
        if (entries.size > MAX_ENTRIES) entries.removeFirst()
    }
}
