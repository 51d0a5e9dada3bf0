package car

import street.StreetLife

/**
 * A taxi of the street life.
 */
class Taxi(streetLife: StreetLife) : Car(streetLife)
