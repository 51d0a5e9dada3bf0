/*
 * Reads four int fields of a flatbuffer table in place; a field the table omits reads as 0.
 */
package fb

import com.google.flatbuffers.Table
import java.nio.ByteBuffer

/**
 * Flatbuffer table of one atlas region: x, y, width and height in pixels (fields 0-3).
 */
class FbRegion : Table() {
    fun assign(i: Int, buffer: ByteBuffer): FbRegion {
        __reset(i, buffer)
        return this
    }

    /**
     * Vtable slots are 4 + 2 × field index: field 0 is slot 4, field 3 is slot 10.
     */
    fun x(): Int = int(4)
    fun y(): Int = int(6)
    fun width(): Int = int(8)
    fun height(): Int = int(10)

    private fun int(field: Int): Int {
        val o = __offset(field)
        return if (o != 0) bb.getInt(o + bb_pos) else 0
    }
}
