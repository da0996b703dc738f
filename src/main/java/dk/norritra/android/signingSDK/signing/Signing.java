/*
 * Runs the client side of a signing flow around a single key alias and a fixed JWS header. The
 * caller fetches the text to sign from the signing provider, then passes its hash to pack. pack
 * builds a JWS over that hash, has the key manager sign it behind a user prompt, and hands back a
 * SigningData through a callback. That SigningData can be exchanged for a SAML assertion, and a
 * signature can be sent for approval; these backend calls are delegated directly to the provider
 * facade.
 */
package dk.norritra.android.signingSDK.signing;

import android.util.Log;

import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;

import dk.norritra.android.signingSDK.HwBackedKeyManager;
import dk.norritra.android.signingSDK.PromptText;
import dk.norritra.android.signingSDK.SignTextResponse;
import dk.norritra.android.signingSDK.cryptography.IAsn1DerConverter;
import dk.norritra.android.signingSDK.exceptions.InsecureDeviceException;
import dk.norritra.android.signingSDK.exceptions.SdkBackendErrorException;
import dk.norritra.android.signingSDK.exceptions.SdkHttpException;
import dk.norritra.android.signingSDK.exceptions.SdkJsonException;
import dk.norritra.android.signingSDK.exceptions.SigningException;
import dk.norritra.android.signingSDK.jwt.Jws;
import dk.norritra.android.signingSDK.signingprovider.ISigningProviderFacade;

import java.io.IOException;
import java.util.Map;

public class Signing {
    private final HwBackedKeyManager hwBackedKeyManager;
    private final ISigningProviderFacade signingProviderFacade;
    private final IAsn1DerConverter asn1DerConverter;
    private final String keyAlias;

    /**
     * Built once in the constructor and shared by every pack call, so each package carries the
     * same JWT type, ES256 algorithm and third header value.
     */
    private final Jws.Header DefaultJwsHeader;

    /**
     * Names the curve that the DER converter uses to size the raw signature; it matches ES256,
     * which is ECDSA over P-256.
     */
    private final String curveFriendlyName = "nistP256";

    public Signing(HwBackedKeyManager hwBackedKeyManager,
                   ISigningProviderFacade signingProviderFacade,
                   IAsn1DerConverter asn1DerConverter,
                   String keyAlias) {
        Log.d("BiometricManager", "Creating Signing instance using alias: " + keyAlias);
        this.hwBackedKeyManager = hwBackedKeyManager;
        this.signingProviderFacade = signingProviderFacade;
        this.asn1DerConverter = asn1DerConverter;
        this.keyAlias = keyAlias;
        DefaultJwsHeader = new Jws.Header("JWT", "ES256", "UserPublicKey/1.0");
    }

    public SignTextResponse getSignText(
            Map<String, String> headers,
            String requestIdType,
            String requestId,
            String language)
            throws SdkHttpException, SdkJsonException, IOException, SdkBackendErrorException {
        return signingProviderFacade.getSignText(headers, requestIdType, requestId, language);
    }

    /**
     * Produces its result asynchronously. The signed package arrives through
     * packageCreatedCallback, and failures can arrive through errorCallback from either the key
     * manager or the conversion step. Only failures raised while starting the signature are thrown
     * from this method.
     */
    public void pack(String textAsHash,
                     FragmentActivity parent,
                     PromptText promptText,
                     boolean keyMustBeHardwareBacked,
                     Consumer<SigningData> packageCreatedCallback,
                     Consumer<Exception> errorCallback)
            throws SigningException, InsecureDeviceException {

        Jws jws = new Jws(DefaultJwsHeader, textAsHash);
        // Runs once the key manager delivers a DER-encoded ECDSA signature. A JWS with ES256 needs
        // the raw fixed-length r and s values instead, so the signature is converted before
        // encoding.
        Consumer<byte[]> consumer = (byte[] derSignature) -> {
            try {
                // Sets the signature on the same Jws whose bytes were signed, so the encode call
                // on the next line includes it.
                jws.Signature = asn1DerConverter.toRawEcdsaSignature(derSignature, curveFriendlyName);
                String signingPackage = jws.encode();
                packageCreatedCallback.accept(new SigningData(signingPackage));
            } catch (Exception e) {
                errorCallback.accept(e);
            }
        };
        try {
            // Signs the header-and-payload bytes that the Jws computes, using the alias fixed at
            // construction.
            hwBackedKeyManager.sign(
                    parent,
                    promptText,
                    keyAlias,
                    jws.getBytesToSign(),
                    keyMustBeHardwareBacked,
                    consumer,
                    errorCallback);
        } catch (InsecureDeviceException e) {
            // Rethrown unwrapped so that callers can tell an insecure device apart from other
            // signing failures, which are wrapped below.
            throw e;
        } catch (Exception e) {
            throw new SigningException("Creating signing package failed to sign with users keypair: " + e.getMessage(), e);
        }
    }

    public byte [] getSamlAssertion(Map<String, String> headers,
                                      String enrolmentId,
                                      String signingId,
                                      SigningData signingData)
            throws SdkHttpException, SdkJsonException, IOException, SdkBackendErrorException {
        // Only the encoded package string is sent; the SigningData wrapper is unpacked here.
        return signingProviderFacade.getSamlAssertion(headers, enrolmentId, signingId, signingData.getSigningPackage());
    }

    public void approveSignature(Map<String, String> headers,
                                 byte [] signature,
                                 String signingId,
                                 String requestIdType,
                                 String requestId)
            throws IOException, SdkBackendErrorException, SdkHttpException, SdkJsonException {
        signingProviderFacade.approveSignature(headers, signature, signingId, requestIdType, requestId);
    }
}
