/*
 * Builds the ViewModelProvider factory used by the landscape screens. It only knows
 * LandscapeOrganizerViewModel, which it creates with no arguments, and throws
 * IllegalArgumentException for any other class.
 */
package yo.host.ui.landscape

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import organizer.LandscapeOrganizerViewModel

/**
 * Creates the view models of the landscape screens.
 */
object LandscapeViewModels {
    @JvmStatic
    fun createFactory(): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // isAssignableFrom also accepts a request for any supertype of the organizer view
            // model.
            if (modelClass.isAssignableFrom(LandscapeOrganizerViewModel::class.java)) {
                return modelClass.cast(LandscapeOrganizerViewModel())!!
            }
            throw IllegalArgumentException("Unknown view model class: " + modelClass.name)
        }
    }
}
