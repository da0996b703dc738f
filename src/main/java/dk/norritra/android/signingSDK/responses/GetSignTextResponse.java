/*
 * Adds to BaseResponse the text to sign, a hash of that text and the signing id, all strings set
 * once at construction; the hash is stored as received, not computed here.
 */
package dk.norritra.android.signingSDK.responses;

public class GetSignTextResponse extends BaseResponse {

    private final String signText;
    private final String signTextHash;
    private final String signingId;

    public GetSignTextResponse(String returnCode, String message, String signText, String signTextHash, String signingId) {
        super(returnCode, message);
        this.signText = signText;
        this.signTextHash = signTextHash;
        this.signingId = signingId;
    }

    public String getSignText() {
        return signText;
    }

    public String getSignTextHash() {
        return signTextHash;
    }

    public String getSigningId() {
        return signingId;
    }
}
