/*
 * Builds a compact JWS token from a UTF-8 string payload and a header. getBytesToSign joins the
 * base64url header and payload with a dot; the caller signs those bytes, assigns the result to
 * Signature, and then calls encode, which appends the encoded signature as a third segment.
 */
package dk.norritra.android.signingSDK.jwt;

import android.util.Base64;

import dk.norritra.android.signingSDK.Json;

import java.nio.charset.StandardCharsets;

public class Jws {

    public static final Header DefaultHeader = new Header("JWT", "ES256", "UserPublicKey/1.0");

    private final String delimiter = ".";
    private final Header header;
    private final byte[] payload;

    /**
     * encode reads this through encodeSignature, so it must be set first; a raw P-256 signature is
     * 64 bytes and encodes to 86 characters.
     */
    public byte[] Signature;

    public Jws(Header header, String payload) {
        this.header = header;
        this.payload = toUtf8Bytes(payload);
    }

    public Jws(String payload) {
        this.header = DefaultHeader;
        this.payload = toUtf8Bytes(payload);
    }

    private byte[] toUtf8Bytes(String payload) {
        return payload.getBytes(StandardCharsets.UTF_8);
    }

    public String encodeHeader() {
        Json json = new Json();
        String headerJson = json.create(header);
        return encoding(headerJson.getBytes());
    }

    public String encodePayload() {
        return encoding(payload);
    }

    private String encodeSignature() {
        return encoding(Signature);
    }

    private String encoding(byte[] bytes) {
        // Uses the URL-safe alphabet with no '=' padding and no line breaks, as JWS segments need,
        // so two bytes give three characters rather than four.
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public String encode() {
        return encodeHeader() + delimiter + encodePayload() + delimiter + encodeSignature();
    }

    public byte[] getBytesToSign() {
        String headerAndPayload = encodeHeader() + delimiter + encodePayload();
        // US-ASCII loses nothing here because base64url characters and the dot are all ASCII.
        return headerAndPayload.getBytes(StandardCharsets.US_ASCII);
    }

    static public class Header {

        public Header(String typ, String alg, String kid) {
            this.kid = kid;
            this.alg = alg;
            this.typ = typ;
        }

        final String kid;
        final String alg;
        final String typ;
    }
}
