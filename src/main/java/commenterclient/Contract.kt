/*
 * Builds the service's endpoint URLs by appending fixed paths to one root, which is read again on
 * every call, so a change to serverUrl applies at once.
 */
package commenterclient

import yo.lib.mp.model.YoModel

/**
 * Endpoints of the commenter service, under [serverUrl].
 */
object Contract {
    /**
     * Root URL of the commenter service when set (tests point it at a local server); null is the
     * commenter server of the app's root domain.
     */
    @JvmStatic
    var serverUrl: String? = null

    private fun root(): String = (serverUrl ?: "https://comments.${YoModel.rootDomain}").trimEnd('/')

    fun blockedListUrl(): String = root() + "/commenters/blocked"

    fun unblockUrl(): String = root() + "/commenters/unblock"

    fun bannedListUrl(): String = root() + "/commenters/banned"

    fun unbanUrl(): String = root() + "/commenters/unban"

    fun commentListUrl(): String = root() + "/comments/list"

    fun newCommentUrl(): String = root() + "/comments/new"
}
