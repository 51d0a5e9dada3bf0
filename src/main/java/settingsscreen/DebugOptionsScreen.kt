/*
 * Builds the debug options screen as one group named "main", holding check items and action items.
 * Each check item starts from its current value in GeneralOptions and has a listener object that
 * writes the new state back. The action items carry only an id and a label; their handling is not
 * in this file. Visibility depends on the license, ad availability, remote config, the locale's
 * language, user authentication and developer status.
 */
package settingsscreen

import app.util.Analytics
import i18n.Localizer
import optionitems.ActionItem
import optionitems.CheckItem
import optionitems.GroupItem
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.options.GeneralOptions

class DebugOptionsScreen : OptionsScreenBase() {
    override val title = Localizer.get("Debug")

    override fun buildItems() {
        // Clearing first disposes the groups from an earlier build and detaches their listener, so
        // the screen can be rebuilt without duplicate items.
        clear()

        val group = GroupItem("main", null)
        addNode(group)

        val haveFunItem = CheckItem("fun", Localizer.get("I want to have fun"))
        haveFunItem.hint = Localizer.get("Enable surprises")
        haveFunItem.state.value = GeneralOptions.haveFun.isEnabled
        haveFunItem.state.add(HaveFunToggle)
        group.addChild(haveFunItem)

        val quitConfirmItem = CheckItem("exit_confirmation", Localizer.get("Exit confirmation"))
        // Shown only for a free license with ads available.
        quitConfirmItem.setVisible(YoModel.licenseManager.isFree && YoModel.isAdsAvailable)
        quitConfirmItem.state.value = GeneralOptions.toShowExitConfirmation
        quitConfirmItem.state.add(ExitConfirmToggle)
        group.addChild(quitConfirmItem)

        val skipSplashAdItem = CheckItem("no_ads_on_launch", Localizer.get("Disable ads on app launch"))
        // All three conditions must hold: free license, ads available and the remote config
        // enabling the post-splash interstitial.
        val value = YoModel.licenseManager.isFree && YoModel.isAdsAvailable && YoModel.remoteConfig.toShowPostSplashInterstitial()
        skipSplashAdItem.setVisible(value)
        skipSplashAdItem.state.value = GeneralOptions.toSkipPostSplashInterstitial
        skipSplashAdItem.state.add(SplashAdToggle)
        group.addChild(skipSplashAdItem)

        val landscapeAnimToggle = CheckItem("animate_photo_landscapes", Localizer.get("Animate photo-landscapes"))
        landscapeAnimToggle.setVisible(YoModel.remoteConfig.getBoolean("photo_landscape_magic_parallax"))
        landscapeAnimToggle.state.value = GeneralOptions.toAnimatePhotoLandscapes
        landscapeAnimToggle.state.add(LandscapeAnimToggle)
        group.addChild(landscapeAnimToggle)

        val badDomainItem = ActionItem("root_domain", Localizer.get("Server"))
        // Visible only when the current locale's language code is "ru".
        badDomainItem.setVisible(Localizer.languageOf(Localizer.getLocale()) == "ru")
        group.addChild(badDomainItem)

        val showAdvertisingItem = ActionItem("advertising", Localizer.get("Advertising"))
        // consentController may be null, and the comparison with true treats a null controller the
        // same as consent that is not yet completed.
        val adConsent = YoModel.licenseManager.isFree && YoModel.isAdsAvailable && (YoModel.ad.consentController?.isCompleted == true)
        showAdvertisingItem.setVisible(adConsent)
        group.addChild(showAdvertisingItem)

        val blockedAccountsItem = ActionItem("blocked_accounts", Localizer.get("Blocked accounts"))
        blockedAccountsItem.setVisible(YoModel.isUserAuthAvailable)
        group.addChild(blockedAccountsItem)

        val hyperWatchAccountsItem = ActionItem("banned_accounts", Localizer.get("Shadow-banned accounts"))
        hyperWatchAccountsItem.setVisible(Analytics.isDeveloper && YoModel.isUserAuthAvailable)
        group.addChild(hyperWatchAccountsItem)

        val reportItem = ActionItem("send_report", Localizer.get("Send report"))
        reportItem.setVisible(true)
        group.addChild(reportItem)

        val globalTimeZoneItem = CheckItem("show_device_time_for_home", Localizer.get("Show device time for home location"))
        val homeInfo = LocationInfoCollection.get(YoModel.locationManager.resolveHomeId())
        // The default state follows whether the home location's time region is questionable. A
        // stored override, when present, replaces it.
        globalTimeZoneItem.state.value = homeInfo.isQuestionableTimeRegion
        val override = GeneralOptions.toShowDeviceTimeZoneForHome
        if (override != null) {
            globalTimeZoneItem.state.value = override
        }
        globalTimeZoneItem.state.add(DeviceTimeZoneToggle)
        // Stays visible once the user has set an override. For example, with the region not
        // questionable and the override set to false, the item shows unchecked.
        globalTimeZoneItem.setVisible(homeInfo.isQuestionableTimeRegion || (GeneralOptions.toShowDeviceTimeZoneForHome != null))
        group.addChild(globalTimeZoneItem)
    }

    /**
     * Each toggle object writes the new state straight into GeneralOptions. checkNotNull throws
     * IllegalStateException if the item reports a null state.
     */
    private object HaveFunToggle : (Boolean?) -> Unit {
        override fun invoke(isEnabled: Boolean?) {
            GeneralOptions.haveFun.isEnabled = checkNotNull(isEnabled)
        }
    }

    private object ExitConfirmToggle : (Boolean?) -> Unit {
        override fun invoke(isEnabled: Boolean?) {
            GeneralOptions.toShowExitConfirmation = checkNotNull(isEnabled)
        }
    }

    private object SplashAdToggle : (Boolean?) -> Unit {
        override fun invoke(isEnabled: Boolean?) {
            GeneralOptions.toSkipPostSplashInterstitial = checkNotNull(isEnabled)
        }
    }


    private object LandscapeAnimToggle : (Boolean?) -> Unit {
        override fun invoke(isEnabled: Boolean?) {
            GeneralOptions.toAnimatePhotoLandscapes = checkNotNull(isEnabled)
        }
    }

    private object DeviceTimeZoneToggle : (Boolean?) -> Unit {
        override fun invoke(isEnabled: Boolean?) {
            GeneralOptions.toShowDeviceTimeZoneForHome = checkNotNull(isEnabled)
        }
    }

    companion object {
    }
}
