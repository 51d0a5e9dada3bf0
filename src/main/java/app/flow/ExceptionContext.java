package app.flow;

import e4.g_2;

import m4.p_2;

// Coroutine context that keeps an exception and delegates everything else
public final class ExceptionContext implements g_2 {
   /**
    * The exception travels with the context; every lookup, merge and fold goes to the wrapped
    * context.
    */
   public final Throwable cause;
   private final g_2 context;

   public ExceptionContext(Throwable cause, g_2 context) {
      this.cause = cause;
      this.context = context;
   }

   @Override
   public g_2.b_2 a(g_2.c_2 key) {
      return this.context.a(key);
   }

   @Override
   public g_2 d(g_2 other) {
      return this.context.d(other);
   }

   @Override
   public g_2 h(g_2.c_2 key) {
      return this.context.h(key);
   }

   @Override
   public Object j(Object initial, p_2 operation) {
      return this.context.j(initial, operation);
   }
}
