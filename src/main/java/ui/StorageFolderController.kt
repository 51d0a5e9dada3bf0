/*
 * Starts the system folder picker and stores the picked folder as the landscape storage folder.
 * request registers the result listener before starting the picker. The listener removes itself on
 * the first result, so each request reports one status on onFinish.
 */
package ui

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import app.util.Logger
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import yo.lib.mp.model.landscapeStorage
import yo.lib.mp.model.storage.YoStorage

/**
 * Asks the user for the folder the landscapes are stored in and remembers it. [onFinish] gets
 * the [Status].
 */
class StorageFolderController(private val fragment: Fragment, private val activityResultController: ActivityResultController) {
    enum class Status {
        OK, CANCELLED
    }

    val onFinish = Signal<Status>()

    private val resultListener = object : EventListener<ActivityResultController.Result> {
        override fun onEvent(value: ActivityResultController.Result) {
            activityResultController.removeListener(REQUEST_CODE, this)
            val treeUri = value.intent?.data
            // A cancelled picker or a result without a folder URI both end as CANCELLED and store
            // nothing.
            if (!value.isOk || treeUri == null) {
                onFinish.dispatch(Status.CANCELLED)
                return
            }
            val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            // The grant is made persistable so access to the folder lasts beyond this process; it
            // is taken before the folder is stored.
            fragment.requireContext().contentResolver.takePersistableUriPermission(treeUri, flags)
            YoStorage.landscapeStorage.setStorageFolder(treeUri)
            onFinish.dispatch(Status.OK)
        }
    }

    fun request(reason: StorageReason) {
        Logger.info("StorageFolderController", "request(), reason=$reason")
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        activityResultController.addListener(REQUEST_CODE, resultListener)
        activityResultController.startActivityForResult(REQUEST_CODE, fragment, intent)
    }

    companion object {
        /**
         * Differs from ActivityResultController's own request code, so results reach the listener
         * rather than onResult.
         */
        private const val REQUEST_CODE = 27
    }
}
