/*
 * Keeps seats in list order and a private map from each kept seat to its man. findFreeSeat must
 * have kept a seat before takeSeat is called for it.
 */
package seat

import man.Man
import man.RouteScript
import street.StreetLocation

/**
 * Seats men may take: a seat found free is kept for the man ([findFreeSeat]), who then walks to it
 * ([takeSeat]) and sits.
 */
open class SeatGroup {
    val seats = ArrayList<StreetLocation>()

    private val guests = HashMap<StreetLocation, Man>()

    fun findFreeSeat(man: Man): StreetLocation? {
        // Takes the first seat in list order with no guest. The result is null, with nothing kept,
        // when every seat is taken or the list is empty.
        val seat = seats.firstOrNull { it !in guests } ?: return null
        guests[seat] = man
        return seat
    }

    fun takeSeat(seat: StreetLocation) {
        // Throws IllegalStateException for a seat that findFreeSeat never kept. Otherwise the man
        // is sent along a route from where he stands.
        val man = checkNotNull(guests[seat]) { "seat not kept for anyone" }
        val route = man.streetLife.getMenController().findRoute(man.getLocation(), seat)
        man.runScript(RouteScript(man, route))
    }
}
