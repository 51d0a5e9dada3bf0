/*
 * Decides whether a target is handled and picks the continuations that belong to it.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public abstract class ContinuationSelector {
   public abstract boolean accepts(Object target);

   public abstract Continuation[] selectContinuations(Object target);
}
