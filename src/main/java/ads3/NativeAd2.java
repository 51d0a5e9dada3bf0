/*
 * Handle to a native ad whose only operation is destroy.
 */
package ads3;

public interface NativeAd2 {
    void destroy();
}
