/*
 * Loads the blocked or shadow-banned commenters for the current session token and lets the user
 * remove one. Call initialize first: it stores the arguments that the mode getter reads, sets the
 * title and starts loading, and refresh loads again. Loading runs on the main dispatcher and
 * fetches either through a JsonDownloadTask awaited over a channel or through CommenterClient on
 * the IO dispatcher. It turns the results into CommenterItem rows in the shared commenters list
 * and publishes them through state. unblockCommenter flags a row, sends the request and then
 * either removes the row or clears the flag, reporting each step through callback.
 */
package ui.blockedcommenters

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import auth.CommenterSession
import commenterapi.BannedCommentersResponse
import commenterapi.BlockedCommentersResponse
import commenterapi.CommenterRequest
import commenterapi.CommenterResponse
import commenterapi.UnblockCommenterRequest
import commenterclient.CommenterClient
import commenterclient.Contract
import config.AppFlags
import i18n.Localizer
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import logging.AppLog
import rs.lib.mp.event.ObservableValue
import rs.lib.mp.json.JsonDownloadTask
import viewstate.ItemChange
import viewstate.Resource

class BlockedCommentersViewModel : ViewModel() {
    companion object {
        /**
         * Bundle key for the mode; if the key is missing the mode is BLOCKED_MODE, and an unknown
         * value gets the shadow-banned title but the blocked-list fetch.
         */
        const val MODE_KEY: String = "mode"
        const val BANNED_MODE: String = "banned"
        const val BLOCKED_MODE: String = "blocked"
    }

    val title = ObservableValue("SampleApp")
    val state = ObservableValue(Resource.idle())
    /**
     * Receives per-row changes from unblockCommenter; while it is null those changes are dropped.
     */
    var callback: ((ItemChange) -> Unit)? = null

    private lateinit var args: Bundle
    /**
     * Resource.success is given this same list instance, and unblockCommenter later removes rows
     * from it in place.
     */
    private val commenters = mutableListOf<CommenterItem>()

    /**
     * Reads the lateinit args, so reading mode before initialize throws
     * UninitializedPropertyAccessException.
     */
    val mode: String
        get() = args.getString(MODE_KEY, BLOCKED_MODE)

    /**
     * The banned endpoint is used only when the flag is on and the mode is banned; every other
     * case, including banned mode with the flag off, goes to the blocked-commenters client.
     */
    private suspend fun fetchCommenter(token: String): CommenterResponse? {
        if (AppFlags.useBannedListApi && mode == BANNED_MODE) {
            // A rendezvous channel serves as a one-shot completion signal from the task's finish
            // callback to this coroutine.
            val deferred = Channel<Unit>(Channel.RENDEZVOUS)
            val r = CommenterRequest(token)
            val json = JsonDownloadTask(Contract.bannedListUrl(), r.toJson()).apply {
                onFinishSignal.add { deferred.trySend(Unit) }
                start()
            }
            // Suspends until the task signals that it has finished
            deferred.receive()
            return if (!json.isSuccess) {
                null
            } else {
                // A missing response body makes the whole result null, and so does a body that is
                // not a JSON object.
                json.getResponseJson()?.let {
                    if (it is JsonObject) {
                        BannedCommentersResponse.fromJson(it)
                    } else {
                        null
                    }
                }
            }
        } else {
            return withContext(Dispatchers.IO) {
                CommenterClient().fetchBlockedCommenters(token)
            }
        }
    }

    /**
     * Banned mode posts the commenter's subtitle, which holds the id set in loadCommenters, to the
     * unban URL without checking AppFlags; other modes call the client's unblock.
     */
    private suspend fun sendBlockRequest(token: String, commenter: CommenterItem): CommenterResponse? {
        if (mode == BANNED_MODE) {
            val deferred = Channel<Unit>(Channel.RENDEZVOUS)
            val r = UnblockCommenterRequest(token, commenter.subtitle)
            val json = JsonDownloadTask(Contract.unbanUrl(), r.toJson()).apply {
                onFinishSignal.add { deferred.trySend(Unit) }
                start()
            }
            // Suspends until the task signals that it has finished
            deferred.receive()
            return if (!json.isSuccess) {
                null
            } else {
                json.getJson()?.let {
                    if (it is JsonObject) {
                        BlockedCommentersResponse.fromJson(it)
                    } else {
                        null
                    }
                }
            }
        } else {
            val client = CommenterClient()
            return withContext(Dispatchers.IO) {
                client.unblock(token, commenter.subtitle)
            }
        }
    }

    private fun loadCommenters() {
        // Any exception thrown inside the launched coroutine is printed and shown as the localized
        // error state instead of crashing.
        val handler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                exception.printStackTrace()
                state.value = Resource.error(Localizer.localize("Error"))
            }
        }
        viewModelScope.launch(Dispatchers.Main + handler) {
            state.value = Resource.loading()
            val token = CommenterSession.getToken()
            if (token.isNullOrEmpty()) {
                AppLog.error("BlockedCommentersViewModel", "loadCommenters: no commenter token")
                state.value = Resource.error(Localizer.localize("Error"))
            } else {
                val response = fetchCommenter(token)
                // On failure commenters is not touched, so the previously loaded rows stay in the
                // list.
                if (response == null || !response.isSuccess()) {
                    AppLog.error("BlockedCommentersViewModel", "loadCommenters: error")
                    state.value = Resource.error(Localizer.localize("Error"))
                } else {
                    // The list is cleared only after a successful response, just before it is
                    // rebuilt.
                    commenters.clear()
                    // Any other response type gives an empty list, which is still published as
                    // success.
                    val dtoList = when (response) {
                        is BlockedCommentersResponse -> response.getCommenters()
                        is BannedCommentersResponse -> response.getCommenters()
                        else -> emptyList()
                    }
                    for (dto in dtoList) {
                        CommenterItem().apply {
                            name = dto.name
                            // The id is kept in subtitle because sendBlockRequest sends subtitle
                            // as the commenter identifier.
                            subtitle = dto.id
                        }.let {
                            commenters.add(it)
                        }
                    }
                    state.value = Resource.success(commenters)
                }
            }
        }
    }

    fun refresh() {
        loadCommenters()
    }

    /**
     * index must be valid in commenters, or the list access throws before any coroutine starts.
     */
    fun unblockCommenter(index: Int) {
        val item = commenters[index]
        // The flag is set before the request, and every failure path below clears it and reports a
        // change at the same index.
        item.blocked = true
        callback?.invoke(ItemChange.changed(index, item))

        val handler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                exception.printStackTrace()
                item.blocked = false
                callback?.invoke(ItemChange.changed(index, item))
            }
        }
        viewModelScope.launch(Dispatchers.Main + handler) {
            val token = CommenterSession.getToken()
            if (token.isNullOrEmpty()) {
                AppLog.error("BlockedCommentersViewModel", "loadCommenters: no commenter token")
                item.blocked = false
                callback?.invoke(ItemChange.changed(index, item))
            } else {
                val response = sendBlockRequest(token, item)
                if (response == null || !response.isSuccess()) {
                    item.blocked = false
                    callback?.invoke(ItemChange.changed(index, item))
                } else {
                    // The row is looked up again by identity because the list may change while the
                    // request is suspended: if the item was at index 3 and row 1 was removed
                    // meanwhile, current is 2; after a reload the item is not found and nothing is
                    // removed.
                    val current = commenters.indexOfFirst { it === item }
                    if (current >= 0) {
                        commenters.removeAt(current)
                        callback?.invoke(ItemChange.removed(current, item))
                    }
                }
            }
        }
    }

    fun initialize(args: Bundle?) {
        // A null bundle becomes an empty one, so mode falls back to BLOCKED_MODE.
        this.args = args ?: Bundle()

        // Only exactly BLOCKED_MODE gives the blocked title; any other mode gets the shadow-banned
        // one.
        title.value = (
            if (mode == BLOCKED_MODE) {
                Localizer.localize("Blocked accounts")
            } else {
                Localizer.localize("Shadow-banned accounts")
            }
        )

        loadCommenters()
    }

    override fun onCleared() {
        state.dispose()
    }

    /**
     * Three fixed rows that have only a name, built in the init block.
     */
    private val placeholderItems: List<CommenterItem>

    init {
        CommenterItem().apply {
            name = "name 1"
        }.let { item1 ->
            CommenterItem().apply {
                name = "name 2"
            }.let { item2 ->
                CommenterItem().apply {
                    name = "name 3"
                }.let { item3 ->
                    placeholderItems = listOf(item1, item2, item3)
                }
            }
        }
    }
}
