// Stand-in for DivKit (com.yandex.div), which the registry does not serve: only the members this app calls.
package com.yandex.div.core;

public interface Disposable extends java.io.Closeable {
    Companion Companion = new Companion();

    @Override
    void close();

    final class Companion {
        private Companion() {
        }
    }
}
