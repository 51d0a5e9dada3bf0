package app.flow;

import a5.c_2;

import kotlinx.coroutines.flow.internal.AbortFlowException;

public abstract class FlowAborts {
   // Rethrows the abort unless it belongs to the given collector
   public static final void checkAbort(AbortFlowException exception, c_2 collector) {
      // Identity comparison, because only the collector that raised the abort may swallow it.
      if (exception.b != collector) {
         throw exception;
      }
   }
}
