/*
 * Ad loader that reports whether it is loading and accepts an AdHolder as its listener.
 */
package ads3;

public interface AdLoader2 {
    boolean isLoading();

    void setListener(AdHolder listener);
}
