/*
 * Checked exception for JSON parsing or creation failures, with or without a cause.
 */
package dk.norritra.android.signingSDK.exceptions;

public class SdkJsonException extends Exception {

    public SdkJsonException(String message)
    {
        super(message);
    }

    public SdkJsonException(String message, Throwable throwable)
    {
        super(message, throwable);
    }
}
