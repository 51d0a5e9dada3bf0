/*
 * Loads and posts one landscape's comments and publishes the outcome through state, which goes
 * from idle to loading and then to either a success holding the comment list or an error with a
 * localized message. initialize must run first: it stores the landscape id that every later call
 * reads, and it starts the first load. Each call runs the blocking client call on the IO
 * dispatcher and sets state on the main thread.
 */
package comments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import auth.CommenterSession
import commenterapi.CommentsResponse
import commenterclient.CommenterClient
import i18n.Localizer
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLog
import rs.lib.mp.event.ObservableValue
import viewstate.Resource

/**
 * The comments of one landscape: loads them, reloads them and posts new ones; a success state
 * holds the list of [CommentItem].
 */
class CommentsViewModel : ViewModel() {
    val state = ObservableValue(Resource.idle())

    private lateinit var landscapeId: String

    fun initialize(landscapeId: String) {
        this.landscapeId = landscapeId
        refresh()
    }

    fun refresh() {
        request { CommenterClient().fetchComments(landscapeId) }
    }

    /**
     * Posts text in the name of the signed-in commenter; without a commenter token nothing is sent
     * and the state is an error.
     */
    fun postCommentAsync(text: String) {
        val token = CommenterSession.getToken()
        if (token.isNullOrEmpty()) {
            AppLog.error("CommentsViewModel", "postCommentAsync: no commenter token")
            state.value = Resource.error(Localizer.localize("Error"))
            return
        }
        // The post answer already holds the landscape's comments, so the list updates from it
        // without another load.
        request { CommenterClient().postComment(token, landscapeId, text) }
    }

    private fun request(call: () -> CommentsResponse?) {
        // Any exception thrown inside the launch ends in the same error state as a failed response.
        val handler = CoroutineExceptionHandler { _, exception ->
            exception.printStackTrace()
            state.value = Resource.error(Localizer.localize("Error"))
        }
        // Requests are not queued: when two overlap, the one that finishes last sets the state.
        viewModelScope.launch(Dispatchers.Main + handler) {
            state.value = Resource.loading()
            val response = withContext(Dispatchers.IO) { call() }
            if (response == null || !response.isSuccess()) {
                AppLog.error("CommentsViewModel", "request: error")
                state.value = Resource.error(Localizer.localize("Error"))
            } else {
                state.value = Resource.success(response.getComments())
            }
        }
    }

    override fun onCleared() {
        state.dispose()
    }
}
