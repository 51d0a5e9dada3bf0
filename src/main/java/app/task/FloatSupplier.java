/*
 * Single method that yields a float on each call.
 */
package app.task;

public interface FloatSupplier {
   float run();
}
