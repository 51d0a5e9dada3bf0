/*
 * Immutable holder for an ad error code and message, offered both as public final fields and
 * through getters; toString prints both, showing "null" for a null message.
 */
package errors;

/**
 * Why an ad failed to load or show: a code and a message.
 */
public class AdErrorInfo {
    public final int code;
    public final String message;

    public AdErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdErrorInfo{code=" + code + ", message=" + message + "}";
    }
}
