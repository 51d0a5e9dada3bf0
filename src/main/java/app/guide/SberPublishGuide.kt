/*
 * Builds a fixed notice whose button opens a URL read from remote config, when one is present.
 * Once the guide is ready, showing the notice closes it. Hiding the notice marks the feature seen
 * and logs an analytics event.
 */
package app.guide

import i18n.Localizer
import c8.AppInfo
import app.util.Analytics
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.GeneralOptions

class SberPublishGuide(host: GuideController) : Notice(host) {

    val sberPublishUrl get() = YoModel.remoteConfig.getString("sber_publish_url")

    init {
        notice.setTitle("Сбер версия")
        notice.text =
            "Качайте Skyview для Сбер Бокс и Сбер Портал! Бесплатно и без рекламы."
        notice.buttonText = "OK"
        notice.background = "sber_gradient"
        notice.setLink("https://${YoModel.rootDomain}/img/forever/sber_publish", "ru")
        // The label depends on whether remote config yields a URL, matching onButtonClick, which
        // does nothing when the URL is null.
        notice.buttonText = Localizer.localize(if (sberPublishUrl != null) "Open" else "OK")
    }


    override fun onButtonClick() {
        val url: String = sberPublishUrl ?: return
        AppInfo.AppVersion.openUrl(url)
    }

    override fun onNoticeShown() {
        if (!isReady) return
        close()
    }

    override fun onNoticeHidden() {
        if (notice.isShown()) {
            GeneralOptions.markFeatureSeen(FEATURE_NAME)
            Analytics.logEvent("sber_publish_seen", null)
        }
    }

    companion object {
        private const val FEATURE_NAME = "sberPublish"
    }
}
