/*
 * Ad source that reports availability and loading state and accepts a listener and a request.
 */
package ads3;

public interface AdSource {
    boolean isAvailable();

    boolean isLoading();

    void setListener(AdHolder listener);

    void setRequest(AdEventListener listener);
}
