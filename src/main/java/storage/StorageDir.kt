package storage

import androidx.documentfile.provider.DocumentFile

/**
 * A folder in the storage the user granted through the storage access framework.
 */
typealias StorageDir = DocumentFile
