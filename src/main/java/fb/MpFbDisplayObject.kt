/*
 * Wraps a position in a flatbuffer byte buffer and reads each field from the buffer on every call,
 * making new wrappers for regions and children rather than caching them. getRoot locates the root
 * table and childAt walks down from there. Every number is stored as text, so callers parse it
 * themselves.
 */
package fb

import com.google.flatbuffers.Table
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Flatbuffer table of one display-object node, the "FbDisplayObject" root type of a sprite tree
 * file. Fields: 0 name, 1 type ("image", "movieClip" or none for a container), 2 x, 3 y, 4 pivotX,
 * 5 pivotY, 6 rotation, 7 alpha, 8 exported (all text as the source wrote it, null when absent),
 * 9 region, 10 regions (frames), 11 children.
 */
class MpFbDisplayObject : Table() {
    fun assign(i: Int, buffer: ByteBuffer): MpFbDisplayObject {
        __reset(i, buffer)
        return this
    }

    fun name(): String? = string(4)
    fun type(): String? = string(6)
    fun x(): String? = string(8)
    fun y(): String? = string(10)
    fun pivotX(): String? = string(12)
    fun pivotY(): String? = string(14)
    fun rotation(): String? = string(16)
    fun alpha(): String? = string(18)
    fun exported(): String? = string(20)

    fun region(): FbRegion? {
        val o = __offset(22)
        // region is a single table reached by an offset, so __indirect follows it; an absent field
        // gives null.
        return if (o != 0) FbRegion().assign(__indirect(o + bb_pos), bb) else null
    }

    fun regionCount(): Int = vectorLength(24)

    fun regionAt(j: Int): FbRegion = FbRegion().assign(element(24, j), bb)

    fun childCount(): Int = vectorLength(26)

    fun childAt(j: Int): MpFbDisplayObject = MpFbDisplayObject().assign(element(26, j), bb)

    private fun string(field: Int): String? {
        val o = __offset(field)
        return if (o != 0) __string(o + bb_pos) else null
    }

    private fun vectorLength(field: Int): Int {
        val o = __offset(field)
        // __vector_len takes the offset relative to the table, unlike __indirect above, which
        // needs bb_pos added.
        return if (o != 0) __vector_len(o) else 0
    }

    private fun element(field: Int, j: Int): Int {
        val n = vectorLength(field)
        // The bounds check gives a clear message instead of reading past the vector's end.
        if (j < 0 || j >= n) throw IndexOutOfBoundsException("index $j, count $n")
        // Vector entries are 4-byte offsets; __indirect turns the one at index j into the child
        // table's position.
        return __indirect(__vector(__offset(field)) + j * 4)
    }

    companion object {
        const val TYPE_NAME = "FbDisplayObject"

        @JvmStatic
        fun getRoot(buffer: ByteBuffer): MpFbDisplayObject {
            // FlatBuffers data is little-endian, so the order is set before reading the first int,
            // which is the offset from the buffer's position to the root table.
            buffer.order(ByteOrder.LITTLE_ENDIAN)
            return MpFbDisplayObject().assign(buffer.getInt(buffer.position()) + buffer.position(), buffer)
        }
    }
}
