/*
 * The three states of a load: still running, done, or failed.
 */
package state

enum class LoadState {
    PROGRESS,
    SUCCESS,
    ERROR
}
