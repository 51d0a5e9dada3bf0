// Stand-in for Firebase App Indexing (not served by Maven Central): builds plain action objects.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Action;

public final class Actions {
   private Actions() {
   }

   public static Action newView(String name, String url) {
      return new ViewAction(name, url);
   }

   private static final class ViewAction implements Action {
      final String name;
      final String url;

      ViewAction(String name, String url) {
         this.name = name;
         this.url = url;
      }
   }
}
