/*
 * Checked exception that always wraps a cause with its message.
 */
package dk.norritra.android.signingSDK.exceptions;

public class LogonException extends Exception {
    public LogonException(String message, Throwable throwable)
    {
        super(message, throwable);
    }
}
