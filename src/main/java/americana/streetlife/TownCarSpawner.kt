/*
 * Supplies cars for the street traffic by choosing among weighted providers, each of which builds
 * and tunes one car kind. `createCar()` calls `pickRandomCar()` and prepares the result. While
 * `isActive()` is true, a 10% shortcut returns a variant-1 hatchback before the weighted list is
 * used. Two providers delegate back to the factory's own special-car and random-car methods
 * through companion helpers.
 */
package americana.streetlife

import car.Bus
import car.Car
import car.Coupe
import car.Hatchback
import car.Minivan
import car.Motorbike
import car.Pickup
import car.Sedan
import car.SpecialCar
import car.Taxi
import car.Truck
import car.Van
import car.VintageCar
import function.Provider
import kotlin.random.Random
import random.RandomUtil
import random.WeightedItem
import street.CarFactory
import street.StreetLife

/**
 * Registered as the car factory by AmericanaStreetLife's car controller.
 */
class TownCarSpawner(streetLife: StreetLife) : CarFactory(streetLife) {
    // Car providers with their weights for the random pick
    private val carSuppliers = listOf(
        WeightedItem(0.2f, VanSpawner(streetLife)),
        WeightedItem(0.2f, TaxiSpawner(streetLife)),
        WeightedItem(0.1f, SedanSpawner(streetLife)),
        WeightedItem(0.1f, HatchbackSpawner(streetLife)),
        WeightedItem(0.1f, WagonSpawner(streetLife)),
        WeightedItem(0.1f, CoupeSpawner(streetLife)),
        WeightedItem(0.05f, PickupSpawner(streetLife)),
        WeightedItem(0.05f, MinivanSpawner(streetLife)),
        WeightedItem(0.2f, ConvertibleSpawner(streetLife)),
        WeightedItem(0.05f, VintageCarSpawner(streetLife)),
        WeightedItem(0.05f, BusSpawner(streetLife)),
        WeightedItem(0.01f, MotorbikeSpawner(streetLife)),
        WeightedItem(0.1f, TruckSpawner(streetLife)),
        WeightedItem(0.03f, ScooterSpawner(streetLife)),
        WeightedItem(0.01f, object : Provider {
            // Inside the anonymous Provider, `this` is the provider, so the label is needed to
            // reach the spawner.
            override fun run(): SpecialCar = carOf(this@TownCarSpawner)
        }),
        WeightedItem(0.1f, object : Provider {
            override fun run(): Car = sideCarOf(this@TownCarSpawner)
        })
    )

    /**
     * The shortcut needs both `isActive()` and a random draw below 0.1. Otherwise the draw comes
     * from the weighted list, where a van or taxi at 0.2 weighs twenty times a motorbike at 0.01.
     */
    private fun pickRandomCar(): Car {
        if (isActive() && Random.nextDouble() < 0.1) {
            val car = Hatchback(streetLife)
            car.variant = 1
            return car
        }
        // The cast requires the weighted pick to yield a Car instance.
        return RandomUtil.pickWeighted(carSuppliers) as Car
    }

    /**
     * `prepare()` is applied to every car, including the hatchback shortcut, before the car is
     * handed out.
     */
    override fun createCar(): Car {
        val car = pickRandomCar()
        car.prepare()
        return car
    }

    private class VintageCarSpawner(private val streetLife: StreetLife) : Provider {
        override fun run(): Any {
            val vintageCar = VintageCar(streetLife)
            // Only the body tint slot is set, to 0.6.
            vintageCar.tints[VintageCar.TINT_BODY] = 0.6f
            return vintageCar
        }
    }

    private class BusSpawner(private val streetLife: StreetLife) : Provider {
        override fun run(): Any = Bus(streetLife)
    }

    private class MotorbikeSpawner(private val streetLife: StreetLife) : Provider {
        override fun run(): Any {
            val motorbike = Motorbike(streetLife)
            // Half of the motorbikes carry a passenger.
            if (Random.nextDouble() < 0.5) {
                motorbike.hasPassenger = true
            }
            return motorbike
        }
    }

    private class TruckSpawner(private val streetLife: StreetLife) : Provider {
        override fun run(): Any = Truck(streetLife)
    }

    /**
     * Builds a mini sedan in compact mode, with a speed range narrowed to 0.15–0.2.
     */
    private class ScooterSpawner(private val streetLife: StreetLife) : Provider {
        override fun run(): Any {
            val scooter = Sedan(streetLife)
            scooter.isMini = true
            scooter.setCompactMode(true)
            scooter.getSpeedRange().set(0.15f, 0.2f)
            return scooter
        }
    }

    private class VanSpawner(private val streetLife: StreetLife) : Provider {
        override fun run(): Any = Van(streetLife)
    }

    private class TaxiSpawner(private val streetLife: StreetLife) : Provider {
        override fun run(): Any {
            val taxi = Taxi(streetLife)
            // The variant is chosen at random from 1 and 0, and the speed range is 0.1–0.3.
            taxi.variant = RandomUtil.pick(intArrayOf(1, 0))
            taxi.getSpeedRange().set(0.1f, 0.3f)
            return taxi
        }
    }

    private class SedanSpawner(private val streetLife: StreetLife) : Provider {
        override fun run(): Any = Sedan(streetLife)
    }

    private class HatchbackSpawner(private val streetLife: StreetLife) : Provider {
        override fun run(): Any = Hatchback(streetLife)
    }

    /**
     * Hatchbacks come in three forms here: the default from HatchbackSpawner, variant 1 from the
     * shortcut and variant 2 from this provider.
     */
    private class WagonSpawner(private val streetLife: StreetLife) : Provider {
        override fun run(): Any {
            val wagon = Hatchback(streetLife)
            wagon.variant = 2
            return wagon
        }
    }

    private class CoupeSpawner(private val streetLife: StreetLife) : Provider {
        override fun run(): Any {
            val coupe = Coupe(streetLife)
            coupe.isConvertible = false
            return coupe
        }
    }

    private class PickupSpawner(private val streetLife: StreetLife) : Provider {
        override fun run(): Any = Pickup(streetLife)
    }

    private class MinivanSpawner(private val streetLife: StreetLife) : Provider {
        override fun run(): Any = Minivan(streetLife)
    }

    /**
     * Same Coupe class as CoupeSpawner, but with `isConvertible` set to true and its own weight of
     * 0.2.
     */
    private class ConvertibleSpawner(private val streetLife: StreetLife) : Provider {
        override fun run(): Any {
            val convertible = Coupe(streetLife)
            convertible.isConvertible = true
            return convertible
        }
    }

    companion object {
        /**
         * Let the anonymous providers call the factory's special-car and random-car creation on
         * the given spawner.
         */
        fun carOf(spawner: TownCarSpawner): SpecialCar = spawner.createSpecialCar()

        fun sideCarOf(spawner: TownCarSpawner): Car = spawner.createRandomCar()
    }
}
