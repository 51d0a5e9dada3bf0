package app.datastore;

import androidx.datastore.core.CorruptionException;

import a0.a_2;

import e4.d_2;

public final class RethrowingCorruptionHandler implements a_2 {
   public RethrowingCorruptionHandler() {
   }

   @Override
   public Object a(CorruptionException exception, d_2 continuation) {
      // The checked exception escapes unchanged, so a corrupt store fails the read instead of
      // being replaced with defaults.
      throw sneakyThrow(exception);
   }

   // CorruptionException is checked, so it is rethrown without a throws clause
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
