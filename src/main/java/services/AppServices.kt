/*
 * A process-wide registry that the host fills at start and the rest of the app reads. Each setter
 * just replaces the stored value, so the last call wins and nothing is notified. Factories are
 * kept private and used only by the create functions. The other services are exposed as nullable
 * properties that stay null until set, so readers must check them.
 */
package services

import activityhelper.ActivityHelper
import android.app.Activity
import android.content.Intent
import app.util.AppContext
import landscapetask.LandscapeTask
import yo.host.service.NotificationServiceController

/**
 * The services the host installs for the rest of the app at start.
 */
object AppServices {
    private var activityHelperFactory: ActivityHelperFactory? = null
    private var landscapeTaskFactory: LandscapeTaskFactory? = null

    /**
     * These three are writable only through the setters below.
     */
    var fileProviderAuthority: String? = null
        private set
    var platformHandler: PlatformHandler? = null
        private set
    var notificationController: NotificationServiceController? = null
        private set

    @JvmStatic
    fun setActivityHelperFactory(factory: ActivityHelperFactory) {
        activityHelperFactory = factory
    }

    @JvmStatic
    fun setLandscapeTaskFactory(factory: LandscapeTaskFactory) {
        landscapeTaskFactory = factory
    }

    @JvmStatic
    fun setFileProviderAuthority(authority: String) {
        fileProviderAuthority = authority
    }

    @JvmStatic
    fun setPlatformHandler(handler: PlatformHandler) {
        platformHandler = handler
    }

    @JvmStatic
    fun setNotificationController(controller: NotificationServiceController) {
        notificationController = controller
    }

    /**
     * Throws IllegalStateException when no factory was installed; createLandscapeTask behaves the
     * same way for its factory.
     */
    @JvmStatic
    fun createActivityHelper(activity: Activity): ActivityHelper =
        checkNotNull(activityHelperFactory) { "ActivityHelperFactory is not set" }.create(activity)

    @JvmStatic
    fun createLandscapeTask(landscapeId: String): LandscapeTask =
        checkNotNull(landscapeTaskFactory) { "LandscapeTaskFactory is not set" }.create(landscapeId)

    /**
     * Opens what the app hands to the platform: web pages and other apps' screens.
     */
    open class PlatformHandler {
        open fun openUrl(url: String) {
            val intent = Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url))
            // This flag is needed to start an activity from a context that is not itself an
            // activity. Overriding openUrl replaces this whole path.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            AppContext.context.startActivity(intent)
        }
    }
}
