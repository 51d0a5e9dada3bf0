package car

import street.StreetLife

/**
 * A truck of the street life.
 */
class Truck(streetLife: StreetLife) : Car(streetLife)
