/*
 * Starts the host once per process: onCreate initializes YoHost and then gives it a new HostModel.
 * Configuration changes are passed on only after that setup has run. WorkManager reads its
 * configuration from this class on first use.
 */
package yo.host

import android.app.Application
import android.content.res.Configuration
import androidx.work.Configuration as WorkConfiguration
import hostmodel.HostModel

/**
 * The app's Application: it sets up the host when the process starts. WorkManager is set up on
 * first use from the configuration given here.
 */
class YoWindowApplication : Application(), WorkConfiguration.Provider {

    override fun onCreate() {
        super.onCreate()
        YoHost.init(this)
        YoHost.getInstance().initModel(HostModel())
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (YoHost.isInitialized()) {
            YoHost.getInstance().onConfigurationChanged(newConfig)
        }
    }

    /**
     * An empty builder, so WorkManager runs with its default settings.
     */
    override fun getWorkManagerConfiguration(): WorkConfiguration = WorkConfiguration.Builder().build()
}
