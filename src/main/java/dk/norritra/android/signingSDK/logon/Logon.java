/*
 * Drives a challenge-response logon through a facade and a key manager. Callers first fetch a
 * challenge with getChallenge, then pass it to pack, and then hand the LogonData that pack
 * delivers to onSuccess into authenticate. pack returns nothing. It wraps the challenge as the
 * payload of a Jws with the default header, has the key manager sign the header-and-payload bytes
 * with the key under keyAlias, and finishes the token inside the signing callback.
 */
package dk.norritra.android.signingSDK.logon;

import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;

import dk.norritra.android.signingSDK.HwBackedKeyManager;
import dk.norritra.android.signingSDK.PromptText;
import dk.norritra.android.signingSDK.accessprovider.IAccessProviderFacade;
import dk.norritra.android.signingSDK.cryptography.IAsn1DerConverter;
import dk.norritra.android.signingSDK.exceptions.InsecureDeviceException;
import dk.norritra.android.signingSDK.exceptions.LogonException;
import dk.norritra.android.signingSDK.exceptions.SdkBackendErrorException;
import dk.norritra.android.signingSDK.exceptions.SdkHttpException;
import dk.norritra.android.signingSDK.exceptions.SdkJsonException;
import dk.norritra.android.signingSDK.jwt.Jws;
import dk.norritra.android.signingSDK.responses.GetChallengeResponse;

import java.io.IOException;
import java.util.Map;

public class Logon {

    private final IAccessProviderFacade accessProviderFacade;
    private final IAsn1DerConverter asn1DerConverter;
    private final HwBackedKeyManager hwBackedKeyManager;
    private final String keyAlias;

    public Logon(IAccessProviderFacade accessProviderFacade, IAsn1DerConverter asn1DerConverter, HwBackedKeyManager hwBackedKeyManager, String keyAlias) {
        this.accessProviderFacade = accessProviderFacade;
        this.asn1DerConverter = asn1DerConverter;
        this.hwBackedKeyManager = hwBackedKeyManager;
        this.keyAlias = keyAlias;
    }

    public GetChallengeResponse getChallenge(Map<String, String> headers) throws IOException, SdkBackendErrorException, SdkHttpException, SdkJsonException {
        return accessProviderFacade.getChallenge(headers);
    }

    public void pack(GetChallengeResponse getChallengeResponse, String enrolmentId, FragmentActivity activity, PromptText promptText, boolean keyMustBeHardwareBacked, Consumer<LogonData> onSuccess, Consumer<Exception> onError) throws LogonException, InsecureDeviceException {
        Jws jws = new Jws(getChallengeResponse.getChallenge());

        // Runs when signing succeeds and uses the captured Jws. Its Signature must be set before
        // encode, or the third segment cannot be built. A failure here goes to onError rather than
        // being thrown to pack's caller.
        Consumer<byte[]> onSignSuccess = signature -> {
            try {
                // Convert the DER-encoded signature to a raw ECDSA signature
                jws.Signature = asn1DerConverter.toRawEcdsaSignature(signature, "nistP256");
                // LogonPackage is the full three-part token, and the logon id is passed on
                // unchanged from the challenge response.
                final var logonData = new LogonData(getChallengeResponse.getLogonId(), enrolmentId, jws.encode());
                onSuccess.accept(logonData);
            } catch (Exception e) {
                onError.accept(e);
            }
        };

        try {
            hwBackedKeyManager.sign(activity, promptText, keyAlias, jws.getBytesToSign(), keyMustBeHardwareBacked, onSignSuccess, onError);
        } catch (InsecureDeviceException e) {
            throw e;
        } catch (Exception e) {
            throw new LogonException("Logon pack failed to sign with users keypair", e);
        }
    }

    public LogonResponse authenticate(Map<String, String> headers, LogonData logonData, String clientId, String scope, String country, String redirectUrl, String challenge, String method) throws IOException, SdkBackendErrorException, SdkHttpException, SdkJsonException {
        return accessProviderFacade.logon(headers, logonData, clientId, scope, country, redirectUrl, challenge, method);
    }
}
