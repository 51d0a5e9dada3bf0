/*
 * Keeps the commenter token in the default shared preferences. The first call with no saved token
 * signs in and stores the result; later calls read the stored value.
 */
package auth

import androidx.preference.PreferenceManager
import app.util.AppContext
import signin.CommenterSignIn

/**
 * The signed-in commenter's session; its token authorizes the commenter requests.
 */
object CommenterSession {
    private const val KEY_TOKEN = "commenter_token"

    /**
     * The saved token; with none saved, this device signs in (the sign-in stand-in) and its token
     * is saved.
     */
    fun getToken(): String? {
        val preferences = PreferenceManager.getDefaultSharedPreferences(AppContext.context)
        // apply() writes in the background but updates the in-memory preferences at once, so the
        // read below already sees the new token.
        if (!preferences.contains(KEY_TOKEN)) preferences.edit().putString(KEY_TOKEN, CommenterSignIn.signIn()).apply()
        return preferences.getString(KEY_TOKEN, null)
    }
}
