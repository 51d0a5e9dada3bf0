package app.flow;

import e4.d_2;

/**
 * Callers check accepts before asking for the continuations of a target.
 */
public abstract class ContinuationSelector {
   public abstract boolean accepts(Object target);

   public abstract d_2[] selectContinuations(Object target);
}
