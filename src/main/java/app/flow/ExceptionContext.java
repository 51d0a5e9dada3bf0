/*
 * The wrapped context answers every context operation, and the cause is kept only as a field.
 */
package app.flow;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

// Coroutine context that keeps an exception and delegates everything else
public final class ExceptionContext implements CoroutineContext {
   public final Throwable cause;
   private final CoroutineContext context;

   public ExceptionContext(Throwable cause, CoroutineContext context) {
      this.cause = cause;
      this.context = context;
   }

   @Override
   public CoroutineContext.Element get(CoroutineContext.Key key) {
      return this.context.get(key);
   }

   @Override
   public CoroutineContext plus(CoroutineContext other) {
      // plus and minusKey return the delegate's result, so the cause is not carried into the new
      // context.
      return this.context.plus(other);
   }

   @Override
   public CoroutineContext minusKey(CoroutineContext.Key key) {
      return this.context.minusKey(key);
   }

   @Override
   public Object fold(Object initial, Function2 operation) {
      return this.context.fold(initial, operation);
   }
}
