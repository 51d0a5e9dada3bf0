/*
 * Lists the test controller's actions by name on a white ListView, and tapping a row runs the
 * action for that row's label. The fragment must be a child of MainFragment, whose testController
 * it reads each time the view is made.
 */
package app.alarm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment

/**
 * The test panel that TestController.toggle() shows over the main screen: one row per test.
 */
class TestFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val tests = (requireParentFragment() as MainFragment).testController
        // A linked map keeps insertion order, so the rows show in the order written and
        // labels[position] finds the action of the tapped row.
        val actions = linkedMapOf<String, () -> Unit>(
            "Guide tour" to { tests.openGuideTour() },
            "App update" to { tests.testAppUpdate() },
            "Landscape card" to { tests.openLandscapeCard() },
            "Landscape comments" to { tests.openCommentoLandscape() },
            "Landscape in organizer" to { tests.openLandscapeSky() },
            "Finish tests" to { tests.finishTests() }
        )
        val labels = actions.keys.toList()
        val list = ListView(requireContext())
        list.setBackgroundColor(0xFFFFFFFF.toInt())
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, labels)
        list.setOnItemClickListener { _, _, position, _ -> actions.getValue(labels[position]).invoke() }
        return list
    }
}
