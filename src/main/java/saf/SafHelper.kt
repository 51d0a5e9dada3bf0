package saf

import androidx.documentfile.provider.DocumentFile

/**
 * Storage access framework operations on document folders.
 */
object SafHelper {
    /**
     * The new folder, or null when the provider refuses to create it.
     */
    fun createDirectory(parent: DocumentFile, name: String): DocumentFile? = parent.createDirectory(name)
}
