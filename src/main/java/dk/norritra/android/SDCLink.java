/*
 * Native module that gives JavaScript two promise-based helpers: one makes a random 64-character
 * verifier string, and the other turns a verifier into a challenge. The challenge is the SHA-256
 * hash of the verifier, encoded as unpadded URL-safe Base64. Neither method keeps state, so they
 * can be called in any order.
 */
package dk.norritra.android;

import android.util.Base64;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class SDCLink extends ReactContextBaseJavaModule {

    SDCLink(ReactApplicationContext context) {
        super(context);
    }

    @ReactMethod
    public void getCodeVerfiy(String codeVerifier, Promise promise) {
        try {
            SecureRandom secureRandom = new SecureRandom();
            // 48 random bytes encode to exactly 64 characters. URL_SAFE, NO_WRAP and NO_PADDING
            // leave no '+', '/', '=' or line breaks.
            byte[] randomByteArray = new byte[48];

            secureRandom.nextBytes(randomByteArray);
            String codeVerify = new String(Base64.encode(randomByteArray, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), StandardCharsets.US_ASCII);

            // Resolves with the string; any failure rejects with the code 'Create Event Error'.
            promise.resolve(codeVerify);
        } catch (Exception e) {
            promise.reject("Create Event Error", e);
        }
    }

    @ReactMethod
    public void getCodeChallenge(String codeVerifier, Promise promise) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            promise.reject("Create Event Error", e);
        }
        // The verifier is hashed as US-ASCII bytes, and the 32-byte SHA-256 digest encodes to 43
        // characters with no padding.
        byte[] hash = digest.digest(codeVerifier.getBytes(StandardCharsets.US_ASCII));
        String codeChallenge = new String(Base64.encode(hash, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), StandardCharsets.US_ASCII);
        promise.resolve(codeChallenge);
    }

    @Override
    public String getName() {
        // Name under which JavaScript finds this module.
        return "SDCLink";
    }
}
