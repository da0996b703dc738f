/*
 * Holds an authorization code and a Base64 client input, which Gson fills from the keys
 * AuthorizationCode and ClientInput. The raw client input stays private, so callers read it only
 * in decoded form.
 */
package dk.norritra.android.signingSDK.responses;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import java.nio.charset.StandardCharsets;

public class AuthorizeResponse {

    @SerializedName("AuthorizationCode")
    private final String authorizationCode;

    @SerializedName("ClientInput")
    private final String clientInput;

    public AuthorizeResponse(String authorizationCode, String clientInput) {
        this.authorizationCode = authorizationCode;
        this.clientInput = clientInput;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    private String getClientInput() {
        return clientInput;
    }

    /**
     * DEFAULT means the standard Base64 alphabet, not URL-safe. The decoded bytes are read as
     * UTF-8.
     */
    public String getClientInputDecoded() {
        // For example, SGk= decodes to the text Hi; input that is not valid Base64 makes
        // Base64.decode throw IllegalArgumentException.
        return new String(Base64.decode(getClientInput(), Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
