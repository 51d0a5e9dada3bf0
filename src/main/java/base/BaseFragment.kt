/*
 * Base fragment that logs every view creation under logTag, then leaves building the view to the
 * subclass. It also supplies defaults for the host's questions: back presses are not consumed, and
 * the toolbar is hidden.
 */
package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import report.ErrorReporter

/**
 * A fragment whose view comes from [doCreateView]. The hosting screen asks it first about a back
 * press through [onBackPressed], and about its toolbar through [shouldHideToolbar].
 */
abstract class BaseFragment : Fragment() {
    /**
     * Subclasses set this so that their creation log lines carry their own name.
     */
    var logTag = "BaseFragment"

    /**
     * Final, so no subclass can skip the log line; subclasses build their view in doCreateView
     * instead.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        ErrorReporter.log(logTag, "onCreateView")
        return doCreateView(inflater, container, savedInstanceState)
    }

    protected abstract fun doCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View

    /**
     * True when the back press was consumed here.
     */
    open fun onBackPressed(): Boolean = false

    /**
     * True by default: the host hides its toolbar unless the fragment overrides this.
     */
    open fun shouldHideToolbar(): Boolean = true

    companion object {
        /**
         * Off in tests, where fragments run without the app model.
         */
        @JvmStatic
        var isLive = true
    }
}
