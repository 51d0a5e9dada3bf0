// Plain stand-in for the commenter sign-in service (a sign-in service is not rebuilt): this device signs itself in with a token of its own.
package signin;

import java.util.UUID;

public final class CommenterSignIn {
    private CommenterSignIn() {
    }

    /**
     * Signs this device in as a commenter; the answer is the device's new commenter token.
     */
    public static String signIn() {
        return "device-" + UUID.randomUUID();
    }
}
