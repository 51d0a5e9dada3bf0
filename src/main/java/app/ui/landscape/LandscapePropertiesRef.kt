/*
 * Acts as a callable that takes a nullable LandscapeViewItem and hands it unchanged to the
 * fragment's updateLandscapePropertiesSection, so null reaches that method too.
 */
package app.ui.landscape

import yo.landcape.ui.mp.organizer.viewmodel.LandscapeViewItem

class LandscapePropertiesRef(private val receiver: LandscapeCardFragment) : (LandscapeViewItem?) -> Unit {

    override fun invoke(value: LandscapeViewItem?) {
        updateLandscapeProperties(value)
    }

    fun updateLandscapeProperties(model: LandscapeViewItem?) = receiver.updateLandscapePropertiesSection(model)

}
