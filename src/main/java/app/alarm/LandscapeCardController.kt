/*
 * Builds a bundle that asks the landscape organizer to select a landscape and open its card,
 * optionally at its comments; attach swaps the organizer the requests go to.
 */
package app.alarm

import android.os.Bundle

/**
 * Opens a landscape's card (its page with details and comments) inside the landscape organizer.
 */
class LandscapeCardController(private var organizerController: LandscapeOrganizerController) {

    fun attach(controller: LandscapeOrganizerController) {
        organizerController = controller
    }

    fun open(landscapeId: String) {
        openLandscape(landscapeId, null)
    }

    /**
     * [extras] go to the organizer with the card request, so they may add to or override it.
     */
    fun openLandscape(landscapeId: String, extras: Map<String, Any?>?) {
        val bundle = Bundle()
        bundle.putString("selectedLandscapeId", landscapeId)
        bundle.putBoolean(EXTRA_OPEN_CARD, true)
        if (extras != null) {
            bundles.BundleConverter.writeMap(extras, bundle)
        }
        organizerController.openLandscapeOrganizer(bundle, null)
    }

    /**
     * A landscape page address; a "#commento-..." fragment opens the card at its comments.
     */
    fun openLandscapeUrl(url: String) {
        val hash = url.indexOf('#')
        // startsWith at the hash index checks that the fragment begins with commento:
        // "abc#commento-7" opens the comments, while "abc#top" opens the card of abc.
        if (hash != -1 && url.startsWith("#commento", hash)) {
            openComments(url)
            return
        }
        open(if (hash == -1) url else url.substring(0, hash))
    }

    fun openComments(url: String) {
        val hash = url.indexOf('#')
        // Example: "abc#commento-7" gives the landscape id "abc" and the anchor "commento-7",
        // without the hash; with no hash, the whole url is the id and no anchor is set.
        val landscapeId = if (hash == -1) url else url.substring(0, hash)
        val extras = HashMap<String, Any?>()
        extras[EXTRA_OPEN_COMMENTS] = true
        if (hash != -1) {
            extras[EXTRA_COMMENT_ANCHOR] = url.substring(hash + 1)
        }
        openLandscape(landscapeId, extras)
    }

    companion object {
        const val EXTRA_OPEN_CARD = "openCard"
        const val EXTRA_OPEN_COMMENTS = "openComments"
        const val EXTRA_COMMENT_ANCHOR = "commentAnchor"
    }
}
