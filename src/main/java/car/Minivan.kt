package car

import street.StreetLife

/**
 * A minivan of the street life.
 */
class Minivan(streetLife: StreetLife) : Car(streetLife)
