/*
 * DataStore corruption handler that never recovers: each corruption exception is rethrown
 * unchanged to whoever triggered the read.
 */
package app.datastore;

import androidx.datastore.core.CorruptionException;

import androidx.datastore.core.CorruptionHandler;

import kotlin.coroutines.Continuation;

public final class RethrowingCorruptionHandler implements CorruptionHandler {
   public RethrowingCorruptionHandler() {
   }

   @Override
   public Object handleCorruption(CorruptionException exception, Continuation continuation) {
      // sneakyThrow always throws itself; its return type only lets this line be written as a
      // throw.
      throw sneakyThrow(exception);
   }

   // CorruptionException is checked, so it is rethrown without a throws clause
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
