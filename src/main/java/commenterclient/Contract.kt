package commenterclient

/**
 * Endpoints of the commenter service, under [serverUrl].
 */
object Contract {
    /**
     * Root URL of the commenter service; it must be set before a request is made.
     */
    @JvmStatic
    var serverUrl: String? = null

    private fun root(): String = checkNotNull(serverUrl) { "Commenter server url is not set" }.trimEnd('/')

    fun blockedListUrl(): String = root() + "/commenters/blocked"

    fun unblockUrl(): String = root() + "/commenters/unblock"

    fun bannedListUrl(): String = root() + "/commenters/banned"

    fun unbanUrl(): String = root() + "/commenters/unban"

    fun commentListUrl(): String = root() + "/comments/list"

    fun newCommentUrl(): String = root() + "/comments/new"
}
