// Stand-in for Firebase App Indexing (not served by Maven Central): builders of indexable content.
package com.google.firebase.appindexing.builders;

public final class Indexables {
   private Indexables() {
   }

   public static DigitalDocumentBuilder digitalDocumentBuilder() {
      return new DigitalDocumentBuilder();
   }
}
