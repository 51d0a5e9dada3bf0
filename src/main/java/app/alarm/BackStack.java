/*
 * A last-in-first-out list of navigation items whose listeners are told about pops. push ignores
 * an item equal to the current top, so consecutive duplicates never stack. pop removes the top and
 * dispatches a PopEvent carrying the new top, or null when the list is empty. clear and
 * removeBottom drop items without any event.
 */
package app.alarm;

import diagnostics.Diagnostics;

import java.util.LinkedList;
import java.util.List;

import rs.lib.mp.event.Event;

import rs.lib.mp.event.Signal;

import system.Log;

import validation.Validate;

public class BackStack {
   /**
    * The end of the list is the top and index 0 is the bottom.
    */
   private List items = new LinkedList();
   public Signal changed = new Signal();

   public void clear() {
      Diagnostics.check();
      Log.info("YoBackStack", "clear");
      this.items.clear();
   }

   public BackStack.BackStackItem peek() {
      BackStack.BackStackItem item;
      // Returns null on an empty stack instead of throwing.
      if (this.items.isEmpty()) {
         item = null;
      } else {
         List list = this.items;
         item = (BackStack.BackStackItem)list.get(list.size() - 1);
      }

      return item;
   }

   public boolean isEmpty() {
      return this.items.isEmpty();
   }

   public boolean pop() {
      Diagnostics.check();
      Log.infoFormat("YoBackStack", "popItem: count=%d", this.items.size());
      // An empty stack returns false and dispatches nothing.
      if (this.items.isEmpty()) {
         return false;
      } else {
         List list = this.items;
         list.remove(list.size() - 1);
         BackStack.BackStackItem top;
         if (!this.items.isEmpty()) {
            List remaining = this.items;
            top = (BackStack.BackStackItem)remaining.get(remaining.size() - 1);
         } else {
            top = null;
         }

         // The event carries the item now on top, not the one just removed.
         BackStack.PopEvent event = new BackStack.PopEvent(top);
         this.changed.dispatch(event);
         return true;
      }
   }

   public void push(BackStack.BackStackItem item) {
      Diagnostics.check();
      int sizeBefore = this.items.size();
      Log.infoFormat("YoBackStack", "putItem: %s", item);
      if (!this.items.isEmpty()) {
         List list = this.items;
         // For locations, equality compares the key and the location id, so pushing the location
         // "A" twice in a row keeps a single entry.
         if (((BackStack.BackStackItem)list.get(list.size() - 1)).equals(item)) {
            return;
         }
      }

      this.items.add(item);
      Log.infoFormat("YoBackStack", "putItem: items before %d, after %d", sizeBefore, this.items.size());
   }

   public void removeBottom() {
      Log.info("YoBackStack", "removeBottomItem");
      // LinkedList.remove(0) throws IndexOutOfBoundsException when the stack is empty.
      this.items.remove(0);
   }

   public abstract static class BackStackItem {
      public String key;

      public BackStackItem(String key) {
         this.key = key;
      }

      @Override
      public boolean equals(Object other) {
         // Items with the same key are equal. The other object must be a BackStackItem, because it
         // is cast without a type check.
         if (other == null) {
            return false;
         } else if (this == other) {
            return true;
         } else {
            BackStack.BackStackItem item = (BackStack.BackStackItem)other;
            return this.key.equals(item.key);
         }
      }

      @Override
      public String toString() {
         return this.key;
      }
   }

   public static class LocationItem extends BackStack.BackStackItem {
      public String locationId;

      public LocationItem(String locationId) {
         super("location");
         Validate.notNull(locationId, "locationId can't be null");
         this.locationId = locationId;
      }

      @Override
      public boolean equals(Object other) {
         // Both the key and the location id must match, and the other object must also be a
         // LocationItem.
         if (!super.equals(other)) {
            return false;
         } else if (!(other instanceof BackStack.LocationItem)) {
            return false;
         } else {
            BackStack.LocationItem item = (BackStack.LocationItem)other;
            return this.locationId.equals(item.locationId);
         }
      }

      @Override
      public String toString() {
         return super.toString() + String.format(", location=%s", this.locationId);
      }
   }

   public static class PopEvent extends Event {
      public BackStack.BackStackItem item;

      public PopEvent(BackStack.BackStackItem item) {
         super(Event.Companion.getChangeType());
         this.item = item;
      }
   }
}
