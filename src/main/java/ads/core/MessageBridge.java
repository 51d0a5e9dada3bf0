/*
 * Declares one method that a WebView can expose to page JavaScript.
 */
package ads.core;

import android.webkit.JavascriptInterface;

public interface MessageBridge {
    @JavascriptInterface
    void sendMessage(String callback, String event, String data);
}
