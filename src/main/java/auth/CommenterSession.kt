package auth

import androidx.preference.PreferenceManager
import app.util.AppContext

/**
 * The signed-in commenter's session; its token authorizes the commenter requests.
 */
object CommenterSession {
    private const val KEY_TOKEN = "commenter_token"

    /**
     * The saved token, null when no commenter is signed in.
     */
    fun getToken(): String? {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.context).getString(KEY_TOKEN, null)
    }
}
