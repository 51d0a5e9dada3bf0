package yo.lib.mp.model.radar

/**
 * The weather radar of the model.
 */
class YoRadar
