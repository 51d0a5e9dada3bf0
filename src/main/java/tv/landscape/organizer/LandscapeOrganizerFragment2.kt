/*
 * A host fragment that inflates a layout holding a container and puts a
 * LandscapeOrganizerBrowseFragment into it, passing on its own arguments. When YoModel forces
 * full-screen activities, onCreate also adds the immersive system UI flag to the window.
 */
package tv.landscape.organizer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import base.BaseFragment

import yo.app.R
import yo.lib.mp.model.YoModel

class LandscapeOrganizerFragment2 : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (YoModel.toForceFullScreenActivities) {
            val decorView = requireActivity().window.decorView
            // The OR keeps every visibility flag that is already set and only adds this one.
            decorView.systemUiVisibility = decorView.systemUiVisibility or 0x00000800 // SYSTEM_UI_FLAG_IMMERSIVE
        }
    }

    override fun doCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.tv_landscape_organizer_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The browse fragment requires arguments, so this fragment's own bundle is handed on. The
        // replace swaps out whatever fragment is already in the container.
        val fragment = LandscapeOrganizerBrowseFragment()
        fragment.arguments = arguments
        childFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commit()
    }
}
