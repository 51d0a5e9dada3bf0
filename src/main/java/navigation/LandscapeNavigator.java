/*
 * Base class for the landscape window. It keeps the mode, pause, landscape-changed, interstitial
 * and pending-start flags, and it turns lifecycle calls into signal dispatches for listeners.
 * Subclasses supply the GL thread controller and the scene, and they override the model, wizard,
 * splash ad and offer hooks. The defaults of those hooks throw UnsupportedOperationException, so
 * callers may use only the hooks the concrete window supports. The sky cutout controller, splash
 * ad controller and offer factory are made on the first get and then reused; the splash ad
 * controller can be disposed and made again later.
 */
package navigation;

import he.LandscapeWizardBase;
import mainwindow.MainScene;
import mainwindow.OfferFactory;
import mainwindow.WindowModel;
import rs.lib.mp.task.Task;
import skycutout.SkyCutoutController;
import yo.lib.mp.model.landscape.GeoLandscapeBinding;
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

   /**
    * Starts as REGULAR. setMode dispatches no signal, so code that depends on the mode has to read
    * getMode when it needs it.
    */
   private Mode mode = Mode.REGULAR;
   private boolean isPaused = false;
   private boolean isLandscapeChanged = false;
   /**
    * True only between onNativeWindowOpen and the next onNativeWindowClosed or onStop, whichever
    * comes first.
    */
   private boolean isActivityPendingStart = false;
   private boolean isShowingInterstitial = false;
   /**
    * Null until the first getSplashAdController call, and null again after
    * disposeSplashAdController.
    */
   private NativePopupAdController splashAdController;
   private OfferFactory offerFactory;

   public abstract GlThreadController getGlThreadController();

   /**
    * The scene the window shows: its stage, its screen and its wait screen.
    */
   public abstract MainScene getGlRoot();

   /**
    * What holds the window's screen: its scene.
    */
   public MainScene getScreenHolder() {
      // By default the scene itself is the screen holder; a subclass may return a different one.
      return getGlRoot();
   }

   /**
    * The window's model: its location and the moment shown there.
    */
   public WindowModel getModel() {
      throw new UnsupportedOperationException("this window has no model");
   }

   /**
    * The platform side of the landscape wizard.
    */
   public LandscapeWizardBase getPlatformUi() {
      throw new UnsupportedOperationException("this window makes no landscapes");
   }

   /**
    * The platform UI the editor's pages call for native screens (the sky eraser).
    */
   public LandscapeWizardBase getNativeUi() {
      return getPlatformUi();
   }

   /**
    * Built from getPlatformUi. In a window that does not override that method, the first get
    * throws and the field stays null.
    */
   private SkyCutoutController skyCutoutController;

   /**
    * Opens the sky cutout screen through the platform UI; made on first use.
    */
   public SkyCutoutController getSkyCutoutController() {
      if (skyCutoutController == null) {
         skyCutoutController = new SkyCutoutController(getPlatformUi());
      }
      return skyCutoutController;
   }

   /**
    * The load of the landscape the window opens, null when none runs or was started.
    */
   public Task getLandscapeOpenTask() {
      return null;
   }

   /**
    * Told when the landscape wizard completes.
    */
   public WizardListener getWizardListener() {
      throw new UnsupportedOperationException("this window makes no landscapes");
   }

   /**
    * The landscape wizard made the landscape; the binding tells the location it belongs to.
    */
   public void onLandscapeCreated(String landscapeId, GeoLandscapeBinding binding) {
      throw new UnsupportedOperationException("this window makes no landscapes");
   }

   public interface WizardListener {
      void onComplete();
   }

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
      // Only sets the flag; unlike resume, pausing dispatches no signal.
      this.isPaused = true;
   }

   public void resume() {
      // The flag is cleared before the dispatch, so onResumeSignal listeners already see isPaused
      // as false.
      this.isPaused = false;
      this.onResumeSignal.dispatch(null);
   }

   public void onStart() {
      this.onStart.dispatch(null);
   }

   public void onStop() {
      // Once this window stops, any native window that was opening has covered it, so the pending
      // flag is cleared before the stop listeners run.
      this.isActivityPendingStart = false;
      this.onStop.dispatch(null);
   }

   public void onNativeWindowOpen() {
      // Set before the dispatch, so onNativeWindowOpen listeners already see the pending flag.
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
         // In the base class the factory throws. The field then stays null, and every call throws
         // until a subclass overrides the factory.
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
         // Follows the same lazy pattern as the splash controller. The base createOfferFactory
         // throws, so only windows that override it get a factory.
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
         // Clearing the field lets a later getSplashAdController build a fresh controller instead
         // of returning the disposed one.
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

   public boolean isLandscapeChanged() {
      return this.isLandscapeChanged;
   }
}
