/*
 * Routes ad events to one callback: closing the ad and leaving the app both run it, clicks are
 * logged to analytics, and open and impression events are only logged.
 */
package yo.app.view.ads

import services.Analytics
import app.util.Logger
import ads3.AdEventListener

class PostSplashAdListener(val callback: Runnable) : AdEventListener() {
    override fun onAdClicked() {
        Analytics.instance.logEvent("interstitial_ad_clicked", null)
    }

    override fun onAdClosed() {
        Logger.info("PsiLoadTask.adClosed()")
        callback.run()
    }

    override fun onAdLeftApplication() {
        Logger.info("PsiLoadTask.onAdLeftApplication()")
        callback.run()
    }

    override fun onAdOpened() {
        Logger.info("PsiLoadTask.onAdOpened()")
    }

    override fun onAdImpression() {
        Logger.info("PsiLoadTask.onAdImpression()")
    }
}
