package alarm

/**
 * The host's alarm clock controller; made once the host is loaded.
 */
class AlarmController
