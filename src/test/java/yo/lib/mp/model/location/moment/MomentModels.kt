/*
 * Test helpers that build a moment model on a location of its own and move that location to a
 * chosen info.
 */
package yo.lib.mp.model.location.moment

import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.LocationManager

/**
 * A moment model at a location of its own, off the host: its location manager has not started, so
 * the location's weather is neither read nor asked for.
 */
fun testMomentModel(): MomentModel = MomentModel(Location(LocationManager(), "test"), "test")

/**
 * Puts the model's location at [info], as the location manager hands on a chosen location.
 */
fun MomentModel.place(info: LocationInfo) {
    // Every info placed here gets this same id, so the put and the select below both go by that
    // one id.
    info.serverInfo.id = LocationId.normalizeId("990001")
    LocationInfoCollection.put(info)
    location.select(checkNotNull(info.id))
}
