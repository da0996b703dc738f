/*
 * Immutable request body that asks for the text to be signed. The text is identified by a request
 * id and its id type, with a language for the text, and Gson uses the capitalized annotation names
 * as JSON keys.
 */
package dk.norritra.android.signingSDK.requests;

import com.google.gson.annotations.SerializedName;

public class GetSignTextRequest {
    @SerializedName("RequestIdType")
    private final String requestIdType;

    @SerializedName("RequestId")
    private final String requestId;

    @SerializedName("Language")
    private final String language;

    public GetSignTextRequest(String requestIdType, String requestId, String language) {
        this.requestIdType = requestIdType;
        this.requestId = requestId;
        this.language = language;
    }

    public String getRequestIdType() {
        return requestIdType;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getLanguage() {
        return language;
    }
}
