/*
 * Base tile load result that carries byte data along with the tile parameters it was requested
 * for.
 */
package talmelin

import tiles.TileParams

abstract class AbstractTileAd(private val tileParams: TileParams) : TileLoadResult<ByteArray>() {
    fun getTileParams(): TileParams {
        return tileParams
    }

    override fun toString(): String {
        val data = getData()
        // Null data and zero-length data both count as having no data.
        val hasData = data != null && data.isNotEmpty()
        return "${tileParams}, success=${isSuccess()}, hasData=$hasData"
    }
}
