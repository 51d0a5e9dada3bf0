package app.flow;

import e4.d_2;
import e4.g_2;
import e4.h_2;

/**
 * A singleton continuation with the empty context that ignores any result it is resumed with.
 */
final class EmptyContinuation implements d_2 {
   public static final EmptyContinuation INSTANCE = new EmptyContinuation();
   private static final g_2 EMPTY_CONTEXT;

   static {
      EMPTY_CONTEXT = h_2.b;
   }

   private EmptyContinuation() {
   }

   @Override
   public g_2 getContext() {
      return EMPTY_CONTEXT;
   }

   @Override
   public void resumeWith(Object result) {
   }
}
