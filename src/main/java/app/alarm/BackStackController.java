/*
 * Ties a BackStack to location selection. Selecting a non-home location pushes a LocationItem.
 * goBack pops, and the pop listener selects the new top's location, or the root location once the
 * stack is empty, then applies the choice and refreshes the window. The window's reset event
 * clears the stack. dispose detaches both listeners and nulls the window and the stack, so no
 * other method works after it.
 */
package app.alarm;

import app.util.compat.AndroidWindow;

import diagnostics.Diagnostics;

import navigation.LandscapeNavigator;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import system.Log;

import validation.Validate;

import yo.host.YoHost;
import yo.lib.mp.model.location.LocationManager;

public class BackStackController {
   private final EventListener clearListener = new EventListener() {
      public void onClear(Event event) {
         BackStackController.this.stack.clear();
      }

      @Override
      public void onEvent(Object event) {
         this.onClear((Event)event);
      }
   };
   private AndroidWindow model;
   private EventListener popListener = new EventListener() {
      public void onPop(Event event) {
         BackStack.PopEvent popEvent = (BackStack.PopEvent)event;
         BackStack.BackStackItem item = popEvent.item;
         // Pops that leave a non-location item on top are ignored; a null item means the stack
         // emptied, so the root location is used.
         if (item instanceof BackStack.LocationItem || item == null) {
            String locationId = BackStackController.this.rootLocation;
            BackStack.BackStackItem top = popEvent.item;
            if (top != null) {
               // The instanceof test above guarantees that a non-null item here is a LocationItem.
               String itemLocationId = ((BackStack.LocationItem)top).locationId;
               if (itemLocationId != null) {
                  locationId = itemLocationId;
               }
            }

            StringBuilder message = new StringBuilder();
            message.append("onBackStackPop: switching location to ");
            message.append(locationId);
            Log.info("YoBackStackController", message.toString());
            LocationManager manager = YoHost.getInstance().getModel().getLocationManager();
            manager.selectLocation(locationId, true);
            manager.apply();
            BackStackController.this.model.refresh(true);
         }
      }

      @Override
      public void onEvent(Object event) {
         this.onPop((Event)event);
      }
   };
   /**
    * Location selected when the stack empties; it starts as "#home".
    */
   private String rootLocation;
   private BackStack stack;

   public BackStackController(AndroidWindow model) {
      this.stack = new BackStack();
      this.rootLocation = "#home";
      this.model = model;
      this.stack.changed.addListener(this.popListener);
      this.model.onReset.add(this.clearListener);
   }

   public void changeRootLocation(String locationId) {
      StringBuilder message = new StringBuilder();
      message.append("changeRootLocation: ");
      message.append(locationId);
      Log.info("YoBackStackController", message.toString());
      Diagnostics.check();
      Validate.notNull(locationId, "location id can not be null");
      this.rootLocation = locationId;
      // When the top item already shows the new root location, the bottom item is removed.
      if (!this.stack.isEmpty()) {
         BackStack.BackStackItem top = this.stack.peek();
         if (top instanceof BackStack.LocationItem) {
            BackStack.LocationItem locationItem = (BackStack.LocationItem)top;
            if (locationId.equals(locationItem.locationId)) {
               this.stack.removeBottom();
            }
         }

      }
   }

   public void dispose() {
      this.stack.changed.removeListener(this.popListener);
      LandscapeNavigator navigator = this.model;
      if (navigator != null) {
         navigator.onReset.remove(this.clearListener);
      }

      this.model = null;
      this.stack = null;
   }

   public boolean goBack() {
      Diagnostics.check();
      return this.stack.pop();
   }

   public void onLocationSelect(String locationId, boolean skipIfEmpty) {
      StringBuilder message = new StringBuilder();
      message.append("onLocationSelect: ");
      message.append(locationId);
      Log.info("YoBackStackController", message.toString());
      Diagnostics.check();
      Validate.notNull(locationId, "locationId can't be null");
      Validate.isTrue(!"#home".equals(locationId), "Home not allowed here");
      BackStack.BackStackItem top = this.stack.peek();
      // With skipIfEmpty set and an empty stack, nothing is pushed, so the selection is not
      // recorded.
      if (skipIfEmpty && top == null) {
         Log.info("YoBackStackController", "onLocationSelect: skipping");
      } else {
         BackStack.BackStackItem item = new BackStack.LocationItem(locationId);
         // A null top never equals the new item, so the first item is always pushed.
         if (item.equals(top)) {
            Log.info("YoBackStackController", "onLocationSelect: skipping");
         } else {
            this.stack.push(item);
         }
      }
   }
}
