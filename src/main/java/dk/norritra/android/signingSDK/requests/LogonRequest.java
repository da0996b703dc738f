/*
 * Request body for the logon call: the three LogonData values plus client id, scope, country,
 * redirect URL, challenge, method and a fixed response type, with capitalized Gson keys.
 */
package dk.norritra.android.signingSDK.requests;

import com.google.gson.annotations.SerializedName;

import dk.norritra.android.signingSDK.logon.LogonData;

public class LogonRequest extends LogonData {

    @SerializedName("ClientId")
    private final String clientId;

    @SerializedName("Scope")
    private final String scope;

    @SerializedName("Country")
    private final String country;

    @SerializedName("RedirectUrl")
    private final String redirectUrl;

    @SerializedName("Challenge")
    private final String challenge;

    @SerializedName("Method")
    private final String method;

    @SerializedName("ResponseType")
    private final String responseType;

    public LogonRequest(LogonData logonData, String clientId, String scope, String country, String redirectUrl, String challenge, String method) {
        // Copies the three values out of logonData through its getters rather than keeping the
        // object. Gson also writes these inherited fields, and since they have no @SerializedName
        // they appear under their Java names.
        super(logonData.getLogonId(), logonData.getEnrolmentId(), logonData.getLogonPackage());
        this.clientId = clientId;
        this.scope = scope;
        this.country = country;
        this.redirectUrl = redirectUrl;
        this.challenge = challenge;
        this.method = method;
        // Always code, whatever arguments are given.
        this.responseType = "code";
    }

}
