package app.ui.list

import android.app.Activity
import android.view.View
import java.lang.ref.WeakReference

// holds the activity weakly so the listener does not leak it
class ActivityBackClickListener(activity:Activity) : View.OnClickListener {
    private val activityRef:WeakReference<Activity>

    init {
        activityRef = WeakReference(activity)
    }
    override fun onClick(view: View) {
        // The activity may already be collected; the click then does nothing.
        if (activityRef.get() == null) {
            return
        }
        activityRef.get()?.onBackPressed()
    }
}
