package app.flow;

import c5.g0_2;

public abstract class CoroutineSymbols {
   /**
    * Distinct sentinel objects, compared by identity, so they never clash with real values,
    * including null.
    */
   public static final g0_2 DONE_MARKER = new g0_2("DONE");
   public static final g0_2 NULL_MARKER = new g0_2("NULL");
   public static final g0_2 UNINITIALIZED_MARKER = new g0_2("UNINITIALIZED");
}
