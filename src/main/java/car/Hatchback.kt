package car

import street.StreetLife

/**
 * A hatchback of the street life.
 */
class Hatchback(streetLife: StreetLife) : Car(streetLife)
