/*
 * Classifies an MRAID command by name and placement type and records whether it counts as
 * external.
 */
package ads.core;

public class MraidAction {

  public final String name;
  public final boolean external;

  public MraidAction(String name, String type) {
    boolean external = false;
    boolean inline = "inline".equals(type);

    // playVideo and expand are external only for inline placements. The commands in the next case
    // are always external. The listed no-op commands keep their name with external set to false.
    switch (name) {
      case "playVideo", "expand" -> external = inline;
      case "resize", "createCalendarEvent", "open", "storePicture" -> external = true;
      case "setResizeProperties", "setOrientationProperties", "playheadEvent", "vpaidEvent",
          "vpaidInit", "close" -> {}
      // unknown commands get an empty name
      default -> name = "";
    }

    this.name = name;
    this.external = external;
  }

  @Override
  public String toString() {
    return name;
  }
}
