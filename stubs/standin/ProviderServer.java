/*
 * Stand-in for the access provider and the signing provider, sign-in services that can't be had
 * here: one small HTTP server on the loopback address that serves the six /bio/ paths in the JSON
 * shapes of the SDK's request and response classes. It keeps enrolments, challenges and sign
 * texts, checks each JWS against the enrolled public key, and answers a return code other than
 * "OK" for an unknown id or a signature that does not verify. A signing provider call without a
 * bearer token gets HTTP 401.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ProviderServer implements AutoCloseable {

    private interface Route {
        JsonObject answer(JsonObject request) throws GeneralSecurityException;
    }

    /**
     * A sign text handed out, until its signature is approved.
     */
    private static final class SignText {
        final String hash;
        final String requestId;
        byte[] samlAssertion;

        SignText(String hash, String requestId) {
            this.hash = hash;
            this.requestId = requestId;
        }
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, PublicKey> enrolments = new ConcurrentHashMap<>();
    private final Map<String, String> challenges = new ConcurrentHashMap<>();
    private final Map<String, SignText> signTexts = new ConcurrentHashMap<>();
    private volatile Map<String, String> lastHeaders = Map.of();

    public ProviderServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        route("/bio/get_challenge", false, this::getChallenge);
        route("/bio/logon", false, this::logon);
        route("/bio/enrol", true, this::enrol);
        route("/bio/get_sign_text", true, this::getSignText);
        route("/bio/get_saml_assertion", true, this::getSamlAssertion);
        route("/bio/approve_signature", true, this::approveSignature);
        server.start();
    }

    /**
     * The base URL of both providers.
     */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /**
     * The SDCGUID and Authorization headers of the last request, where it had them.
     */
    public Map<String, String> lastHeaders() {
        return lastHeaders;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void route(String path, boolean needsBearerToken, Route route) {
        server.createContext(path, exchange -> {
            try (exchange) {
                Map<String, String> headers = new ConcurrentHashMap<>();
                for (String name : new String[]{"SDCGUID", "Authorization"}) {
                    String value = exchange.getRequestHeaders().getFirst(name);
                    if (value != null) {
                        headers.put(name, value);
                    }
                }
                lastHeaders = headers;
                String authorization = headers.getOrDefault("Authorization", "");
                if (needsBearerToken && (!authorization.startsWith("Bearer ") || authorization.length() == 7)) {
                    send(exchange, 401, "Bearer token required");
                    return;
                }
                try {
                    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    send(exchange, 200, gson.toJson(route.answer(JsonParser.parseString(body).getAsJsonObject())));
                } catch (RuntimeException | GeneralSecurityException e) {
                    send(exchange, 400, "Bad request: " + e);
                }
            }
        });
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject getChallenge(JsonObject request) {
        String logonId = UUID.randomUUID().toString();
        String challenge = UUID.randomUUID().toString();
        challenges.put(logonId, challenge);
        JsonObject clientInput = new JsonObject();
        clientInput.addProperty("Challenge", challenge);
        clientInput.addProperty("LogonId", logonId);
        JsonObject authorize = new JsonObject();
        authorize.addProperty("ClientInput",
                Base64.getEncoder().encodeToString(gson.toJson(clientInput).getBytes(StandardCharsets.UTF_8)));
        return restResult("OK", gson.toJson(authorize));
    }

    /**
     * The logon package must be the open challenge of its logon id, signed by the enrolled key.
     */
    private JsonObject logon(JsonObject request) throws GeneralSecurityException {
        PublicKey key = enrolments.get(request.get("EnrolmentId").getAsString());
        if (key == null) {
            return restResult("UNKNOWN_ENROLMENT", "No enrolment has that id");
        }
        String challenge = challenges.remove(request.get("LogonId").getAsString());
        if (challenge == null) {
            return restResult("UNKNOWN_LOGON", "No challenge is open for that logon id");
        }
        if (!challenge.equals(verifiedPayload(request.get("LogonPackage").getAsString(), key))) {
            return restResult("INVALID_SIGNATURE", "The logon package does not verify");
        }
        JsonObject authorize = new JsonObject();
        authorize.addProperty("AuthorizationCode", UUID.randomUUID().toString());
        return restResult("OK", gson.toJson(authorize));
    }

    /**
     * The enrolment package must carry the public key that is sent with it, signed by that key.
     */
    private JsonObject enrol(JsonObject request) throws GeneralSecurityException {
        String publicKeyJson = request.get("PublicKey").getAsString();
        PublicKey key = parsePublicKey(publicKeyJson);
        String payload = verifiedPayload(request.get("EnrolmentPackage").getAsString(), key);
        if (payload == null || !publicKeyJson.equals(
                JsonParser.parseString(payload).getAsJsonObject().get("PublicAuthenticationKey").getAsString())) {
            return response("INVALID_SIGNATURE", "The enrolment package does not verify");
        }
        String enrolmentId = UUID.randomUUID().toString();
        enrolments.put(enrolmentId, key);
        JsonObject response = response("OK", null);
        response.addProperty("enrolmentId", enrolmentId);
        return response;
    }

    private JsonObject getSignText(JsonObject request) throws GeneralSecurityException {
        String requestId = request.get("RequestId").getAsString();
        String signText = "Approve " + request.get("RequestIdType").getAsString() + " " + requestId
                + " [" + request.get("Language").getAsString() + "]";
        String hash = Base64.getUrlEncoder().withoutPadding().encodeToString(
                MessageDigest.getInstance("SHA-256").digest(signText.getBytes(StandardCharsets.UTF_8)));
        String signingId = UUID.randomUUID().toString();
        signTexts.put(signingId, new SignText(hash, requestId));
        JsonObject response = response("OK", null);
        response.addProperty("signText", signText);
        response.addProperty("signTextHash", hash);
        response.addProperty("signingId", signingId);
        return response;
    }

    /**
     * The signing package must be the sign text's hash, signed by the enrolled key.
     */
    private JsonObject getSamlAssertion(JsonObject request) throws GeneralSecurityException {
        String enrolmentId = request.get("EnrolmentId").getAsString();
        String signingId = request.get("SigningId").getAsString();
        PublicKey key = enrolments.get(enrolmentId);
        SignText signText = signTexts.get(signingId);
        if (key == null || signText == null) {
            return response("UNKNOWN_ID", "No enrolment or sign text has that id");
        }
        if (!signText.hash.equals(verifiedPayload(request.get("SigningPackage").getAsString(), key))) {
            return response("INVALID_SIGNATURE", "The signing package does not verify");
        }
        signText.samlAssertion = ("<saml:Assertion ID=\"" + signingId + "\"><saml:Subject>" + enrolmentId
                + "</saml:Subject><saml:Attribute Name=\"SignTextHash\">" + signText.hash
                + "</saml:Attribute></saml:Assertion>").getBytes(StandardCharsets.UTF_8);
        JsonObject response = response("OK", null);
        response.add("samlAssertion", gson.toJsonTree(signText.samlAssertion));
        return response;
    }

    /**
     * Approves the request that the sign text was made for, with the assertion issued for it.
     */
    private JsonObject approveSignature(JsonObject request) {
        SignText signText = signTexts.get(request.get("SigningId").getAsString());
        if (signText == null) {
            return response("UNKNOWN_ID", "No sign text has that id");
        }
        byte[] signature = gson.fromJson(request.get("Signature"), byte[].class);
        if (!Arrays.equals(signature, signText.samlAssertion)
                || !signText.requestId.equals(request.get("RequestId").getAsString())) {
            return response("INVALID_SIGNATURE", "The signature is not the assertion issued for this request");
        }
        signTexts.remove(request.get("SigningId").getAsString());
        return response("OK", null);
    }

    private static JsonObject restResult(String code, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("message", message);
        return result;
    }

    private static JsonObject response(String returnCode, String message) {
        JsonObject response = new JsonObject();
        response.addProperty("returnCode", returnCode);
        response.addProperty("message", message);
        return response;
    }

    /**
     * The key from its JSON form: X and Y in Base64 on the curve nistP256.
     */
    private static PublicKey parsePublicKey(String json) throws GeneralSecurityException {
        JsonObject key = JsonParser.parseString(json).getAsJsonObject();
        if (!"nistP256".equals(key.get("CurveFriendlyName").getAsString())) {
            throw new GeneralSecurityException("Unsupported curve");
        }
        AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
        parameters.init(new ECGenParameterSpec("secp256r1"));
        ECPoint point = new ECPoint(
                new BigInteger(1, Base64.getDecoder().decode(key.get("X").getAsString())),
                new BigInteger(1, Base64.getDecoder().decode(key.get("Y").getAsString())));
        return KeyFactory.getInstance("EC")
                .generatePublic(new ECPublicKeySpec(point, parameters.getParameterSpec(ECParameterSpec.class)));
    }

    /**
     * The payload of a compact ES256 JWS whose signature verifies with key, else null.
     */
    private static String verifiedPayload(String jws, PublicKey key) throws GeneralSecurityException {
        String[] parts = jws.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        Signature verifier = Signature.getInstance("SHA256withECDSAinP1363Format");
        verifier.initVerify(key);
        verifier.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
        if (!verifier.verify(Base64.getUrlDecoder().decode(parts[2]))) {
            return null;
        }
        return new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
    }
}
