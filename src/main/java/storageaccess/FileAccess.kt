package storageaccess

import android.app.Application

/**
 * The app's own files.
 */
class FileAccess(val application: Application)
