/*
 * Shared marker symbols named DONE, NULL and UNINITIALIZED, distinguished from ordinary values by
 * identity.
 */
package app.flow;

import kotlinx.coroutines.internal.Symbol;

public abstract class CoroutineSymbols {
   public static final Symbol DONE_MARKER = new Symbol("DONE");
   public static final Symbol NULL_MARKER = new Symbol("NULL");
   public static final Symbol UNINITIALIZED_MARKER = new Symbol("UNINITIALIZED");
}
