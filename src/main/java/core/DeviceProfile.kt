package core

import android.view.ViewConfiguration
import app.util.AppContext

object DeviceProfile {
    /**
     * Pixels a pointer must move before the move counts as a pan: the platform's touch slop.
     */
    @JvmStatic
    fun getMinPanShift(): Float = ViewConfiguration.get(AppContext.context).scaledTouchSlop.toFloat()
}
