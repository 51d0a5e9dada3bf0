/*
 * Maps each property to the R.layout id of matching name, read through a getter each time.
 */
package res

import yo.app.R

/**
 * Layouts the shared views inflate.
 */
object LayoutIds {
    val progressView: Int
        get() = R.layout.progress_view

    val propertyView: Int
        get() = R.layout.property_view

    val subscriptionCheckedPropertyView: Int
        get() = R.layout.subscription_checked_property_view

    val dot: Int
        get() = R.layout.dot

    val yoSwitch: Int
        get() = R.layout.yo_switch
}
