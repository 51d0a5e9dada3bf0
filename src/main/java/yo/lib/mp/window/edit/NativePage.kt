package yo.lib.mp.window.edit

/**
 * A wizard step whose UI is the platform's own (a picker, a native screen) rather than the GL
 * stage; it starts and finishes on the main thread.
 */
abstract class NativePage : Page()
