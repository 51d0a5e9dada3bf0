/*
 * A single method that stores one keyed value for the activity's result.
 */
package valdero.properties;

/**
 * An activity that collects values for the result it hands back to its caller.
 */
public interface ResultHost {
    void setResult(String key, Object value);
}
