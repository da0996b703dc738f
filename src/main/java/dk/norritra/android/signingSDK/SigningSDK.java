/*
 * Gives an app one entry point for enrolling a device key, logging on with it and signing with it
 * against two backend services. create builds one HTTP client per service URL and one
 * HwBackedKeyManager. It hands that manager and a single per-app key alias to Enrolment, Logon and
 * Signing, so all three work on the same key. Each public method checks its arguments, builds
 * request headers, then delegates. The types chain the calls: createEnrolPackage yields
 * EnrolmentData for enrol, getChallenge yields the input to createLogonPackage whose LogonData
 * feeds logon, and createSigningPackage yields SigningData for getSamlAssertion.
 */
package dk.norritra.android.signingSDK;

import android.content.Context;

import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;

import dk.norritra.android.signingSDK.accessprovider.AccessProviderFacade;
import dk.norritra.android.signingSDK.cryptography.EllipticCurveUtility;
import dk.norritra.android.signingSDK.device.BuildBasedEmulationDetector;
import dk.norritra.android.signingSDK.enrolment.Enrolment;
import dk.norritra.android.signingSDK.enrolment.EnrolmentData;
import dk.norritra.android.signingSDK.exceptions.EnrolmentException;
import dk.norritra.android.signingSDK.exceptions.InsecureDeviceException;
import dk.norritra.android.signingSDK.exceptions.LogonException;
import dk.norritra.android.signingSDK.exceptions.SdkBackendErrorException;
import dk.norritra.android.signingSDK.exceptions.SdkHttpException;
import dk.norritra.android.signingSDK.exceptions.SdkJsonException;
import dk.norritra.android.signingSDK.exceptions.SigningException;
import dk.norritra.android.signingSDK.logon.Logon;
import dk.norritra.android.signingSDK.logon.LogonData;
import dk.norritra.android.signingSDK.logon.LogonResponse;
import dk.norritra.android.signingSDK.responses.GetChallengeResponse;
import dk.norritra.android.signingSDK.signing.Signing;
import dk.norritra.android.signingSDK.signing.SigningData;
import dk.norritra.android.signingSDK.signingprovider.SigningProviderFacade;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SigningSDK {

    /**
     * Appended to the app's package name to form the key alias; for example, package
     * com.example.app gives "com.example.app.SigningSDK.BiometricKey", so each app gets its own
     * alias.
     */
    private static final String KeyAliasPostFix = "SigningSDK.BiometricKey";
    private final Enrolment enrolment;
    private final Logon logon;
    private final Signing signing;
    private final HwBackedKeyManager hwBackedKeyManager;

    /**
     * Package-private, so code outside this package obtains instances only through create, which
     * wires the four collaborators together.
     */
    SigningSDK(HwBackedKeyManager hwBackedKeyManager, Enrolment enrolment, Logon logon, Signing signing) {
        this.hwBackedKeyManager = hwBackedKeyManager;
        this.enrolment = enrolment;
        this.logon = logon;
        this.signing = signing;
    }

    /**
     * Returns null instead of throwing on a syntax error, so create can report the rejected URL
     * itself in an IllegalArgumentException. A relative string such as "deprecated" parses and
     * yields a non-null URI.
     */
    private static URI tryGetURI(String uri) {
        URI result = null;
        try {
            result = new URI(uri);
        } catch (URISyntaxException e) {
            // Ignore
        }
        return result;
    }

    /**
     * A null value fails with NullPointerException and an empty one with IllegalArgumentException,
     * each message naming the parameter; a whitespace-only string such as " " passes.
     */
    private static void requireNonEmpty(String value, String name) {
        Objects.requireNonNull(value, name + " must not be null");
        if (value.isEmpty()) {
            throw new IllegalArgumentException(name + " must not be empty");
        }
    }

    private static void requireNonNull(Object value, String name) {
        Objects.requireNonNull(value, name + " must not be null");
    }

    public static SigningSDK create(Context applicationContext) {
        // Both URLs are given the literal "deprecated", which is non-empty and parses as a
        // relative URI, so the checks in the three-argument overload pass and the clients are
        // built on that URI.
        return create(applicationContext, "deprecated", "deprecated");
    }

    /**
     * @brief Creates an instance of the SigningSDK for use in the app
     * @details The instance will be bound to the application, and should not be used outside of the application
     * context that was provided.
     *
     * @param applicationContext The application context the sdk is created for
     * @return The SigningSDK instance for use in the application
     */
    public static SigningSDK create(Context applicationContext, String accessProviderUrl, String signingProviderUrl) {
        // Enrolment, Logon and Signing all receive this one alias, so they address the same key
        // entry.
        String keyAlias = applicationContext.getApplicationInfo().packageName + "." + KeyAliasPostFix;
        requireNonNull(applicationContext, "applicationContext");
        requireNonEmpty(accessProviderUrl, "accessProviderUrl");
        requireNonEmpty(signingProviderUrl, "signingProviderUrl");
        // Both URLs are validated before any client is built, so a bad URL stops creation before
        // any collaborator exists.
        URI accessProviderURI = tryGetURI(accessProviderUrl);
        if (accessProviderURI == null) {
            throw new IllegalArgumentException("Access provider URL is invalid: " + accessProviderUrl);
        }
        URI signingProviderURI = tryGetURI(signingProviderUrl);
        if (signingProviderURI == null) {
            throw new IllegalArgumentException("Signing provider URL is invalid: " + signingProviderUrl);
        }

        SdkHttpClient accessProviderClient = new SdkHttpClient(accessProviderURI);
        SdkHttpClient signingProviderClient = new SdkHttpClient(signingProviderURI);
        SigningProviderFacade signingProviderFacade = new SigningProviderFacade(signingProviderClient);
        AccessProviderFacade accessProviderFacade = new AccessProviderFacade(accessProviderClient);
        // This utility instance is shared by Enrolment and Logon, while Signing is given its own
        // instance.
        EllipticCurveUtility ellipticCurveUtility = new EllipticCurveUtility();

        // One key manager is shared by Enrolment, Logon, Signing and supportsBiometricSigning, so
        // all of them operate through the same instance.
        HwBackedKeyManager hwBackedKeyManager = new HwBackedKeyManager(applicationContext);
        Enrolment enrolment = new Enrolment(
                hwBackedKeyManager,
                signingProviderFacade,
                ellipticCurveUtility,
                keyAlias,
                new BuildBasedEmulationDetector());
        Logon logon = new Logon(accessProviderFacade, ellipticCurveUtility, hwBackedKeyManager, keyAlias);
        Signing signing = new Signing(hwBackedKeyManager, signingProviderFacade, new EllipticCurveUtility(), keyAlias);

        return new SigningSDK(hwBackedKeyManager, enrolment, logon, signing);
    }

    /**
     * Generate HTTP header map.
     *
     * @param accessToken The access token.
     * @param sdcGuid The SDC-GUID for the request.
     *
     * @return The request header map.
     */
    private static Map<String, String> createHeaders(String accessToken, String sdcGuid) {
        // Builds the SDCGUID map first and then adds the bearer token to it. For example, token
        // "abc" with a null sdcGuid yields only Authorization "Bearer abc". The token is not
        // re-checked here; every caller validates it as non-empty beforehand.
        Map<String, String> headers = createHeaders(sdcGuid);
        headers.put("Authorization", "Bearer " + accessToken);
        return headers;
    }

    /**
     * Generate HTTP header map.
     *
     * @param sdcGuid The SDC-GUID for the request.
     *
     * @return The request header map.
     */
    private static Map<String, String> createHeaders(String sdcGuid) {
        Map<String, String> headers = new HashMap<String, String>();
        // A null sdcGuid omits the header entirely, while an empty string is still sent as an
        // empty SDCGUID value. A new mutable HashMap is returned on each call, so the token
        // overload can add to it.
        if (sdcGuid != null) {
            headers.put("SDCGUID", sdcGuid);
        }
        return headers;
    }

    /**
     * The EnrolmentData result is delivered through onEnrolmentSuccessCallback rather than
     * returned.
     */
    public void createEnrolPackage(FragmentActivity fragmentActivity,
                                   PromptText promptText,
                                   boolean keyMustBeHardwareBacked,
                                   Consumer<EnrolmentData> onEnrolmentSuccessCallback,
                                   Consumer<Exception> authenticationErrorHandler) throws EnrolmentException, InsecureDeviceException {
        requireNonNull(fragmentActivity, "fragmentActivity");
        requireNonNull(promptText, "promptText");
        requireNonNull(onEnrolmentSuccessCallback, "onEnrolmentSuccessCallback");
        requireNonNull(authenticationErrorHandler, "authenticationErrorHandler");
        // keyMustBeHardwareBacked is passed through unchanged; the second argument is always true
        // from this entry point.
        enrolment.pack(fragmentActivity, true, promptText, keyMustBeHardwareBacked, onEnrolmentSuccessCallback, authenticationErrorHandler);
    }

    /**
     * Sends the EnrolmentData produced by createEnrolPackage with the bearer header and the
     * optional SDCGUID header, and returns the String that Enrolment.enrol yields.
     */
    public String enrol(EnrolmentData enrolmentData, String accessToken, String sdcGuid)
            throws SdkBackendErrorException, SdkHttpException, SdkJsonException, IOException {
        requireNonEmpty(accessToken, "accessToken");
        requireNonNull(enrolmentData, "enrolmentData");
        Map<String, String> headers = createHeaders(accessToken, sdcGuid);
        return enrolment.enrol(headers, enrolmentData);
    }

    /**
     * Needs no access token: only the SDCGUID header is sent, and a null sdcGuid sends an empty
     * header map.
     */
    public GetChallengeResponse getChallenge(String sdcGuid) throws SdkBackendErrorException, SdkHttpException, SdkJsonException, IOException {
        Map<String, String> headers = createHeaders(sdcGuid);
        return logon.getChallenge(headers);
    }

    public void createLogonPackage(GetChallengeResponse getChallengeResponse,
                                   String enrolmentId,
                                   FragmentActivity fragmentActivity,
                                   PromptText promptText,
                                   boolean keyMustBeHardwareBacked,
                                   Consumer<LogonData> onSuccessCallback,
                                   Consumer<Exception> authenticationErrorHandler) throws LogonException, InsecureDeviceException {
        // A null challenge response is reported under the name "challenge". Unlike enrol, no
        // header map is built here; the response object itself is passed to Logon.
        requireNonNull(getChallengeResponse, "challenge");
        requireNonEmpty(enrolmentId, "enrolmentId");
        requireNonNull(fragmentActivity, "fragmentActivity");
        requireNonNull(promptText, "promptText");
        requireNonNull(onSuccessCallback, "onSuccessCallback");
        requireNonNull(authenticationErrorHandler, "authenticationErrorHandler");
        logon.pack(getChallengeResponse, enrolmentId, fragmentActivity, promptText, keyMustBeHardwareBacked, onSuccessCallback, authenticationErrorHandler);
    }

    /**
     * Only null is rejected for these strings, so empty values are forwarded to the access
     * provider unchanged. The method argument becomes the request's Method; its ResponseType is
     * always "code".
     */
    public LogonResponse logon(LogonData logonData, String sdcGuid, String clientId, String scope, String country, String redirectUrl,
                               String challenge, String method) throws SdkBackendErrorException, SdkHttpException, SdkJsonException, IOException {
        // sdcGuid is the only string here allowed to be null; it only decides whether the SDCGUID
        // header is present.
        requireNonNull(logonData, "logonData");
        requireNonNull(clientId, "clientId");
        requireNonNull(scope, "scope");
        requireNonNull(country, "country");
        requireNonNull(redirectUrl, "redirectUrl");
        requireNonNull(challenge, "challenge");
        requireNonNull(method, "method");
        Map<String, String> headers = createHeaders(sdcGuid);
        return logon.authenticate(headers, logonData, clientId, scope, country, redirectUrl, challenge, method);
    }

    /**
     * All four strings must be non-empty, and the returned SignTextResponse is whatever
     * Signing.getSignText produces for these headers.
     */
    public SignTextResponse getSignText(String accessToken, String requestIdType, String requestId, String language, String sdcGuid)
            throws SdkHttpException, SdkJsonException, IOException, SdkBackendErrorException {
        requireNonEmpty(accessToken, "accessToken");
        requireNonEmpty(requestIdType, "requestIdType");
        requireNonEmpty(requestId, "requestId");
        requireNonEmpty(language, "language");
        Map<String, String> headers = createHeaders(accessToken, sdcGuid);
        return signing.getSignText(headers, requestIdType, requestId, language);
    }

    public void createSigningPackage(String signTextHash, FragmentActivity fragmentActivity, PromptText promptText,
                                     boolean keyMustBeHardwareBacked, Consumer<SigningData> onSuccessCallback,
                                     Consumer<Exception> authenticationErrorHandler) throws SigningException, InsecureDeviceException {
        // The hash must be non-empty, but its format is not checked here. The result reaches
        // onSuccessCallback as SigningData, which is the type getSamlAssertion accepts.
        requireNonEmpty(signTextHash, "signTextHash");
        requireNonNull(fragmentActivity, "fragmentActivity");
        requireNonNull(promptText, "promptText");
        requireNonNull(onSuccessCallback, "onSuccessCallback");
        requireNonNull(authenticationErrorHandler, "authenticationErrorHandler");
        signing.pack(signTextHash, fragmentActivity, promptText, keyMustBeHardwareBacked, onSuccessCallback, authenticationErrorHandler);
    }

    /**
     * Takes the SigningData from createSigningPackage together with the enrolment and signing ids,
     * and returns the raw bytes from Signing.getSamlAssertion.
     */
    public byte[] getSamlAssertion(String accessToken, String enrolmentId, String signingId, SigningData signingData, String sdcGuid)
            throws SdkBackendErrorException, SdkHttpException, SdkJsonException, IOException {
        requireNonEmpty(accessToken, "accessToken");
        requireNonEmpty(enrolmentId, "enrolmentId");
        requireNonEmpty(signingId, "signingId");
        requireNonNull(signingData, "signingData");
        Map<String, String> headers = createHeaders(accessToken, sdcGuid);
        return signing.getSamlAssertion(headers, enrolmentId, signingId, signingData);
    }

    /**
     * Only null is rejected for signature, so an empty byte array is forwarded unchanged.
     */
    public void approveSignature(byte[] signature, String signingId, String accessToken, String requestIdType,
                                 String requestId, String sdcGuid) throws SdkBackendErrorException, SdkHttpException, SdkJsonException, IOException {
        requireNonNull(signature, "signature");
        requireNonEmpty(signingId, "signingId");
        requireNonEmpty(accessToken, "accessToken");
        requireNonEmpty(requestIdType, "requestIdType");
        requireNonEmpty(requestId, "requestId");
        Map<String, String> headers = createHeaders(accessToken, sdcGuid);
        signing.approveSignature(headers, signature, signingId, requestIdType, requestId);
    }

    /**
     * Reports hardware-backed key support from the shared key manager; it does not look at whether
     * any key has been enrolled.
     */
    public boolean supportsBiometricSigning() {
        return hwBackedKeyManager.supportsHardwareBackedKeys();
    }
}
