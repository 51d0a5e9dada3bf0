/*
 * Builds the location search URL from the server base URL, the query, the current locale's
 * language code, the fixed value 30 and the string "search".
 */
package yo.lib.mp.model.location;

import i18n.Localizer;

import yo.lib.mp.model.server.LocationServer;
import yo.lib.mp.model.server.YoServer;

public final class LocationSuggestionTaskKt {
    static final String buildUrl(String query) {
        return LocationServer.composeLocationSearchUrl(YoServer.getLocationServerUrl(), query, Localizer.toLanguageCode(Localizer.getLocale()), 30, "search");
    }
}
