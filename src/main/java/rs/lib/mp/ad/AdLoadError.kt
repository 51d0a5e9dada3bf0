package rs.lib.mp.ad

import i18n.Localizer
import rs.lib.mp.RsError

/**
 * An ad that failed to load, with the ad network's error code.
 */
class AdLoadError(val errorCode: Int) : RsError("adLoadError", Localizer.translate("Error"), "errorCode=$errorCode")
