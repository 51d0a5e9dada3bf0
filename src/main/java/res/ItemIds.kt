/*
 * Maps each property to the R.id value of matching name. The getters read R on each access, so the
 * ids are not copied into this object.
 */
package res

import yo.app.R

/**
 * Ids of the views the shared views look up in their layouts.
 */
object ItemIds {
    val message: Int
        get() = R.id.message

    val cancelButton: Int
        get() = R.id.cancel_button

    val title: Int
        get() = R.id.title

    val summary: Int
        get() = R.id.summary

    val radioButton: Int
        get() = R.id.radio_button

    val propertyView: Int
        get() = R.id.property_view

    val toggle: Int
        get() = R.id.toggle
}
