package rs.lib.mp.task

/**
 * Base of the tasks that load over the network.
 */
abstract class NetTask : Task()
