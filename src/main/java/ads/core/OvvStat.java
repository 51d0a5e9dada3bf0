/*
 * Stat record with the fixed name ovvStat that adds a completed flag plus a float ratio and value,
 * both at -1 until set.
 */
package ads.core;

public final class OvvStat extends BaseStat {

  public boolean completed;
  public float ratio = -1;
  /**
   * getValue and setValue use this float field, not the int passed to the constructor, which goes
   * to the base class.
   */
  public float value = -1;

  public OvvStat(String name, String event, int value) {
    super(name, event, value);
  }

  public static OvvStat create(String event, int value) {
    return new OvvStat("ovvStat", event, value);
  }

  public void setValue(float value) {
    this.value = value;
  }

  public void setRatio(float ratio) {
    this.ratio = ratio;
  }

  public void setCompleted(boolean completed) {
    this.completed = completed;
  }

  public float getValue() {
    return value;
  }

  public float getRatio() {
    return ratio;
  }

  public boolean isCompleted() {
    return completed;
  }
}
