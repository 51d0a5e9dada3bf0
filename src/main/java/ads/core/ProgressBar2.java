/*
 * Contract for a progress indicator that tracks the current time against a maximum and exposes its
 * view.
 */
package ads.core;

import android.view.View;

public interface ProgressBar2 {

  void setColor(int color);

  void setTimeChanged(float time);

  void setMaxTime(float maxTime);

  void setVisible(boolean visible);

  View getView();
}
