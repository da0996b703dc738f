/*
 * Robolectric tests that drive SigningSDK through enrolment, logon with a signed challenge, and
 * signing up to SAML assertion and approval, against a ProviderServer. They also check the errors
 * raised for backend codes, HTTP status, non-JSON bodies and bad URLs. The package methods report
 * through callbacks, so pack calls one, touches the simulated sensor and returns what arrived.
 * Each test gets its own DemoDevice, server and SDK, and the server is closed afterwards.
 */
package dk.norritra.android.signingSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import androidx.core.util.Consumer;

import com.sun.net.httpserver.HttpServer;

import dk.norritra.android.signingSDK.enrolment.EnrolmentData;
import dk.norritra.android.signingSDK.exceptions.SdkBackendErrorException;
import dk.norritra.android.signingSDK.exceptions.SdkHttpException;
import dk.norritra.android.signingSDK.exceptions.SdkJsonException;
import dk.norritra.android.signingSDK.logon.LogonData;
import dk.norritra.android.signingSDK.responses.GetChallengeResponse;
import dk.norritra.android.signingSDK.signing.SigningData;

import io.zaldarex.enterprise.rn.demo.DemoDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.ProviderServer;

@RunWith(RobolectricTestRunner.class)
public class SigningSdkTest {

    private static final String TOKEN = "access-token";
    private static final String GUID = "sdc-guid";
    private final DemoDevice device = new DemoDevice();
    private final PromptText promptText = new PromptText("Sign in", "", "", "Cancel");
    private final ProviderServer server = new ProviderServer();
    /**
     * Both SDK base URLs point at the same server.
     */
    private final SigningSDK sdk = SigningSDK.create(device.application, server.url(), server.url());

    /**
     * Field initialisers may throw a checked exception only if every constructor declares it, so
     * this empty constructor carries IOException for the server field.
     */
    public SigningSdkTest() throws IOException {
    }

    @After
    public void stopServer() {
        server.close();
    }

    /**
     * Matches the trailing onSuccess and onError parameters of the createXPackage methods, so each
     * can be passed as a lambda.
     */
    private interface Pack<T> {
        void run(Consumer<T> onSuccess, Consumer<Exception> onError) throws Exception;
    }

    /**
     * Runs a package step with the user's touch and gives what it hands to its callbacks.
     */
    @SuppressWarnings("unchecked")
    private <T> T pack(Pack<T> step) throws Exception {
        // A single reference serves both callbacks; an Exception stored in it marks failure, and a
        // later callback would overwrite an earlier one.
        AtomicReference<Object> result = new AtomicReference<>();
        step.run(result::set, result::set);
        // result is read only after touchSensor returns, so the step's callbacks must have run by
        // then.
        device.touchSensor();
        if (result.get() instanceof Exception) {
            throw (Exception) result.get();
        }
        // If neither callback ran, this returns null instead of throwing.
        return (T) result.get();
    }

    private String enrol() throws Exception {
        EnrolmentData enrolmentData = this.<EnrolmentData>pack((ok, error) ->
                sdk.createEnrolPackage(device.mainActivity.get(), promptText, false, ok, error));
        // Returns the enrolment id that the later steps use with the same TOKEN and GUID.
        return sdk.enrol(enrolmentData, TOKEN, GUID);
    }

    @Test
    public void enrolledKeyLogsOnWithSignedChallenge() throws Exception {
        String enrolmentId = enrol();
        GetChallengeResponse challenge = sdk.getChallenge(GUID);
        LogonData logonData = this.<LogonData>pack((ok, error) -> sdk.createLogonPackage(
                challenge, enrolmentId, device.mainActivity.get(), promptText, false, ok, error));
        // Only a non-null authorization code is asserted.
        assertNotNull(sdk.logon(logonData, GUID, "client", "openid", "DK", "app://logon", "code-challenge", "S256")
                .getAuthorizationCode());
    }

    @Test
    public void signedSignTextGivesAssertionThatApproves() throws Exception {
        String enrolmentId = enrol();
        SignTextResponse signText = sdk.getSignText(TOKEN, "payment", "4711", "da", GUID);
        SigningData signingData = this.<SigningData>pack((ok, error) -> sdk.createSigningPackage(
                signText.getSignTextHash(), device.mainActivity.get(), promptText, false, ok, error));
        byte[] assertion = sdk.getSamlAssertion(TOKEN, enrolmentId, signText.getSigningId(), signingData, GUID);
        // The test passes as long as approveSignature throws nothing.
        sdk.approveSignature(assertion, signText.getSigningId(), TOKEN, "payment", "4711", GUID);
    }

    @Test
    public void returnCodeOtherThanOkThrowsWithPathAndCode() {
        // An unknown enrolment id and a dummy package make the server answer with a non-OK code,
        // which surfaces as SdkBackendErrorException carrying the request path.
        SdkBackendErrorException logon = assertThrows(SdkBackendErrorException.class, () -> sdk.logon(
                new LogonData("logon", "unknown", "a.b.c"), GUID, "client", "openid", "DK", "app://", "c", "S256"));
        assertEquals("/bio/logon", logon.getPath());
        assertNotEquals("OK", logon.getErrorCode());

        SdkBackendErrorException saml = assertThrows(SdkBackendErrorException.class, () ->
                sdk.getSamlAssertion(TOKEN, "unknown", "unknown", new SigningData("a.b.c"), GUID));
        assertEquals("/bio/get_saml_assertion", saml.getPath());
        assertNotEquals("OK", saml.getErrorCode());
    }

    @Test
    public void httpErrorStatusAndBodyThatIsNoJsonThrow() throws IOException {
        // Appending /missing puts every request path under /missing, and the test expects a
        // non-2xx reply there and so SdkHttpException.
        SigningSDK misrouted = SigningSDK.create(device.application, server.url() + "/missing", server.url());
        assertThrows(SdkHttpException.class, () -> misrouted.getChallenge(GUID));

        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer notJson = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        notJson.createContext("/", exchange -> {
            byte[] body = "<html>Service unavailable</html>".getBytes(StandardCharsets.UTF_8);
            // Status 200 passes the status check, so the failure must come from parsing the HTML
            // as JSON.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        notJson.start();
        try {
            // Uses the bound port, since port 0 was only a request.
            String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + notJson.getAddress().getPort();
            SigningSDK broken = SigningSDK.create(device.application, url, url);
            assertThrows(SdkJsonException.class, () -> broken.getChallenge(GUID));
        } finally {
            notJson.stop(0);
        }
    }

    @Test
    public void invalidUrlIsRejected() {
        // The space in the host makes the URL invalid, and create rejects it before any request.
        assertThrows(IllegalArgumentException.class,
                () -> SigningSDK.create(device.application, "http://bad host", server.url()));
    }

    @Test
    public void sdcGuidAndBearerTokenReachTheServer() throws Exception {
        sdk.getSignText(TOKEN, "payment", "4711", "da", GUID);
        // The GUID travels as SDCGUID and the token as a Bearer Authorization header.
        assertEquals(Map.of("SDCGUID", GUID, "Authorization", "Bearer " + TOKEN), server.lastHeaders());
        sdk.getChallenge(null);
        // With a null GUID and no token, neither header is sent.
        assertEquals(Map.of(), server.lastHeaders());
    }
}
