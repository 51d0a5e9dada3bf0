package he

/**
 * The base of the landscape wizard's host. [PhotoSource] is the one name for where the wizard's
 * photo comes from (the window's wizard, its first page and the host's image picking take it).
 */
abstract class LandscapeWizardBase {
    sealed class PhotoSource {
        /** A photo picked from the gallery. */
        object Gallery : PhotoSource()

        /** A photo the camera takes into a new file. */
        object Documents : PhotoSource()

        /** A given photo at a url (a file or content uri). */
        class Uri(val url: String) : PhotoSource()
    }
}
