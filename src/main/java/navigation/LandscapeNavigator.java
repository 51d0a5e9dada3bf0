package navigation;

import rs.lib.mp.event.Signal;
import rs.lib.mp.thread.GlThreadController;

/**
 * The window that shows the landscape: its mode, its pause state and the signals of its life
 * (start, stop, resume, reset, a native window opening over it and closing again).
 */
public abstract class LandscapeNavigator {
   public enum Mode {
      REGULAR,
      EDIT_LANDSCAPE
   }

   public final Signal<Object> onStart = new Signal<>();
   public final Signal<Object> onStop = new Signal<>();
   public final Signal<Object> onResumeSignal = new Signal<>();
   /**
    * Dispatched when the window starts over from its root location, so history kept on it is
    * cleared.
    */
   public final Signal<Object> onReset = new Signal<>();
   public final Signal<Object> onNativeWindowOpen = new Signal<>();
   public final Signal<Object> onNativeWindowClose = new Signal<>();

   private Mode mode = Mode.REGULAR;
   private boolean isPaused = false;
   private boolean isLandscapeChanged = false;

   public abstract GlThreadController getGlThreadController();

   public Mode getMode() {
      return this.mode;
   }

   public void setMode(Mode mode) {
      this.mode = mode;
   }

   public boolean isPaused() {
      return this.isPaused;
   }

   public void pause() {
      this.isPaused = true;
   }

   public void resume() {
      this.isPaused = false;
      this.onResumeSignal.dispatch(null);
   }

   public void onStart() {
      this.onStart.dispatch(null);
   }

   public void onStop() {
      this.onStop.dispatch(null);
   }

   public void onNativeWindowOpen() {
      this.onNativeWindowOpen.dispatch(null);
   }

   public void onNativeWindowClosed() {
      this.onNativeWindowClose.dispatch(null);
   }

   /**
    * Marks that the shown landscape was changed (edited or replaced) since it was opened.
    */
   public void setLandscapeChanged(boolean changed) {
      this.isLandscapeChanged = changed;
   }
}
