/*
 * Drives the app's two React Native modules the way JavaScript would, on a new DemoDevice for each
 * test, and checks what each promise settles with. Most biometric tests run initialize, then
 * enrol, then a package call. Each call that prompts must be followed by a touch of the sensor, or
 * by a cancel, before await, because its promise settles only when the prompt ends. The packages
 * come back as compact JWS strings. verifiedPayload checks each one against the public key that
 * enrolment returned, which publicKey rebuilds from its JSON.
 */
package io.zaldarex.enterprise.rn.demo;

import static io.zaldarex.enterprise.rn.demo.DemoDevice.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dk.norritra.android.SDCLink;
import dk.norritra.android.bio.BiometricManager;
import dk.norritra.android.signingSDK.exceptions.BiometricException;
import dk.norritra.android.signingSDK.exceptions.InsecureDeviceException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Base64;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ReactModulesTest {

    /**
     * JUnit creates a new instance for every test, so each test gets its own device, keystore and
     * module state.
     */
    private final DemoDevice device = new DemoDevice();
    /**
     * Looked up by the name the module registers under; if this is null, every biometric test
     * fails with a NullPointerException.
     */
    private final BiometricManager bio = device.module("BiometricManager");

    /**
     * Both prompt texts are required, and the promise resolves true once they are stored.
     */
    private void initialize() throws InterruptedException {
        RecordingPromise promise = new RecordingPromise();
        bio.initialize(map("promptTitle", "Sign in", "promptCancelText", "Cancel"), promise);
        assertEquals(true, promise.await().value);
    }

    private WritableNativeMap enrol() throws InterruptedException {
        RecordingPromise promise = new RecordingPromise();
        bio.createEnrolPackage(promise);
        // The sensor is touched after createEnrolPackage so that a prompt session exists to
        // authenticate. touchSensor also idles the main looper so that the prompt's callback runs.
        device.touchSensor();
        return (WritableNativeMap) promise.await().value;
    }

    /**
     * Rebuilds a P-256 public key from JSON whose X and Y fields hold the coordinates in standard
     * Base64.
     */
    private static PublicKey publicKey(String json) throws Exception {
        JsonObject key = JsonParser.parseString(json).getAsJsonObject();
        AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
        parameters.init(new ECGenParameterSpec("secp256r1"));
        // Signum 1 keeps a coordinate positive when its first byte has the high bit set.
        ECPoint point = new ECPoint(new BigInteger(1, Base64.getDecoder().decode(key.get("X").getAsString())),
                new BigInteger(1, Base64.getDecoder().decode(key.get("Y").getAsString())));
        return KeyFactory.getInstance("EC")
                .generatePublic(new ECPublicKeySpec(point, parameters.getParameterSpec(ECParameterSpec.class)));
    }

    /**
     * Checks that jws is a compact ES256 JWS that key signed, and returns its payload.
     */
    private static String verifiedPayload(String jws, PublicKey key) throws Exception {
        // parts[0] is the header, parts[1] the payload and parts[2] the signature, each in
        // Base64url.
        String[] parts = jws.split("\\.");
        String header = new String(Base64.getUrlDecoder().decode(parts[0]), StandardCharsets.UTF_8);
        assertEquals("ES256", JsonParser.parseString(header).getAsJsonObject().get("alg").getAsString());
        // ES256 signatures in a JWS are raw r followed by s (64 bytes for P-256), not DER, so the
        // P1363 variant is needed.
        Signature verifier = Signature.getInstance("SHA256withECDSAinP1363Format");
        verifier.initVerify(key);
        // The signed input is the encoded header and payload joined by a dot, exactly as they
        // appear in jws.
        verifier.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
        assertTrue("the signature verifies", verifier.verify(Base64.getUrlDecoder().decode(parts[2])));
        return new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
    }

    @Test
    public void appRegistersBothModulesWithMainActivityAsCurrent() {
        assertTrue(device.module("SDCLink") instanceof SDCLink);
        assertNotNull(bio);
        // MainActivity became current when setup took it through onResume, which hands it to the
        // React context.
        assertSame(device.mainActivity.get(), device.reactContext().getCurrentActivity());
    }

    @Test
    public void sdcLinkGivesUrlSafeVerifierAndItsChallenge() throws Exception {
        SDCLink sdcLink = device.module("SDCLink");
        RecordingPromise verifier = new RecordingPromise();
        sdcLink.getCodeVerfiy(null, verifier);
        // 64 characters from the Base64url alphabet, with no padding.
        assertTrue(((String) verifier.await().value).matches("[A-Za-z0-9_-]{64}"));

        RecordingPromise challenge = new RecordingPromise();
        sdcLink.getCodeChallenge("dBjftJeZ4CVP-mB92K27uhbUJU1p1r_wW1gFWFOEjXk", challenge);
        // A fixed verifier must always give this one challenge; both strings are 43 characters
        // long, with no padding.
        assertEquals("E9Melhoa2OwvFrEMTJguCHaoeK1t8URWbuGJSstw-cM", challenge.await().value);
    }

    @Test
    public void biometricSigningFollowsHardwareKeystore() throws Exception {
        RecordingPromise supported = new RecordingPromise();
        RecordingPromise type = new RecordingPromise();
        bio.supportsBiometricSigning(supported);
        bio.getBiometryType(type);
        assertEquals(true, supported.await().value);
        assertEquals("Touch", type.await().value);

        // The answers below must change with the feature, so it cannot be read only once when the
        // module is created.
        device.setHardwareKeystore(false);
        bio.supportsBiometricSigning(supported = new RecordingPromise());
        bio.getBiometryType(type = new RecordingPromise());
        assertEquals(false, supported.await().value);
        assertEquals("None", type.await().value);

        // Neither call needs the hardware keystore: both still resolve without it.
        RecordingPromise verifier = new RecordingPromise();
        RecordingPromise deleted = new RecordingPromise();
        bio.getCodeVerfiy(verifier);
        bio.deleteEnrolment(deleted);
        assertTrue(((String) verifier.await().value).matches("[A-Za-z0-9_-]{64}"));
        assertEquals(true, deleted.await().value);
    }

    @Test
    public void enrolPackageIsSignedByTheNewKeyItCarries() throws Exception {
        initialize();
        WritableNativeMap enrolment = enrol();

        String publicKey = enrolment.getString("publicKey");
        String payload = verifiedPayload(enrolment.getString("enrolmentPackage"), publicKey(publicKey));
        // The package names the same key string that verifies its signature, so the key it
        // announces is the one that signed it.
        assertEquals(publicKey, JsonParser.parseString(payload).getAsJsonObject().get("PublicAuthenticationKey").getAsString());
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // The new key pair is stored under this alias in the keystore provider that DemoDevice
        // installs.
        assertTrue(keyStore.containsAlias("io.zaldarex.enterprise.rn.demo.SigningSDK.BiometricKey"));
    }

    @Test
    public void logonAndSigningPackagesAreSignedByTheEnrolledKey() throws Exception {
        initialize();
        PublicKey key = publicKey(enrol().getString("publicKey"));

        RecordingPromise logon = new RecordingPromise();
        bio.createLogonPackage(map("enrolmentId", "e-1", "challenge", "the-challenge", "logonId", "l-1"), logon);
        device.touchSensor();
        // The logon payload is the challenge alone; enrolmentId and logonId do not appear in it.
        assertEquals("the-challenge", verifiedPayload((String) logon.await().value, key));

        RecordingPromise signing = new RecordingPromise();
        bio.createSigningPackage("c2lnbi10ZXh0LWhhc2g", signing);
        device.touchSensor();
        // The signing payload is the given string as it was passed, not decoded.
        assertEquals("c2lnbi10ZXh0LWhhc2g", verifiedPayload((String) signing.await().value, key));

        RecordingPromise simple = new RecordingPromise();
        bio.simplePrompt(simple);
        device.touchSensor();
        // fromString throws unless the payload is a UUID.
        UUID.fromString(verifiedPayload((String) simple.await().value, key));
    }

    @Test
    public void initializeNeedsBothTextsBeforeAnyPrompt() throws Exception {
        RecordingPromise beforeInitialize = new RecordingPromise();
        bio.createSigningPackage("aGFzaA", beforeInitialize);
        // Without initialize, the call rejects with this code and shows no prompt, so no sensor
        // touch is needed.
        assertEquals("Failed during createSigningPackage", beforeInitialize.await().code);

        RecordingPromise missingField = new RecordingPromise();
        bio.initialize(map("promptTitle", "Sign in"), missingField);
        // The rejection's message names the missing field.
        assertEquals("promptCancelText must not be null", missingField.await().error.getMessage());
    }

    @Test
    public void cancelledPromptRejects() throws Exception {
        initialize();
        enrol();
        RecordingPromise signing = new RecordingPromise();
        bio.createSigningPackage("aGFzaA", signing);
        // Cancelling the open prompt, instead of touching the sensor, rejects with the SDK's
        // BiometricException.
        ShadowBiometricPrompt.cancelCurrentSession();
        assertTrue(signing.await().error instanceof BiometricException);
    }

    @Test
    public void deviceWithoutSecureLockScreenCannotEnrol() throws Exception {
        initialize();
        // The lock screen becomes insecure only after initialize, so the check happens at
        // enrolment, which rejects before any prompt.
        device.setSecureLockScreen(false);
        RecordingPromise enrolment = new RecordingPromise();
        bio.createEnrolPackage(enrolment);
        assertTrue(enrolment.await().error instanceof InsecureDeviceException);
    }

    @Test
    public void keyInvalidatedByNewBiometricRejectsSigning() throws Exception {
        initialize();
        enrol();
        // After enrolNewBiometric on the device's keystore the enrolled key can no longer be used,
        // and signing rejects with the code below before any sensor touch.
        device.keyStore.enrolNewBiometric();
        RecordingPromise signing = new RecordingPromise();
        bio.createSigningPackage("aGFzaA", signing);
        assertEquals("InvalidatedBiometrics", signing.await().code);
    }
}
