/*
 * Builds tasks without starting them: a GET download, an upload with no fields yet for the caller
 * to fill, or a text POST.
 */
package download

/**
 * Makes the in-memory network tasks.
 */
object TaskFactory {
    @JvmStatic
    fun createDownloadTask(url: String): HttpTask = HttpTask(url)

    @JvmStatic
    fun createUploadTask(url: String): UploadTask = UploadTask(url)

    /**
     * A request that posts [body] as text.
     */
    @JvmStatic
    fun createRequestTask(url: String, body: String): HttpTask = HttpTask(url, body)
}
