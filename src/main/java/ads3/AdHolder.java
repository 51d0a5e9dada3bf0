/*
 * Wraps an ad that getAd hands back untyped, as a plain Object.
 */
package ads3;

public interface AdHolder {
    Object getAd();
}
