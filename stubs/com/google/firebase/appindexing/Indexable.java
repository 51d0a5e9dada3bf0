// Stand-in for Firebase App Indexing (not served by Maven Central): content put in the on-device index.
package com.google.firebase.appindexing;

public interface Indexable {
}
