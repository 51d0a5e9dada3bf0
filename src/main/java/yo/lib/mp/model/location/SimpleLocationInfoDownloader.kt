/*
 * Starts a foreground location info download for a location id, adding a suffix to the client
 * item, and does not observe the result.
 */
package yo.lib.mp.model.location

class SimpleLocationInfoDownloader : LocationInfoDownloader() {
	override fun download(locationId: String, clientItem: String) {
		val request = ServerLocationInfoRequest(locationId)
		request.isBackground = false
		request.clientItem = clientItem + "_w"
		val task = LocationInfoDownloadTask(request)
		task.start()
	}
}
