/*
 * Playback control contract for an ad player: start, mute, pause, resume, skip and destroy.
 */
package ads.core;

public interface AdPlayer {

  void start();

  void mute();

  void resume();

  void pause();

  void skip();

  void destroy();
}
