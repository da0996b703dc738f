/*
 * Plays the whole app in one sequence: code helpers, prompt setup and capability queries, and
 * enrolment, logon and signing against a ProviderServer. It ends with a cancelled prompt and two
 * browser-tab logins. Results flow from step to step: the verifier yields the code challenge used
 * at logon, and the enrolment map yields EnrolmentData. The challenge and enrolment id feed the
 * logon package, and the sign text hash feeds the signing package. Each prompt-driven call is
 * followed by touchSensor before its promise is awaited.
 */
package io.zaldarex.enterprise.rn.demo;

import static io.zaldarex.enterprise.rn.demo.DemoDevice.map;

import com.facebook.react.bridge.WritableNativeMap;

import dk.norritra.android.SDCLink;
import dk.norritra.android.bio.BiometricManager;
import dk.norritra.android.signingSDK.SignTextResponse;
import dk.norritra.android.signingSDK.SigningSDK;
import dk.norritra.android.signingSDK.enrolment.EnrolmentData;
import dk.norritra.android.signingSDK.logon.LogonData;
import dk.norritra.android.signingSDK.responses.GetChallengeResponse;
import dk.norritra.android.signingSDK.signing.SigningData;

import expo.modules.kotlin.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.nio.charset.StandardCharsets;

import standin.ProviderServer;

/**
 * The app started under Robolectric with MainApplication: it plays the device, the user and the
 * JavaScript side, and prints what every call gives. It asserts nothing; the tests do that.
 * Run it with: mvn -q test -Dtest=DemoAppExample
 */
@RunWith(RobolectricTestRunner.class)
public class DemoAppExample {

    private final DemoDevice device = new DemoDevice();

    /**
     * Waits for the promise to settle, prints it and returns it, so the caller can read value in
     * the same expression.
     */
    private static RecordingPromise print(String call, RecordingPromise promise) throws InterruptedException {
        System.out.println(call + " -> " + promise.await());
        return promise;
    }

    @Test
    public void runTheApp() throws Exception {
        System.out.println("== React Native module SDCLink");
        SDCLink sdcLink = device.module("SDCLink");
        // Each call gets a new RecordingPromise, so each print shows only that call's outcome.
        RecordingPromise promise = new RecordingPromise();
        sdcLink.getCodeVerfiy(null, promise);
        String verifier = (String) print("getCodeVerfiy", promise).value;
        sdcLink.getCodeChallenge(verifier, promise = new RecordingPromise());
        // This challenge is passed to logon later with method S256.
        String codeChallenge = (String) print("getCodeChallenge(" + verifier + ")", promise).value;

        System.out.println("== React Native module BiometricManager");
        BiometricManager bio = device.module("BiometricManager");
        bio.initialize(map("promptTitle", "Sign in"), promise = new RecordingPromise());
        // Printed to show the outcome without promptCancelText; the next call supplies it before
        // any prompt is shown.
        print("initialize without promptCancelText", promise);
        bio.initialize(map("promptTitle", "Sign in", "promptCancelText", "Cancel"), promise = new RecordingPromise());
        print("initialize", promise);
        bio.supportsBiometricSigning(promise = new RecordingPromise());
        print("supportsBiometricSigning", promise);
        bio.getBiometryType(promise = new RecordingPromise());
        print("getBiometryType", promise);
        // The hardware keystore is switched off only for the two queries below and restored before
        // enrolment.
        device.setHardwareKeystore(false);
        bio.supportsBiometricSigning(promise = new RecordingPromise());
        print("supportsBiometricSigning without a hardware keystore", promise);
        bio.getBiometryType(promise = new RecordingPromise());
        print("getBiometryType without a hardware keystore", promise);
        device.setHardwareKeystore(true);
        bio.getCodeVerfiy(promise = new RecordingPromise());
        print("getCodeVerfiy", promise);
        bio.deleteEnrolment(promise = new RecordingPromise());
        print("deleteEnrolment", promise);

        // The promise can settle only after touchSensor ends the prompt.
        bio.createEnrolPackage(promise = new RecordingPromise());
        device.touchSensor();
        // The map's publicKey and enrolmentPackage strings become the EnrolmentData sent to enrol.
        WritableNativeMap enrolment = (WritableNativeMap) print("createEnrolPackage (the user touches the sensor)", promise).value;

        System.out.println("== Signing SDK against the stand-in provider server");
        // The server is closed when the signing part ends; the later steps do not use it.
        try (ProviderServer server = new ProviderServer()) {
            SigningSDK sdk = SigningSDK.create(device.application, server.url(), server.url());
            String token = "access-token-of-the-user";
            String sdcGuid = "3f1c2a9e-demo";
            String enrolmentId = sdk.enrol(new EnrolmentData(enrolment.getString("publicKey"),
                    enrolment.getString("enrolmentPackage")), token, sdcGuid);
            System.out.println("enrol -> " + enrolmentId);
            GetChallengeResponse challenge = sdk.getChallenge(sdcGuid);
            System.out.println("getChallenge -> challenge " + challenge.getChallenge() + ", logonId " + challenge.getLogonId());

            // The enrolment id and both challenge fields go in; the promise resolves with the
            // logon package string.
            bio.createLogonPackage(map("enrolmentId", enrolmentId, "challenge", challenge.getChallenge(),
                    "logonId", challenge.getLogonId()), promise = new RecordingPromise());
            device.touchSensor();
            String logonPackage = (String) print("createLogonPackage", promise).value;
            // The logonId and enrolment id must match those used for the package.
            String code = sdk.logon(new LogonData(challenge.getLogonId(), enrolmentId, logonPackage), sdcGuid,
                    "demo-client", "openid", "DK", "io.zaldarex.enterprise.rn.demo://logon", codeChallenge, "S256")
                    .getAuthorizationCode();
            System.out.println("logon -> authorization code " + code);

            SignTextResponse signText = sdk.getSignText(token, "payment", "4711", "da", sdcGuid);
            System.out.println("getSignText -> \"" + signText.getSignText() + "\", hash " + signText.getSignTextHash()
                    + ", signingId " + signText.getSigningId());
            // The hash is signed, not the text itself.
            bio.createSigningPackage(signText.getSignTextHash(), promise = new RecordingPromise());
            device.touchSensor();
            String signingPackage = (String) print("createSigningPackage", promise).value;
            // The signingId ties the assertion to the sign text from getSignText.
            byte[] assertion = sdk.getSamlAssertion(token, enrolmentId, signText.getSigningId(),
                    new SigningData(signingPackage), sdcGuid);
            System.out.println("getSamlAssertion -> " + new String(assertion, StandardCharsets.UTF_8));
            // The same transaction fields as in getSignText.
            sdk.approveSignature(assertion, signText.getSigningId(), token, "payment", "4711", sdcGuid);
            System.out.println("approveSignature -> approved");
            // An unknown enrolment id makes the call throw; it is caught and printed so the run
            // goes on.
            try {
                sdk.getSamlAssertion(token, "unknown-enrolment", signText.getSigningId(),
                        new SigningData(signingPackage), sdcGuid);
            } catch (Exception e) {
                System.out.println("getSamlAssertion with an unknown enrolment id -> " + e);
            }
        }

        bio.simplePrompt(promise = new RecordingPromise());
        device.touchSensor();
        print("simplePrompt", promise);
        bio.createSigningPackage("aGFzaA", promise = new RecordingPromise());
        // Ends the prompt without success, so the printed outcome is the cancel path.
        ShadowBiometricPrompt.cancelCurrentSession();
        print("createSigningPackage (the user cancels the prompt)", promise);

        System.out.println("== Expo module MitIDLoginExpo");
        // The Expo context is started only here, after the signing steps.
        AppContext expo = device.startExpo();
        promise = new RecordingPromise();
        // The printed intent is the tab that login opened; the third argument decides how the tab
        // ends.
        System.out.println("custom tab opened: " + device.login(expo, promise, DemoDevice::redirect));
        print("startAsync (the provider redirects)", promise);
        promise = new RecordingPromise();
        System.out.println("custom tab opened: " + device.login(expo, promise, DemoDevice::closeTab));
        print("startAsync (the user closes the tab)", promise);
    }
}
