/*
 * Stat record with the fixed name mrcStat that adds a threshold, a visibility flag and a mutable
 * duration starting at zero.
 */
package ads.core;

public class MrcStat extends BaseStat {

  public final float threshold;
  public final boolean visible;

  public float duration = 0;

  public MrcStat(String name, String event, float threshold, int value, boolean visible) {
    super(name, event, value);
    this.threshold = threshold;
    this.visible = visible;
  }

  /**
   * The factory fixes the name, and the event and value go to the base constructor.
   */
  public static MrcStat create(String event, float threshold, int value, boolean visible) {
    return new MrcStat("mrcStat", event, threshold, value, visible);
  }

  public void setDuration(float duration) {
    this.duration = duration;
  }

  public float getDuration() {
    return duration;
  }
}
