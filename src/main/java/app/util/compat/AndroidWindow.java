/*
 * Base of the Android landscape window: subclasses supply closing, premium and permission
 * handling, and call setRoot once the scene is built. The constructor makes a GL thread controller
 * over the main thread. dispose marks the window disposed, finishes that controller and disposes
 * onChangesRequested, after which isGlThreadReady is false. refresh only sends its force flag
 * through onChangesRequested; its listeners do the work.
 */
package app.util.compat;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import mainwindow.MainScene;
import navigation.LandscapeNavigator;
import permissions.PermissionCallback;
import rs.lib.mp.event.Signal;
import rs.lib.mp.thread.GlThreadController;
import rs.lib.mp.thread.Threads;

/**
 * The landscape window on Android: the activity and view it lives in, the fragment hosting it and
 * the thread its GL work runs on. The host decides how closing, premium and permission requests
 * are carried out.
 */
public abstract class AndroidWindow extends LandscapeNavigator {
   /**
    * Dispatched when the window's pending changes should be applied.
    */
   public final Signal<Object> onChangesRequested = new Signal<>();

   private final Activity activity;
   /**
    * The view the window's GL view is put in.
    */
   protected final View androidView;
   private final GlThreadController glThreadController;
   private Fragment fragment;
   private MainScene root;
   private boolean isDisposed = false;

   public AndroidWindow(Activity activity, View androidView, String name) {
      this.activity = activity;
      this.androidView = androidView;
      this.glThreadController = new GlThreadController(Threads.mainThread());
   }

   public abstract void requestClose();

   public abstract void openPremium(int i);

   public abstract void requestPermissions(String[] permissions, PermissionCallback callback);

   /**
    * Asks for the folder the landscapes are stored in, when it is needed and not picked yet.
    */
   public void initLandscapeStorage() {
      // Windows that store landscapes must override this; the base call throws
      // UnsupportedOperationException.
      throw new UnsupportedOperationException("this window stores no landscapes");
   }

   public void openSettings() {
      // Same rule here: without an override, opening settings throws.
      throw new UnsupportedOperationException("this window has no settings");
   }

   public Context getContext() {
      // The activity serves as the context.
      return this.activity;
   }

   public Fragment getFragment() {
      // Null until setFragment is called.
      return this.fragment;
   }

   public void setFragment(Fragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public GlThreadController getGlThreadController() {
      return this.glThreadController;
   }

   /**
    * The scene the window shows; set once the window has built it.
    */
   public MainScene getRoot() {
      // Throws IllegalStateException until setRoot has run, and again after setRoot(null);
      // getGlRoot shares this.
      if (this.root == null) {
         throw new IllegalStateException("window root is not built yet");
      }
      return this.root;
   }

   @Override
   public MainScene getGlRoot() {
      return getRoot();
   }

   protected void setRoot(MainScene root) {
      this.root = root;
   }

   /**
    * The GL thread takes work until the window is disposed.
    */
   public boolean isGlThreadReady() {
      // False once dispose has run, or once the controller reports itself finished.
      return !this.isDisposed && !this.glThreadController.isFinished();
   }

   /**
    * Opens the purchase page showing the offer at pageIndex.
    */
   public void openPurchasePage(int pageIndex) {
      this.openPremium(pageIndex);
   }

   /**
    * The model changed under the window (another location was selected): the window's pending
    * changes are applied; with force even when nothing seems changed.
    */
   public void refresh(boolean force) {
      // The Boolean force travels as the signal's Object payload.
      this.onChangesRequested.dispatch(force);
   }

   public boolean isDisposed() {
      return this.isDisposed;
   }

   public void dispose() {
      // The flag goes first, so isGlThreadReady is already false while the controller finishes.
      this.isDisposed = true;
      this.glThreadController.finish(true);
      this.onChangesRequested.dispose();
   }
}
