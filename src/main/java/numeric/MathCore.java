package numeric;

/**
 * Root of the numeric helpers; MathBase and MathUtils hold the implementations.
 */
abstract class MathCore {
}
