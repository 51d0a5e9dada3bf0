// Stand-in for DivKit (com.yandex.div), which the registry does not serve: only the members this app calls.
package com.yandex.div.core;

public interface DivViewConfig {
    DivViewConfig DEFAULT = () -> 0;

    int getLogCardScrollSignificantThreshold();
}
