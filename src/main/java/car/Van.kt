package car

import street.StreetLife

/**
 * A delivery van (not the train's van, train.Van).
 */
class Van(streetLife: StreetLife) : Car(streetLife)
