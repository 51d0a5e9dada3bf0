/*
 * Singleton continuation with an empty coroutine context. Whatever result it is resumed with, it
 * ignores.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

final class EmptyContinuation implements Continuation {
   public static final EmptyContinuation INSTANCE = new EmptyContinuation();
   private static final CoroutineContext EMPTY_CONTEXT;

   static {
      EMPTY_CONTEXT = EmptyCoroutineContext.INSTANCE;
   }

   private EmptyContinuation() {
   }

   @Override
   public CoroutineContext getContext() {
      return EMPTY_CONTEXT;
   }

   /**
    * Resuming does nothing, so a value or exception passed here is dropped.
    */
   @Override
   public void resumeWith(Object result) {
   }
}
