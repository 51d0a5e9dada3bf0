package activityhelper

import android.app.Activity

/**
 * Platform services bound to one activity, made by the host's service factory.
 */
open class ActivityHelper(val activity: Activity)
