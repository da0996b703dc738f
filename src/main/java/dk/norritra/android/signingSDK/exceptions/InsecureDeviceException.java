/*
 * Checked exception pack throws when key generation fails with an IllegalStateException cause, or
 * rethrows from signing.
 */
package dk.norritra.android.signingSDK.exceptions;

public class InsecureDeviceException extends Exception {
    public InsecureDeviceException(String message) {
        super(message);
    }

    public InsecureDeviceException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
