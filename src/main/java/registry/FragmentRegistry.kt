/*
 * Keeps registered fragments in a set backed by a WeakHashMap, so a fragment registered twice is
 * held once.
 */
package registry

import androidx.fragment.app.Fragment
import java.util.Collections
import java.util.WeakHashMap

/**
 * The fragments created in this process, held weakly so a destroyed fragment is let go.
 */
object FragmentRegistry {
    private val fragments: MutableSet<Fragment> = Collections.newSetFromMap(WeakHashMap())

    @JvmStatic
    fun register(fragment: Fragment) {
        fragments.add(fragment)
    }
}
