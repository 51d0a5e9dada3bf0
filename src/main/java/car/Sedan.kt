package car

import street.StreetLife

/**
 * A sedan of the street life.
 */
class Sedan(streetLife: StreetLife) : Car(streetLife)
