/*
 * Immutable request body for approving a signature. The request is named by an id and its id type,
 * and is paired with the signing id and the signature bytes. Each @SerializedName sets the
 * capitalized key Gson uses for that field.
 */
package dk.norritra.android.signingSDK.requests;

import com.google.gson.annotations.SerializedName;

public class ApproveSignatureRequest {

    @SerializedName("RequestIdType")
    private final String requestIdType;

    @SerializedName("RequestId")
    private final String requestId;

    @SerializedName("SigningId")
    private final String signingId;

    @SerializedName("Signature")
    private final byte[] signature;

    public ApproveSignatureRequest(String requestIdType, String requestId, String signingId, byte[] signature) {
        this.requestIdType = requestIdType;
        this.requestId = requestId;
        this.signingId = signingId;
        this.signature = signature;
    }

    public String getRequestIdType() {
        return requestIdType;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getSigningId() {
        return signingId;
    }

    /**
     * Returns the stored array itself, so a caller that changes it also changes this request's
     * content.
     */
    public byte[] getSignature() {
        return signature;
    }
}
