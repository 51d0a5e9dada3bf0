package app.flow;

import kotlinx.coroutines.flow.FlowCollector;

import kotlinx.coroutines.flow.internal.AbortFlowException;

public abstract class FlowAborts {
   // Rethrows the abort unless it belongs to the given collector
   public static final void checkAbort(AbortFlowException exception, FlowCollector collector) {
      // Identity comparison, because only the collector that raised the abort may swallow it.
      if (exception.owner != collector) {
         throw exception;
      }
   }
}
