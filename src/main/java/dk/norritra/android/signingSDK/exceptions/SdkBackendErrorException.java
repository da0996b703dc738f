/*
 * Checked exception that keeps a backend call's path, error code and message as separate fields
 * alongside one combined message.
 */
package dk.norritra.android.signingSDK.exceptions;

public class SdkBackendErrorException extends Exception {

    /**
     * The REST method path
     */
    private final String path;

    /**
     * A short error code
     */
    private final String errorCode;

    /**
     * A more comprehensive error message
     */
    private final String errorMessage;

    public SdkBackendErrorException(String path, String errorCode, String errorMessage)
    {
        // E.g. path a/b, code E1 and message Bad key give: Call to 'a/b' returned error code 'E1'
        // and message: Bad key.
        super("Call to '" + path + "' returned error code '" + errorCode + "' and message: " + errorMessage);

        this.path = path;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getPath() {
        return path;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
