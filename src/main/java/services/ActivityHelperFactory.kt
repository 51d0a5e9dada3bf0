/*
 * Makes an ActivityHelper for one activity; AppServices keeps the installed factory and calls it.
 */
package services

import activityhelper.ActivityHelper
import android.app.Activity

interface ActivityHelperFactory {
    fun create(activity: Activity): ActivityHelper
}
