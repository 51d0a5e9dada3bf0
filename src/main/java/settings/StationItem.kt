package settings

import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.StationInfo

/**
 * A weather station near the location, that current weather may be taken from.
 */
class StationItem(val station: StationInfo) : ListItem(ItemType.TYPE_STATION) {
    /**
     * Personal weather stations, but for the free ones, need the unlimited license.
     */
    val isLocked: Boolean
        get() = station.isPws && !station.isFree && !YoModel.licenseManager.isUnlimited
}
