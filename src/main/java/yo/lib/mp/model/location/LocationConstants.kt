/*
 * Holds a fixed set of country ids and answers whether a given id is in it, without reading any
 * server data.
 */
package yo.lib.mp.model.location

/**
 * Location facts that do not depend on the server.
 */
object LocationConstants {
    /**
     * Countries whose radar imagery comes from Foreca, by GeoNames country id (as
     * [LocationInfo.countryId] carries them): the Nordic and Baltic countries and western and
     * central Europe.
     */
    private val FORECA_RADAR_COUNTRY_IDS = setOf(
        "660013",  // Finland
        "2661886", // Sweden
        "3144096", // Norway
        "2623032", // Denmark
        "453733",  // Estonia
        "458258",  // Latvia
        "597427",  // Lithuania
        "798544",  // Poland
        "2921044", // Germany
        "2750405", // Netherlands
        "2802361", // Belgium
        "3017382", // France
        "2635167", // United Kingdom
        "2963597", // Ireland
        "2782113", // Austria
        "2658434", // Switzerland
        "3077311", // Czechia
    )

    /**
     * A null or unknown id gives false.
     */
    fun isForecaRadarCountry(countryId: String?): Boolean = countryId in FORECA_RADAR_COUNTRY_IDS
}
