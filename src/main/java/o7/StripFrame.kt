package o7

import rs.lib.mp.pixi.TextureRegion

/**
 * A three-slice strip: the texture with a cap of [start] at its start and of [end] at its end,
 * along the orientation ("horizontal" or "vertical"); the part between them stretches.
 */
class StripFrame(
    val texture: TextureRegion,
    val start: Float,
    val end: Float,
    val orientation: String = "horizontal"
)
