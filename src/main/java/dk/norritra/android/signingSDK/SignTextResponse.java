package dk.norritra.android.signingSDK;

/**
 * The text to sign, its hash and the signing id, as the signing provider returned them.
 */
public class SignTextResponse {

    private final String signText;
    private final String signTextHash;
    private final String signingId;

    public SignTextResponse(String signText, String signTextHash, String signingId) {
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
