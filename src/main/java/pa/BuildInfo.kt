package pa

import c8.AppInfo
import i18n.Localizer
import yo.lib.mp.model.YoModel

/**
 * The lines the about page asks for through its script bridge. A line that does not apply to this
 * build is empty, and the page leaves it out.
 */
class BuildInfo {
    /**
     * The app's versionName, empty when the package declares none.
     */
    fun getBuildVersion(): String = AppInfo.getBuild()

    /**
     * The link text of the app's Facebook page; builds for Russian stores show none.
     */
    fun getFacebookString(): String = if (YoModel.isRussianStore) "" else Localizer.translate("Facebook")

    /**
     * The link text of the 4PDA forum thread, shown to readers of Russian only.
     */
    fun getForPdaString(): String =
        if (Localizer.languageOf(Localizer.getLocale()) == "ru") Localizer.translate("4PDA forum") else ""

    /**
     * Shown in builds for Russian stores.
     */
    fun getMadeInRussia(): String = if (YoModel.isRussianStore) Localizer.translate("Made in Russia") else ""
}
