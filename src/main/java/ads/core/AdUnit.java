/*
 * Mutable data holder for one ad element in a tree of units. Each unit keeps its children, a
 * parent link, its events and a settings holder, plus display and playback options. Boolean
 * options are boxed and stay null until set, and most numeric options start at -1. Items are
 * handed out as copies, while children and events are exposed as the live lists.
 */
package ads.core;

import java.util.ArrayList;

public final class AdUnit {

  /**
   * These are live lists: getChildren returns this list itself, and addChild and addEvent fill the
   * two lists. addChild does not assign the child's parent field.
   */
  public final ArrayList children = new ArrayList();
  public final ArrayList events = new ArrayList();
  public final String name;
  public final String subtype;
  /**
   * Created once per unit through ConfigHolder.create, and getSettings returns this same instance
   * each time.
   */
  public final ConfigHolder settings = ConfigHolder.create();

  public AdUnit parent;
  public ArrayList items;
  public ArrayList previews;
  public com.my.target.MediaData mediaData;
  public KeyValueEntry media;
  public String clickUrl;
  public String title;
  /**
   * Boxed so that each option can stay null, which distinguishes an option never set from an
   * explicit false.
   */
  public Boolean allowClose;
  public Boolean allowFullscreen;
  public Boolean allowShare;
  public Boolean allowSkip;
  public Boolean allowPause;
  public Boolean allowReplay;
  public Boolean allowMute;
  public Boolean looping;
  public Boolean enabled;
  public Boolean autoPlay;
  public Boolean muted;
  public Boolean visible;
  public boolean started;
  public boolean ready;
  public int duration;
  /**
   * These numeric fields start at -1 rather than 0, so a value never assigned can be told apart.
   * Duration alone starts at 0.
   */
  public int timeout = -1;
  public int order = -1;
  public int position = -1;
  public int priority = -1;
  public int weight = -1;
  public float volume = -1;
  public float ratio = -1;
  public float scale = -1;

  public AdUnit(String name, String subtype) {
    this.name = name;
    this.subtype = subtype;
  }

  public static AdUnit create(String name, String subtype) {
    return new AdUnit(name, subtype);
  }

  public static AdUnit createWithName(String name) {
    return create(name, null);
  }

  public void setOrder(int order) {
    this.order = order;
  }

  public void setEnabled(Boolean value) {
    enabled = value;
  }

  public void setClickUrl(String url) {
    clickUrl = url;
  }

  public void setItems(ArrayList items) {
    this.items = items;
  }

  public void setStarted(boolean started) {
    this.started = started;
  }

  public Boolean getVisible() {
    return visible;
  }

  public void setAllowSkip(Boolean allowSkip) {
    this.allowSkip = allowSkip;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public float getVolume() {
    return volume;
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }

  public void setLooping(Boolean looping) {
    this.looping = looping;
  }

  public Boolean getEnabled() {
    return enabled;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public void setMuted(Boolean muted) {
    this.muted = muted;
  }

  public Boolean getAllowSkip() {
    return allowSkip;
  }

  public void setAutoPlay(Boolean autoPlay) {
    this.autoPlay = autoPlay;
  }

  public Boolean getLooping() {
    return looping;
  }

  public void setAllowMute(Boolean allowMute) {
    this.allowMute = allowMute;
  }

  public Boolean getMuted() {
    return muted;
  }

  public void setAllowFullscreen(Boolean allowFullscreen) {
    this.allowFullscreen = allowFullscreen;
  }

  public Boolean getAutoPlay() {
    return autoPlay;
  }

  public void setAllowClose(Boolean allowClose) {
    this.allowClose = allowClose;
  }

  public Boolean getAllowMute() {
    return allowMute;
  }

  public void setAllowShare(Boolean allowShare) {
    this.allowShare = allowShare;
  }

  public Boolean getAllowFullscreen() {
    return allowFullscreen;
  }

  public void setAllowPause(Boolean allowPause) {
    this.allowPause = allowPause;
  }

  public int getDuration() {
    return duration;
  }

  public ConfigHolder getSettings() {
    return settings;
  }

  public int getPosition() {
    return position;
  }

  public int getPriority() {
    return priority;
  }

  public ArrayList getChildren() {
    return this.children;
  }

  public ArrayList getPreviews() {
    return previews;
  }

  public boolean isReady() {
    return ready;
  }

  public String getTitle() {
    return title;
  }

  public Boolean getAllowShare() {
    return allowShare;
  }

  public Boolean getAllowClose() {
    return allowClose;
  }

  public boolean isStarted() {
    return started;
  }

  public int getTimeout() {
    return timeout;
  }

  public com.my.target.MediaData getMediaData() {
    return this.mediaData;
  }

  public int getOrder() {
    return order;
  }

  /**
   * Scans the events in insertion order and collects those whose type equals eventType. eventType
   * must not be null because equals is called on it. If nothing matches, the result is an empty
   * list.
   */
  public ArrayList getEventsOfType(String eventType) {
    ArrayList list = new ArrayList();

    for (AdEvent event : (ArrayList<AdEvent>) this.events) {
      if (eventType.equals(event.getType())) {
        list.add(event);
      }
    }

    return list;
  }

  public ArrayList getItems() {
    // Returns a shallow copy, so callers can add or remove entries without changing this unit's
    // list. A null list stays null.
    return items != null ? new ArrayList(items) : null;
  }

  public KeyValueEntry getMedia() {
    return media;
  }

  public void setVolume(float volume) {
    this.volume = volume;
  }

  public AdUnit getParent() {
    return parent;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public Boolean getAllowPause() {
    return allowPause;
  }

  public void setMediaData(com.my.target.MediaData mediaData) {
    this.mediaData = mediaData;
  }

  public float getRatio() {
    return ratio;
  }

  public void setAllowReplay(Boolean allowReplay) {
    this.allowReplay = allowReplay;
  }

  public float getScale() {
    return scale;
  }

  /**
   * The first call adopts the passed list object itself, so later appends also change the caller's
   * list. Once a list exists, a null argument is ignored. For example, starting from null,
   * appending [a] and then [b] turns that first list object into [a, b].
   */
  public void appendItems(ArrayList items) {
    if (this.items == null) {
      this.items = items;
      return;
    }

    if (items != null) {
      this.items.addAll(items);
    }
  }

  public void addEvent(AdEvent event) {
    this.events.add(event);
  }

  public void addChild(AdUnit unit) {
    this.children.add(unit);
  }

  public void setMedia(KeyValueEntry media) {
    this.media = media;
  }

  public String getClickUrl() {
    return clickUrl;
  }

  public void setRatio(float ratio) {
    this.ratio = ratio;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public void setVisible(Boolean visible) {
    this.visible = visible;
  }

  public void setPreviews(ArrayList previews) {
    this.previews = previews;
  }

  public void setReady(boolean ready) {
    this.ready = ready;
  }

  public Boolean getAllowReplay() {
    return allowReplay;
  }

  public void setScale(float scale) {
    this.scale = scale;
  }
}
