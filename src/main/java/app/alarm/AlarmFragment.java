package app.alarm;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Active starts true and dismissed starts false; subclasses change them through the protected
 * setters.
 */
public abstract class AlarmFragment extends Fragment {
   private boolean active = true;
   private boolean dismissed;

   public abstract void handleIntent(Intent intent);

   public final boolean isActive() {
      return this.active;
   }

   public final boolean isDismissed() {
      return this.dismissed;
   }

   public abstract boolean isRunning();

   protected final void setActive(boolean active) {
      this.active = active;
   }

   public abstract void setAlarmRunning(boolean running);

   protected final void setDismissed(boolean dismissed) {
      this.dismissed = dismissed;
   }

   public abstract void startAlarm();
}
