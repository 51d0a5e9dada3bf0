package train

import landscape.LandscapeView
import rs.lib.mp.pixi.DisplayObject

/**
 * The leading van of a train.
 */
class Locomotive(train: Train, landscapeView: LandscapeView, dob: DisplayObject) : Van(train, landscapeView, dob)
