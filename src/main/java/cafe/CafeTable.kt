package cafe

import seat.SeatGroup

/**
 * A cafe table: its chairs are a seat group.
 */
class CafeTable(val name: String) : SeatGroup()
