/*
 * Adds a SAML assertion, kept as raw bytes, to BaseResponse's return code and message; the getter
 * returns the stored array itself.
 */
package dk.norritra.android.signingSDK.responses;

public class GetSamlAssertionResponse extends BaseResponse {

    private final byte[] samlAssertion;

    public GetSamlAssertionResponse (String returnCode, String message, byte[] samlAssertion) {
        super(returnCode, message);
        this.samlAssertion = samlAssertion;
    }

    public byte[] getSamlAssertion() {
        return samlAssertion;
    }
}
