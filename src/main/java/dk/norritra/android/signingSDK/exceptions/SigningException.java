/*
 * Checked exception whose message-only constructor is package-private, so outside code must supply
 * a cause.
 */
package dk.norritra.android.signingSDK.exceptions;

public class SigningException extends Exception {
    SigningException(String message) {
        super(message);
    }

    public SigningException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
