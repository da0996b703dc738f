/*
 * Holds the authorization code that Logon.authenticate returns; it is set once at construction and
 * never changed.
 */
package dk.norritra.android.signingSDK.logon;

public class LogonResponse {

    private final String authorizationCode;

    public LogonResponse(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }
}
