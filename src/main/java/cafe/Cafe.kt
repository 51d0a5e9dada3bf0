/*
 * Keeps each table both in its own list and among the street life's seat groups, and holds every
 * chair in its own seats, while a chair that already has a table also joins that table's seats.
 */
package cafe

import seat.SeatGroup
import street.StreetLife

/**
 * A street cafe: its tables, and all its chairs as one seat group. A table is a seat group of the
 * street life too.
 */
class Cafe(val streetLife: StreetLife) : SeatGroup() {
    val tables = ArrayList<CafeTable>()

    fun addTable(table: CafeTable) {
        tables.add(table)
        streetLife.seatGroups.add(table)
    }

    /**
     * The chair's place is given in the view's units; it is kept in the street's.
     */
    fun addChair(chair: CafeChair) {
        val s = streetLife.getVectorScale()
        chair.x /= s
        chair.z /= s
        seats.add(chair)
        chair.table?.seats?.add(chair)
    }
}
