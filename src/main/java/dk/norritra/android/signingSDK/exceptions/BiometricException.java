/*
 * Checked exception with no-argument and message-only constructors and no cause.
 */
package dk.norritra.android.signingSDK.exceptions;

public class BiometricException extends Exception {
    public BiometricException() {
        super();
    }

    public BiometricException(String message) {
        super(message);
    }
}
