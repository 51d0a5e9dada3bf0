/*
 * A base type with one abstract download call; each subclass decides what happens with the result.
 */
package yo.lib.mp.model.location

/**
 * Fetches the info of a location by id; clientItem tells the server which part of the app asks.
 */
abstract class LocationInfoDownloader {
    abstract fun download(locationId: String, clientItem: String)
}
