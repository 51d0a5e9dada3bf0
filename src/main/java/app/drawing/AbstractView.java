/*
 * Base view holding a name, an enabled flag, two positions, a scale, a state and a value;
 * subclasses supply applyState and setActive. The constructor starts with a scale of 1 on both
 * axes and the pinned, hidden and ready flags set.
 */
package app.drawing;

import geometry.Point;

public abstract class AbstractView {
   private String name;
   private boolean enabled = true;
   private Point positionA = new Point();
   private Point positionB = new Point();
   private Point scale = new Point();
   private ViewState state;
   private Object value;
   private boolean pinned;
   private boolean hidden;
   private boolean ready;

   public AbstractView() {
      this.scale.y = 1.0F;
      this.scale.x = 1.0F;
      // These overridable calls run before any subclass constructor body, so overrides must not
      // rely on subclass fields being set.
      this.setActive(true);
      this.applyState(null);
      this.state = null;
      this.value = null;
      this.pinned = true;
      this.hidden = true;
      this.ready = true;
   }

   public void reset() {
      this.value = null;
      // reset nulls positionA, while positionB and the scale keep their values.
      this.positionA = null;
      this.applyState(null);
      this.state = null;
   }

   public abstract void applyState(StateChange change);

   public final String getName() {
      return this.name;
   }

   public final Point getPositionB() {
      return this.positionB;
   }

   public final ViewState getState() {
      return this.state;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public final void setPinned(boolean pinned) {
      this.pinned = pinned;
   }

   public final void setHidden(boolean hidden) {
      this.hidden = hidden;
   }

   public final void setName(String name) {
      this.name = name;
   }

   public final void setState(ViewState state) {
      this.state = state;
   }

   public abstract void setActive(boolean active);
}
