package dk.norritra.android.signingSDK.exceptions;

/**
 * Thrown when a backend answers with an HTTP status other than 2xx.
 */
public class SdkHttpException extends Exception {

    public SdkHttpException(String path, int statusCode)
    {
        super("Call to '" + path + "' returned HTTP status " + statusCode);
    }
}
