package car

import street.StreetLife

/**
 * A bus of the street life.
 */
class Bus(streetLife: StreetLife) : Car(streetLife)
