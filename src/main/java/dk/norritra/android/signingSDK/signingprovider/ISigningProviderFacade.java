/*
 * Declares the four backend operations of the signing provider, each taking caller-supplied HTTP
 * headers: enrolment, fetching sign text, obtaining a SAML assertion, and approving a signature.
 * Signing is written against this interface, so a different implementation can be supplied in its
 * place.
 */
package dk.norritra.android.signingSDK.signingprovider;

import dk.norritra.android.signingSDK.SignTextResponse;
import dk.norritra.android.signingSDK.exceptions.SdkBackendErrorException;
import dk.norritra.android.signingSDK.exceptions.SdkHttpException;
import dk.norritra.android.signingSDK.exceptions.SdkJsonException;

import java.io.IOException;
import java.util.Map;

public interface ISigningProviderFacade {
    /**
     * Returns the enrolment identifier for a public key together with its registration JWS.
     */
    String enrol(Map<String, String> headers, String publicKey, String keyRegistrationJws)
            throws SdkHttpException, SdkJsonException, IOException, SdkBackendErrorException;

    SignTextResponse getSignText(Map<String, String> headers, String requestIdType, String requestId, String language)
            throws SdkHttpException, SdkJsonException, IOException, SdkBackendErrorException;

    byte [] getSamlAssertion(Map<String, String> headers, String enrolmentId, String signingId, String signingPackage)
            throws  SdkHttpException, SdkJsonException, IOException, SdkBackendErrorException;

    /**
     * Returns nothing, so success is signalled only by the absence of an exception.
     */
    void approveSignature(Map<String, String> headers, byte [] derSignature, String signingId, String requestIdType, String requestId)
            throws SdkHttpException, SdkJsonException, IOException, SdkBackendErrorException;
}
