package app.ui.theme

import rs.lib.mp.pixi.Image

/**
 * The arrow beside the wind speed, turned to the direction the wind comes from.
 */
class WindArrow(image: Image) : Arrow(image)
