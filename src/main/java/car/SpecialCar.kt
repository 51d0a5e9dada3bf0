package car

import street.StreetLife

/**
 * A rare car of a service (an ambulance or the police).
 */
class SpecialCar(streetLife: StreetLife) : Car(streetLife)
