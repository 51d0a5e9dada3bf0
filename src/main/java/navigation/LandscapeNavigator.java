package navigation;

import mainwindow.OfferFactory;
import rs.lib.mp.event.Signal;
import rs.lib.mp.thread.GlThreadController;
import yo.lib.mp.model.ad.NativePopupAdController;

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
   private boolean isActivityPendingStart = false;
   private boolean isShowingInterstitial = false;
   private NativePopupAdController splashAdController;
   private OfferFactory offerFactory;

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
      this.isActivityPendingStart = false;
      this.onStop.dispatch(null);
   }

   public void onNativeWindowOpen() {
      this.isActivityPendingStart = true;
      this.onNativeWindowOpen.dispatch(null);
   }

   public void onNativeWindowClosed() {
      this.isActivityPendingStart = false;
      this.onNativeWindowClose.dispatch(null);
   }

   /**
    * A native window is opening over this one and has not covered it yet (the window is not
    * stopped).
    */
   public boolean isActivityPendingStart() {
      return this.isActivityPendingStart;
   }

   /**
    * An interstitial ad covers the window.
    */
   public boolean isShowingInterstitial() {
      return this.isShowingInterstitial;
   }

   public void setShowingInterstitial(boolean value) {
      this.isShowingInterstitial = value;
   }

   /**
    * The controller of the native ad shown in a dialog over the window; made on first use.
    */
   public NativePopupAdController getSplashAdController() {
      if (this.splashAdController == null) {
         this.splashAdController = this.createSplashAdController();
      }
      return this.splashAdController;
   }

   protected NativePopupAdController createSplashAdController() {
      throw new UnsupportedOperationException("this window shows no splash ads");
   }

   /**
    * Makes the offers of paid features shown over the window; made on first use.
    */
   public OfferFactory getOfferFactory() {
      if (this.offerFactory == null) {
         this.offerFactory = this.createOfferFactory();
      }
      return this.offerFactory;
   }

   protected OfferFactory createOfferFactory() {
      throw new UnsupportedOperationException("this window shows no offers");
   }

   /**
    * Disposes the splash ad controller, if one was made.
    */
   protected void disposeSplashAdController() {
      if (this.splashAdController != null) {
         this.splashAdController.dispose();
         this.splashAdController = null;
      }
   }

   /**
    * Marks that the shown landscape was changed (edited or replaced) since it was opened.
    */
   public void setLandscapeChanged(boolean changed) {
      this.isLandscapeChanged = changed;
   }
}
