/*
 * Subclasses decide which car each createCar returns; createRandomCar and createSpecialCar help
 * them, and every car is built on the same street life. isActive is true only between the street
 * life's start and its disposal.
 */
package street

import car.Car
import car.Hatchback
import car.Minivan
import car.Pickup
import car.Sedan
import car.SpecialCar
import random.RandomSource

/**
 * Makes the cars of a street life; the car controller asks it for each new car.
 */
abstract class CarFactory(val streetLife: StreetLife) {
    abstract fun createCar(): Car

    fun isActive(): Boolean = streetLife.isStarted && !streetLife.isDisposed

    fun createSpecialCar(): SpecialCar = SpecialCar(streetLife)

    /**
     * One of the common cars, each as likely.
     */
    fun createRandomCar(): Car = when ((RandomSource.nextFloat() * 4).toInt()) {
        // The random value times 4 truncates to 0..3; a value of exactly 1 would give 4, which the
        // else branch makes a minivan.
        0 -> Sedan(streetLife)
        1 -> Hatchback(streetLife)
        2 -> Pickup(streetLife)
        else -> Minivan(streetLife)
    }
}
