package car

import street.StreetLife

/**
 * A pickup of the street life.
 */
class Pickup(streetLife: StreetLife) : Car(streetLife)
