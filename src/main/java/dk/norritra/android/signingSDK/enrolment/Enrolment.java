package dk.norritra.android.signingSDK.enrolment;

import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;

import dk.norritra.android.keygen.KeyGenerationWrapper;
import dk.norritra.android.signingSDK.HwBackedKeyManager;
import dk.norritra.android.signingSDK.Json;
import dk.norritra.android.signingSDK.PromptText;
import dk.norritra.android.signingSDK.cryptography.IAsn1DerConverter;
import dk.norritra.android.signingSDK.device.EmulationDetector;
import dk.norritra.android.signingSDK.exceptions.EnrolmentException;
import dk.norritra.android.signingSDK.exceptions.InsecureDeviceException;
import dk.norritra.android.signingSDK.exceptions.SdkBackendErrorException;
import dk.norritra.android.signingSDK.exceptions.SdkHttpException;
import dk.norritra.android.signingSDK.exceptions.SdkJsonException;
import dk.norritra.android.signingSDK.jwt.Jws;
import dk.norritra.android.signingSDK.signingprovider.ISigningProviderFacade;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECPoint;
import java.util.Map;

/**
 * Generates a hardware-backed key under keyAlias, signs an enrolment package carrying its public
 * key, and sends both to the signing provider.
 */
public class Enrolment {

    private final HwBackedKeyManager hwBackedKeyManager;
    private final ISigningProviderFacade signingProviderFacade;
    private final IAsn1DerConverter asn1DerConverter;
    private final KeyGenerationWrapper keyGenerationWrapper;
    private final String keyAlias;

    public Enrolment(HwBackedKeyManager hwBackedKeyManager, ISigningProviderFacade signingProviderFacade, IAsn1DerConverter asn1DerConverter, String keyAlias, EmulationDetector emulationDetector) {
        this.hwBackedKeyManager = hwBackedKeyManager;
        this.signingProviderFacade = signingProviderFacade;
        this.asn1DerConverter = asn1DerConverter;
        this.keyAlias = keyAlias;
        this.keyGenerationWrapper = new KeyGenerationWrapper(hwBackedKeyManager, emulationDetector);
    }

    /**
     * Performs the preliminary preparation of the client enrolment with the backend of the user's signing provider.
     * @param activity the current activity
     * @param isStrongBoxRequired whether the KeyPair should be attempted stored in Strongbox or TEE. Set to false, if in doubt.
     * @param promptText text, to be displayed on pop-up windows
     * @param keyMustBeHardwareBacked whether signing must fail with InsecureDeviceException on a device without a hardware-backed keystore.
     * @param onSuccess is triggered once request is successfully prepared and signed
     * @param onError is triggered, if preparation of enrolment request throws an exception
     * @throws EnrolmentException is thrown, if the signature required for enrolment throws an exception
     * @throws InsecureDeviceException is thrown, if the device is not secured
     */
    public void pack(final FragmentActivity activity, boolean isStrongBoxRequired, final PromptText promptText, boolean keyMustBeHardwareBacked, final Consumer<EnrolmentData> onSuccess, final Consumer<Exception> onError) throws EnrolmentException, InsecureDeviceException {

        final KeyPair keyPair;
        try {
            keyPair = keyGenerationWrapper.generateKeyPair(keyAlias, isStrongBoxRequired);
        }
        catch (InvalidAlgorithmParameterException e)
        {
            // Only a cause of exactly IllegalStateException, not a subclass, counts as an
            // unsecured device; any other failure becomes EnrolmentException.
            if (e.getCause() != null && e.getCause().getClass().equals(IllegalStateException.class))
            {
                throw new InsecureDeviceException("Device is not secured. Could not create key pair. End user must secure device", e);
            }
            else
            {
                throw new EnrolmentException("Key generation for enrolment failed: " + e.getMessage(), e);
            }
        }
        catch (Exception e)
        {
            throw new EnrolmentException("Key generation for enrolment failed: " + e.getMessage(), e);
        }

        // The same public key JSON is embedded in the signed payload and also sent alongside it in
        // EnrolmentData.
        final String pubKeyJson = createPublicKeyJson(keyPair.getPublic());

        final String enrolmentPayload = createEnrolmentPayload(pubKeyJson);

        final Jws jws = new Jws(enrolmentPayload);

        // Conversion and encoding failures are passed to onError instead of being thrown from
        // pack.
        Consumer<byte[]> onSigningSuccess = (signature) -> {
            try
            {
                // The signer returns DER, but JWS needs raw r followed by s. The curve name here
                // must match the one used in createPublicKeyJson.
                jws.Signature = asn1DerConverter.toRawEcdsaSignature(signature, "nistP256");
                onSuccess.accept(new EnrolmentData(pubKeyJson, jws.encode()));
            }
            catch (Exception ex)
            {
                onError.accept(ex);
            }
        };

        // InsecureDeviceException is rethrown unchanged so callers can tell it apart; other errors
        // thrown directly by sign are wrapped. Errors reported later go to onError.
        try {
            hwBackedKeyManager.sign(activity, promptText, this.keyAlias, jws.getBytesToSign(), keyMustBeHardwareBacked, onSigningSuccess, onError);
        }
        catch (InsecureDeviceException ex)
        {
            throw ex;
        }
        catch (Exception e) {
            throw new EnrolmentException("Enrolment failed to sign with users keypair", e);
        }
    }

    /**
     * Performs the final task of the enrolment process, by attempting to enrol the user with the backend of the
     * user's signing provider.
     * @param data the enrolment data, as provided by the output from the onSuccess callback of the pack method
     * @param headers the headers that are to be attached to the request
     * @return the result of the enrolment, as returned by the signing provider
     * @throws IOException this exception is thrown, if the request fails for some reason
     * @throws SdkHttpException this exception is thrown, if the HTTP code returned from the signing provider is not an expected value
     * @throws SdkBackendErrorException this exception is thrown, if a backend from the signing provider throws an error
     * @throws SdkJsonException this exception is thrown, if parsing or creating string of JSON fails
     */
    public String enrol(Map<String, String> headers, EnrolmentData data) throws IOException, SdkHttpException, SdkBackendErrorException, SdkJsonException {
        // data must come from the onSuccess callback of pack; headers are passed on unchanged.
        return signingProviderFacade.enrol(headers, data.getPublicKey(), data.getEnrolmentPackage());
    }

    public String createPublicKeyJson(PublicKey publicKey) {
        // Expects an EC key; any other PublicKey type throws ClassCastException.
        final ECPoint publicPoint = ((ECPublicKey)publicKey).getW();

        final FormattedEllipticCurvePublicKey pubKey = new FormattedEllipticCurvePublicKey(publicPoint, "nistP256");

        Json json = new Json();
        return json.create(pubKey);
    }

    /**
     * The public key is stored as a JSON string value, so the payload holds it escaped rather than
     * as a nested object.
     */
    public String createEnrolmentPayload(String publicKeyJson)
    {
        final EnrolmentPackage enrolmentPackage = new EnrolmentPackage(publicKeyJson);
        Json json = new Json();
        return json.create(enrolmentPackage);
    }
}
