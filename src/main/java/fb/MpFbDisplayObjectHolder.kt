/*
 * Keeps the source node beside a built object; findChild scans direct children in order and
 * returns the first exact name match, so a later child of the same name is never found.
 */
package fb

/**
 * Attaches the source node to a display object built from it, so its children can be built later.
 */
class MpFbDisplayObjectHolder(private val dob: MpFbDisplayObject) {
    fun getDob(): MpFbDisplayObject = dob

    /**
     * The direct child node of that name; null when there is none.
     */
    fun findChild(name: String): MpFbDisplayObject? {
        for (i in 0 until dob.childCount()) {
            val child = dob.childAt(i)
            if (child.name() == name) return child
        }
        return null
    }
}
