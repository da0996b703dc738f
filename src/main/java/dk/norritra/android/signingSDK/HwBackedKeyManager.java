/*
 * Creates EC P-256 signing keys in the Android keystore and signs with them behind a biometric
 * prompt. generateKeyPair builds the key spec through createKeySpec and, if StrongBox is refused,
 * retries the same alias without it. sign first applies the optional hardware-keystore check, then
 * loads the key by alias and initialises a SHA256withECDSA Signature. That Signature is handed to
 * BiometricPrompt as its CryptoObject. The prompt callbacks run on the activity's main executor,
 * feed the data in and deliver the signature or an exception to the caller's consumers.
 */
package dk.norritra.android.signingSDK;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.security.keystore.StrongBoxUnavailableException;

import androidx.core.util.Consumer;

import dk.norritra.android.signingSDK.exceptions.BiometricException;
import dk.norritra.android.signingSDK.exceptions.InsecureDeviceException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.ECGenParameterSpec;
import java.util.concurrent.Executor;

/**
 * Creates EC P-256 keys in the Android keystore and signs with them after a biometric prompt.
 */
public class HwBackedKeyManager {

    /**
     * The same provider name serves the KeyPairGenerator and the KeyStore, so sign finds the keys
     * that generateKeyPair created under the same alias.
     */
    private static final String KEYSTORE_PROVIDER = "AndroidKeyStore";
    /**
     * Used only to ask the package manager whether the hardware keystore feature exists.
     */
    private final Context context;

    public HwBackedKeyManager(Context context) {
        this.context = context;
    }

    /**
     * sign consults this only when keyMustBeHardwareBacked is true.
     */
    public boolean supportsHardwareBackedKeys() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_HARDWARE_KEYSTORE);
    }

    /**
     * Replaces any key under alias. The key signs only after user authentication and is
     * invalidated by a new biometric enrolment. Without StrongBox it is kept in the TEE.
     */
    public KeyPair generateKeyPair(String alias, boolean strongBox)
            throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException {
        // The generator is fetched once and reused by the fallback, which only reinitialises it
        // with a new spec.
        KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, KEYSTORE_PROVIDER);
        // StrongBoxUnavailableException is unchecked, so it needs no throws entry; catching it
        // means generateKeyPair("k", true) on a device without StrongBox returns a TEE key instead
        // of failing.
        try {
            generator.initialize(createKeySpec(alias, strongBox));
            return generator.generateKeyPair();
        } catch (StrongBoxUnavailableException e) {
            // Same alias and settings, only strongBox set to false.
            generator.initialize(createKeySpec(alias, false));
            return generator.generateKeyPair();
        }
    }

    /**
     * The key is sign-only on secp256r1 with SHA-256 as its sole digest, matching the
     * SHA256withECDSA that sign uses; requiring user authentication lets the key be used only
     * through an authenticated CryptoObject.
     */
    private static KeyGenParameterSpec createKeySpec(String alias, boolean strongBox) {
        return new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN)
                .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setUserAuthenticationRequired(true)
                .setInvalidatedByBiometricEnrollment(true)
                .setIsStrongBoxBacked(strongBox)
                .build();
    }

    /**
     * Signs data with the key under alias once the user passes the biometric prompt, and hands the
     * DER signature to onSuccess. The signature is initialised before the prompt, so a key that a
     * new biometric enrolment invalidated throws KeyPermanentlyInvalidatedException at once. A
     * prompt error or the cancel button hands a BiometricException to onError.
     */
    public void sign(Activity activity, PromptText promptText, String alias, byte[] data, boolean keyMustBeHardwareBacked,
                     Consumer<byte[]> onSuccess, Consumer<Exception> onError)
            throws InsecureDeviceException, GeneralSecurityException, IOException {
        // This runs before the keystore is touched, so a device without a hardware keystore fails
        // at once and no prompt is shown; with the flag false the check is skipped.
        if (keyMustBeHardwareBacked && !supportsHardwareBackedKeys()) {
            throw new InsecureDeviceException("Device has no hardware-backed keystore");
        }
        KeyStore keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
        // The AndroidKeyStore must be loaded before use; it takes no stream or password, hence
        // null.
        keyStore.load(null);
        // getKey returns null when nothing is stored under alias, and that null then reaches
        // initSign.
        PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, null);
        final Signature signature = Signature.getInstance("SHA256withECDSA");
        // The Signature must be initialised before authenticate, since the CryptoObject wraps it
        // and the authentication-bound key is unlocked only through that object.
        signature.initSign(privateKey);

        // Every prompt callback, the negative button included, runs on the main thread, so
        // onSuccess and onError run there too.
        Executor executor = activity.getMainExecutor();
        // BiometricPrompt.Builder.build requires a negative button when device credentials are not
        // allowed, so the cancel text is mandatory here.
        BiometricPrompt prompt = new BiometricPrompt.Builder(activity)
                .setTitle(promptText.getTitle())
                .setSubtitle(promptText.getSubtitle())
                .setDescription(promptText.getDescription())
                .setNegativeButton(promptText.getCancelText(), executor,
                        (dialog, which) -> onError.accept(new BiometricException("Cancelled by the user")))
                .build();
        // The CancellationSignal is not kept, so the prompt ends only by success, error or the
        // negative button.
        prompt.authenticate(new BiometricPrompt.CryptoObject(signature), new CancellationSignal(), executor,
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        // The data goes in only after authentication, because the key signs only
                        // then; a SignatureException is handed to onError, so nothing is thrown
                        // out of the callback.
                        try {
                            signature.update(data);
                            onSuccess.accept(signature.sign());
                        } catch (SignatureException e) {
                            onError.accept(e);
                        }
                    }

                    // onAuthenticationFailed is not overridden, so a single unrecognised biometric
                    // keeps the prompt open instead of ending the call.
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        // The message joins the system's error code and its text.
                        onError.accept(new BiometricException("Biometric prompt failed (" + errorCode + "): " + errString));
                    }
                });
    }
}
