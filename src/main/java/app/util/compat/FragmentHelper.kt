/*
 * Stateless singleton whose two methods take calls from anywhere and keep no data.
 */
package app.util.compat

import app.alarm.MainFragment

object FragmentHelper {

    // no-op
    fun reset() {

    }

    // no-op
    fun checkFragment(fragment: MainFragment) {

    }
}
