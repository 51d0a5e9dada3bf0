/*
 * String keys naming images; INSTANCE is the only instance because the constructor is private. The
 * key is the string value, not the constant's name, and several differ. MAP is "map_grey", WEATHER
 * is "cloud_queue_grey", AUTHOR_LANDSCAPE is "eiffel_tower" and EGG_HUNT is "egg_hunt_welcome".
 * Callers should therefore use the constants rather than building strings from the names. Several
 * values, such as "venice_water", "radar_preview" and "sber_gradient", match field names in
 * R.drawable. Others, such as "cake", "refresh" and "yowindow_square", have no R.drawable field of
 * that name.
 */
package yo.lib.mp.model.ui;

public final class YoWindowImages {
    public static final String ALL_LANDSCAPES_AVAILABLE = "all_landscapes_available";
    public static final String AMBULANCE = "ambulance";
    public static final String AUTHOR_LANDSCAPE = "eiffel_tower";
    public static final String CAKE = "cake";
    public static final String EGG_HUNT = "egg_hunt_welcome";
    public static final String FILLWORDS = "fillwords";
    public static final YoWindowImages INSTANCE = new YoWindowImages();
    public static final String HEART = "heart";
    public static final String LANDSCAPE = "landscape";
    public static final String LOCATION_CITY = "location_city";
    public static final String MAP = "map_grey";
    public static final String NEW_YORK_NO_ADS = "new_york_no_ads";
    public static final String NOTIFICATION_FORECAST = "notification_forecast";
    public static final String OCEAN_PROMO_512 = "ocean_promo_512";
    public static final String OPEN_ANY_LANDSCAPE = "open_any_landscape";
    public static final String PARIS = "paris";
    public static final String RADAR = "radar_grey";
    public static final String RADAR_PREVIEW = "radar_preview";
    public static final String REFRESH = "refresh";
    public static final String REPORT_WEATHER = "report_weater";
    public static final String SBER_GRADIENT = "sber_gradient";
    public static final String SEND = "send";
    public static final String SETTINGS = "settings";
    public static final String SHARE = "share";
    public static final String STATION_PROMO_512 = "station_promo_512";
    public static final String TEMPERATURE_STATUS = "temperature_status";
    public static final String VENICE_WATER = "venice_water";
    public static final String WALLPAPER = "wallpaper";
    public static final String WEATHER = "cloud_queue_grey";
    public static final String YOWINDOW_CIRCLE = "yowindow_circle";
    public static final String YOWINDOW_SQUARE = "yowindow_square";

    private YoWindowImages() {
    }
}
