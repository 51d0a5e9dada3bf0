package ha

import androidx.fragment.app.Fragment
import ie.WebDialog

/**
 * The web dialog over the fragment: the title, the HTML page and the height it is given.
 */
class AndroidWebDialog(val fragment: Fragment, val title: String?, val html: String?, val height: Int) : WebDialog
