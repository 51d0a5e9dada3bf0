package yo.lib.mp.model.appdata

/**
 * The app data files the app has downloaded.
 */
class AppdataRepository
