/*
 * Blocking HTTP helper behind a single shared instance: load opens a connection, writes the body
 * if one is given, and returns the whole answer as text. Every failure, whether a non-2xx status
 * or any exception, gives a Response with a null result instead of throwing, and the connection is
 * always disconnected.
 */
package ads.core;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends ad requests: a GET, or a POST when a body is given. Call it off the main thread.
 */
public final class AdRequestSender {
    /**
     * The answer body, or null when the request failed.
     */
    public static final class Response {
        private final String result;

        Response(String result) {
            this.result = result;
        }

        public Object getResult() {
            return result;
        }
    }

    private static final AdRequestSender instance = new AdRequestSender();

    public static AdRequestSender getInstance() {
        return instance;
    }

    public Response load(String url, String body, Context context) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are 10000 ms, so a stalled server fails the call after about ten
            // seconds at either the connect stage or the read stage.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // The body is written as UTF-8 and the stream is closed before the status is read,
                // because getResponseCode is what completes the request.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Only 2xx counts as success: for example, 204 returns its body, while 404 gives a
            // null result.
            if (code < 200 || code >= 300) {
                Logger.debug("AdRequestSender: " + url + " answered " + code);
                return new Response(null);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8, whatever charset the server names.
                return new Response(bytes.toString("UTF-8"));
            }
        } catch (Exception e) {
            // Any exception, including a malformed URL, ends in a null result with its message
            // logged.
            Logger.debug("AdRequestSender: " + url + " failed - " + e.getMessage());
            return new Response(null);
        } finally {
            // Runs on every path, including the early returns above.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
