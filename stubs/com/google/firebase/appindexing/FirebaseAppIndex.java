// Stand-in for Firebase App Indexing (not served by Maven Central): updates finish at once and index nothing.
package com.google.firebase.appindexing;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public abstract class FirebaseAppIndex {
   private static final FirebaseAppIndex INSTANCE = new FirebaseAppIndex() {
   };

   public static synchronized FirebaseAppIndex getInstance(Context context) {
      return INSTANCE;
   }

   public Task<Void> update(Indexable... indexables) {
      return Tasks.forResult(null);
   }
}
