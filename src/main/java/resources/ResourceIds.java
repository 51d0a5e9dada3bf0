/*
 * Holds one style resource id in a public static field that is not final, so it can be reassigned
 * at run time.
 */
package resources;

public abstract class ResourceIds {

    public static int styleId = 2131428711;
}
