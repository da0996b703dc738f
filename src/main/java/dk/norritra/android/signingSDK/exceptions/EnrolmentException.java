/*
 * Checked exception Enrolment.pack throws when key generation or signing fails, wrapping the
 * underlying cause.
 */
package dk.norritra.android.signingSDK.exceptions;

public class EnrolmentException extends Exception {
    public EnrolmentException(String message) {
        super(message);
    }

    public EnrolmentException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
