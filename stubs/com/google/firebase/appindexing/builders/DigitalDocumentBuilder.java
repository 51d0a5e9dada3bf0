// Stand-in for Firebase App Indexing (not served by Maven Central): builds a plain indexable document.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Indexable;

public final class DigitalDocumentBuilder {
   private String name;
   private String url;

   DigitalDocumentBuilder() {
   }

   public DigitalDocumentBuilder setName(String name) {
      this.name = name;
      return this;
   }

   public DigitalDocumentBuilder setUrl(String url) {
      this.url = url;
      return this;
   }

   /**
    * Builds with name or url unset; the library's build throws without url.
    */
   public Indexable build() {
      return new Document(this.name, this.url);
   }

   private static final class Document implements Indexable {
      final String name;
      final String url;

      Document(String name, String url) {
         this.name = name;
         this.url = url;
      }
   }
}
