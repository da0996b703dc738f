/*
 * Checked exception that carries only a message, never a cause.
 */
package dk.norritra.android.signingSDK.exceptions;

public class KeyGenerationException extends Exception  {
    public KeyGenerationException(String message)
    {
        super(message);
    }
}
