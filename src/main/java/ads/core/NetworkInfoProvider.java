/*
 * Records the active network's type as connection and a finer connection_type into the inherited
 * data store. Each collect call clears earlier values first, so with no active network the store
 * ends empty.
 */
package ads.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkInfoProvider extends DataProvider {

  /**
   * Mobile networks report their subtype name and other networks their type name. A null name
   * leaves an empty string.
   */
  public final void addConnectionType(NetworkInfo ni) {
    String connectionType = "";
    if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
      if (ni.getSubtypeName() != null) {
        connectionType = ni.getSubtypeName();
      }
    } else {
      if (ni.getTypeName() != null) {
        connectionType = ni.getTypeName();
      }
    }
    putValue("connection_type", connectionType);
  }

  public synchronized void collectNetworkState(Context context) {
    clear();

    try {
      final ConnectivityManager cm =
          (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      final NetworkInfo ni = (cm != null) ? cm.getActiveNetworkInfo() : null;

      if (ni != null) {
        putValue("connection", ni.getTypeName());
        addConnectionType(ni);
      }
    } catch (Throwable t) {
      Logger.debug("NetworkInfoDataProvider: No permissions for access to network state");
    }
  }
}
