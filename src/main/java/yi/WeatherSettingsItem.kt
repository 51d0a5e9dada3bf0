package yi

/**
 * One entry of a location's weather settings: which weather it sets, and what is set now.
 */
class WeatherSettingsItem(val id: Int, val title: String, val description: String?)
