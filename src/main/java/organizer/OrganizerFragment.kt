package organizer

import androidx.fragment.app.Fragment

/**
 * A screen put in the main screen's organizer container on the fragment back stack; a back press
 * there closes it by popping the stack.
 */
abstract class OrganizerFragment : Fragment()
