/*
 * Implements the signing-provider operations as JSON POSTs through one shared HTTP client. Each
 * method follows the same order: build a request object, post it to a fixed /bio path, check the
 * response's return code against that same path, and only then read fields from the response. A
 * failed check throws before any field is read.
 */
package dk.norritra.android.signingSDK.signingprovider;

import dk.norritra.android.signingSDK.SdkHttpClient;
import dk.norritra.android.signingSDK.SignTextResponse;
import dk.norritra.android.signingSDK.exceptions.SdkBackendErrorException;
import dk.norritra.android.signingSDK.exceptions.SdkHttpException;
import dk.norritra.android.signingSDK.exceptions.SdkJsonException;
import dk.norritra.android.signingSDK.requests.ApproveSignatureRequest;
import dk.norritra.android.signingSDK.requests.EnrolRequest;
import dk.norritra.android.signingSDK.requests.GetSamlAssertionRequest;
import dk.norritra.android.signingSDK.requests.GetSignTextRequest;
import dk.norritra.android.signingSDK.responses.ApproveSignatureResponse;
import dk.norritra.android.signingSDK.responses.EnrolResponse;
import dk.norritra.android.signingSDK.responses.GetSamlAssertionResponse;
import dk.norritra.android.signingSDK.responses.GetSignTextResponse;

import java.io.IOException;
import java.util.Map;

public class SigningProviderFacade implements ISigningProviderFacade {

    /**
     * Shared by all four calls; the caller-supplied headers are passed through on every request.
     */
    private final SdkHttpClient signingProviderClient;

    public SigningProviderFacade(SdkHttpClient signingProviderClient) {
        this.signingProviderClient = signingProviderClient;
    }

    @Override
    public String enrol(Map<String, String> headers, String publicKey, String keyRegistrationJws)
            throws SdkHttpException, SdkJsonException, IOException, SdkBackendErrorException {
        // The request constructor takes the JWS first and the public key second, the reverse of
        // this method's parameter order.
        EnrolRequest request = new EnrolRequest(keyRegistrationJws, publicKey);
        EnrolResponse response = signingProviderClient.postJson("/bio/enrol", headers, request, EnrolResponse.class);
        // Passing the endpoint path lets a failure report which call it came from.
        response.checkReturnCode("/bio/enrol");
        return response.getEnrolmentId();
    }

    @Override
    public SignTextResponse getSignText(Map<String, String> headers, String requestIdType, String requestId, String language) throws SdkHttpException, SdkJsonException, IOException, SdkBackendErrorException {

        GetSignTextRequest request = new GetSignTextRequest(requestIdType, requestId, language);
        GetSignTextResponse response = signingProviderClient.postJson("/bio/get_sign_text", headers, request, GetSignTextResponse.class);
        response.checkReturnCode("/bio/get_sign_text");
        // Flattens the sign text, its hash and the signing id into the SDK's own response type;
        // the hash is what Signing.pack expects as input.
        return new SignTextResponse(response.getSignText(), response.getSignTextHash(), response.getSigningId());
    }

    @Override
    public byte[] getSamlAssertion(Map<String, String> headers, String enrolmentId, String signingId, String signingPackage) throws SdkHttpException, SdkJsonException, IOException, SdkBackendErrorException {
        GetSamlAssertionRequest request = new GetSamlAssertionRequest(enrolmentId, signingId, signingPackage);
        GetSamlAssertionResponse response =
                signingProviderClient
                        .postJson("/bio/get_saml_assertion", headers, request, GetSamlAssertionResponse.class);
        response.checkReturnCode("/bio/get_saml_assertion");
        return response.getSamlAssertion();
    }

    @Override
    public void approveSignature(Map<String, String> headers, byte[] derSignature, String signingId, String requestIdType, String requestId) throws SdkHttpException, SdkJsonException, IOException, SdkBackendErrorException {
        // The argument order here is request id type, request id, signing id, signature, which
        // differs from the method's parameter order.
        ApproveSignatureRequest request = new ApproveSignatureRequest(requestIdType, requestId, signingId, derSignature);
        ApproveSignatureResponse response =
                signingProviderClient.postJson("/bio/approve_signature", headers, request, ApproveSignatureResponse.class);
        // The response carries no data that is used; checking its return code is the whole result.
        response.checkReturnCode("/bio/approve_signature");
    }
}
