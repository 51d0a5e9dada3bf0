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
   private boolean disposed;
   private boolean paused;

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

   public final boolean isDisposed() {
      return this.disposed;
   }

   protected final void setDisposed(boolean disposed) {
      this.disposed = disposed;
   }

   public final boolean isPaused() {
      return this.paused;
   }

   protected final void setPaused(boolean paused) {
      this.paused = paused;
   }

   /**
    * The hosting activity's calls that a fragment does not get by itself; the activity passes
    * them on. By default nothing is done and a back press is not consumed.
    */
   public void onNewIntent(Intent intent) {
   }

   public void onPostResume() {
   }

   public void onWindowFocusChanged(boolean hasFocus) {
   }

   public boolean onBackPressed() {
      return false;
   }
}
