/*
 * Shared zero-length continuation array that callers can reuse instead of allocating a new one.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public abstract class EmptyContinuations {
   public static final Continuation[] EMPTY_ARRAY = new Continuation[0];
}
