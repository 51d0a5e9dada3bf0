// Stand-in for Firebase App Indexing (not served by Maven Central): a user action on indexed content.
package com.google.firebase.appindexing;

public interface Action {
}
