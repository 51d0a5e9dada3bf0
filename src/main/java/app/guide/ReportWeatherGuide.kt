/*
 * Decides when to point the user at the weather-report button, and counts each time that pointer
 * is shown or skipped. shouldShow checks the UGC flag, the seen-feature flag and a remind policy
 * against a shared counter. onTutorialShown raises the same counter when the guide actually
 * appears.
 */
package app.guide

import i18n.Localizer
import c8.AppInfo
import reminder.RemindPolicy
import yo.lib.mp.model.options.GeneralOptions

class ReportWeatherGuide(host: GuideController) : ButtonGuide(host) {

    init {
        analyticsName = "ugc_weather_button_guide_launch"
        title = Localizer.localize("Fix Weather")
        featureName = FEATURE_NAME
    }

    override val target
        get() = host.reportWeatherButton()

    override fun onTutorialShown() {
        super.onTutorialShown()
        if (isShownNow) {
            GeneralOptions.reportWeatherGuideRemindCounter += 1
        }
    }

    companion object {
        const val FEATURE_NAME = "reportWeatherButton"

        fun shouldShow(): Boolean {
            if (!AppInfo.AppVersion.isUgcEnabled || GeneralOptions.wasFeatureSeen(FEATURE_NAME)) {
                return false
            }
            val policy = RemindPolicy
            val counter = GeneralOptions.reportWeatherGuideRemindCounter
            // Example: with the counter at 2 and the policy not due, the counter becomes 3 and
            // false is returned.
            return if (policy.isRemindDue(counter)) {
                true
            } else {
                // A skipped reminder still counts towards the next one
                GeneralOptions.reportWeatherGuideRemindCounter += 1
                false
            }
        }
    }
}
