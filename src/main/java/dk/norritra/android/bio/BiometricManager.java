/*
 * Bridges JavaScript to the signing SDK for biometric enrolment, logon and signing, and returns
 * each result through a promise. initialize stores the prompt title and cancel text and creates
 * the SDK, which the package-creating methods then require; supportsBiometricSigning and
 * getBiometryType also replace the SDK instance. Each package method checks its input and state on
 * the calling thread, then runs the SDK call on the UI thread with the current activity. The SDK's
 * success or error callback settles the promise. Errors are logged and turned into promise
 * rejections instead of being thrown to the bridge.
 */
package dk.norritra.android.bio;

import android.app.Activity;
import android.content.Intent;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.util.Base64;
import android.util.Log;

import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import dk.norritra.android.signingSDK.PromptText;
import dk.norritra.android.signingSDK.SigningSDK;
import dk.norritra.android.signingSDK.enrolment.EnrolmentData;
import dk.norritra.android.signingSDK.logon.LogonData;
import dk.norritra.android.signingSDK.responses.GetChallengeResponse;
import dk.norritra.android.signingSDK.signing.SigningData;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Objects;
import java.util.UUID;

/**
 * The fields are shared by every call on an instance and keep their values until a later call
 * overwrites them.
 */
public class BiometricManager extends ReactContextBaseJavaModule implements ActivityEventListener {
    /**
     * Reject code used only when signing fails because the biometric key was permanently
     * invalidated, so JavaScript can tell that case apart from other errors.
     */
    private static String INVALIDATED_BIOMETRICS_ERROR_CODE = "InvalidatedBiometrics";
    /**
     * Null until initialize, supportsBiometricSigning or getBiometryType creates it; the package
     * methods reject while it is still null.
     */
    private SigningSDK sdk = null;
    /**
     * Set only by initialize; the package methods build their prompt from these two fields without
     * checking them, so a non-null sdk from the support checks does not mean they are set.
     */
    private String promptTitle;
    private String promptCancelText;

    /**
     * Returns the argument unchanged so it can be used inline; on null it throws
     * NullPointerException with '<fieldName> must not be null', e.g. 'No current activity must not
     * be null'.
     */
    private static <T> T requireNonNull(T object, String fieldName) {
        Objects.requireNonNull(object, fieldName + " must not be null");
        return object;
    }

    /**
     * Fails with a NullPointerException such as 'challenge must not be null' when the map yields
     * null for the key, and the callers' catch blocks turn that into a rejection.
     */
    private static String getRequiredString(ReadableMap map, String key) {
        return requireNonNull(map.getString(key), key);
    }

    public BiometricManager(ReactApplicationContext context) {
        super(context);
        // Make sure to listen to activity lifecycle, so onActivityResult / onNewIntent is not missed
        context.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return "BiometricManager";
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Ignore, as we don't start any activities where we could get results
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only logs the intent; no state changes.
        Log.d("BiometricManager", "onNewIntent: " + intent);
    }

    @ReactMethod
    public void initialize(ReadableMap map, Promise promise) {
        try {
            Log.d("BiometricManager", "initialize: " + map.toString());

            // Both strings are read before the SDK is created, so a missing key rejects without
            // replacing an existing sdk.
            promptTitle = getRequiredString(map, "promptTitle");
            promptCancelText = getRequiredString(map, "promptCancelText");

            sdk = SigningSDK.create(this.getReactApplicationContext());

            promise.resolve(true);
        } catch (Exception err) {
            Log.e("BiometricManager", "Could not initialize signing SDK", err);
            promise.reject("Could not initialize signing SDK", err);
        }
    }


    @ReactMethod
    public void simplePrompt(Promise promise) {
        try {

            Log.d("BiometricManager", "simplePrompt");

            // Passes a random UUID string as the hash to sign, so the biometric prompt is shown
            // and the promise settles through createSigningPackage with a package over that value.
            createSigningPackage(UUID.randomUUID().toString(), promise);
        } catch (Exception err) {
            Log.e("BiometricManager", "Failed during simplePrompt", err);
            promise.reject("Failed during simplePrompt", err);
        }
    }

    /**
     * Same generation as SDCLink.getCodeVerfiy: 48 random bytes become 64 URL-safe Base64
     * characters with no padding or line breaks.
     */
    @ReactMethod
    public void getCodeVerfiy(Promise promise) {
        SecureRandom secureRandom = new SecureRandom();
        byte[] randomByteArray = new byte[48];

        secureRandom.nextBytes(randomByteArray);
        String codeVerify = new String(Base64.encode(randomByteArray, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), StandardCharsets.US_ASCII);
        promise.resolve(codeVerify);
    }

    @ReactMethod
    public void createEnrolPackage(Promise promise) {
        try {

            // Read on the calling thread; it is null when no activity is attached, and the check
            // below turns that into a rejection.
            Activity activity = getCurrentActivity();

            requireNonNull(sdk, "Expected SDK to be defined");
            requireNonNull(activity, "No current activity");
            // The SDK call is posted to the UI thread, so exceptions thrown inside run() are
            // caught by its own catch. The outer catch only covers the checks made before posting.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Consumer<EnrolmentData> enrolmentDataConsumer = enrolmentData -> {
                            Log.d("BiometricManager", "Got enrolment data: " + (enrolmentData != null));
                            // JavaScript receives an object with the keys publicKey and
                            // enrolmentPackage.
                            WritableNativeMap result = new WritableNativeMap();
                            result.putString("publicKey", enrolmentData.getPublicKey());
                            result.putString("enrolmentPackage", enrolmentData.getEnrolmentPackage());
                            promise.resolve(result);
                        };

                        Consumer<Exception> enrolmentExceptionHandler = (ex) -> {
                            Log.e("BiometricManager", "Failed creating enrolment package", ex);
                            promise.reject("Failed creating enrolment package", ex);
                        };

                        // Title and cancel text come from initialize; the two middle texts are
                        // left empty.
                        PromptText promptText = new PromptText(promptTitle, "", "", promptCancelText);
                        Log.d("BiometricManager", "createEnrolPackage");
                        // The cast throws ClassCastException for an activity that is not a
                        // FragmentActivity, which rejects with 'Failed in runnable'.
                        sdk.createEnrolPackage(
                                (FragmentActivity) activity,
                                promptText,
                                false,
                                enrolmentDataConsumer,
                                enrolmentExceptionHandler);

                    } catch (Exception err) {
                        Log.e("BiometricManager", "Failed in runnable", err);
                        promise.reject("Failed in runnable", err);
                    }

                }
            });
        } catch (Exception err) {
            Log.e("BiometricManager", "Unable to enrol", err);
            promise.reject("Unable to enrol", err);
        }
    }

    @ReactMethod
    public void createLogonPackage(ReadableMap params, Promise promise) {
        try {
            Log.d("BiometricManager", "createLogonPackage: " + params);

            // All three keys are checked before any UI work, so one missing value rejects with
            // 'Error during logon' and no prompt appears.
            String enrolmentId = getRequiredString(params, "enrolmentId");
            String challenge = getRequiredString(params, "challenge");
            String logonId = getRequiredString(params, "logonId");

            Activity activity = getCurrentActivity();
            requireNonNull(sdk, "Expected SDK to be defined");
            requireNonNull(activity, "No current activity");

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        Consumer<LogonData> logonDataConsumer =
                                logonData -> {

                                    try {
                                        // The promise is resolved from a newly started thread, not
                                        // from the SDK callback's thread; errors while reading the
                                        // logon package there still reject.
                                        new Thread(() -> {
                                            try {
                                                promise.resolve(logonData.getLogonPackage());
                                            } catch (Exception err) {
                                                Log.e("BiometricManager", "Failed during sdk.logon", err);
                                                promise.reject("Failed during sdk.logon", err);
                                            }
                                        })
                                                .start();
                                    } catch (Exception err) {
                                        Log.e("BiometricManager", "Failed during sdk.logon", err);
                                        promise.reject("Failed during sdk.logon", err);
                                    }
                                };

                        Consumer<Exception> authenticationExceptionHandler = (ex) -> {
                            Log.e("BiometricManager", "logon failed with authenticationExceptionHandler", ex);
                            // Rejects with the exception alone, so no code string is passed,
                            // unlike the other failure paths.
                            promise.reject(ex);
                        };

                        PromptText promptText = new PromptText(promptTitle, "", "", promptCancelText);
                        // The challenge and logonId from params are wrapped into a
                        // GetChallengeResponse and passed to the SDK together with the enrolment
                        // id.
                        sdk.createLogonPackage(
                                new GetChallengeResponse(challenge, logonId),
                                enrolmentId,
                                (FragmentActivity) activity,
                                promptText,
                                false,
                                logonDataConsumer,
                                authenticationExceptionHandler);

                    } catch (Exception err) {
                        Log.e("BiometricManager", "Failed during createLogonPackage", err);
                        promise.reject("Failed during createLogonPackage", err);
                    }
                }
            });
        } catch (Exception err) {
            Log.e("BiometricManager", "Error during logon", err);
            promise.reject("Error during logon", err);
        }
    }

    @ReactMethod
    public void createSigningPackage(String signTextHash, Promise promise) {
        try {
            // The hash is logged as given and passed to the SDK unchanged.
            Log.d("BiometricManager", "createSigningPackage: " + signTextHash);

            Activity activity = getCurrentActivity();
            requireNonNull(sdk, "Expected SDK to be defined");
            requireNonNull(activity, "No current activity");

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Consumer<SigningData> signingDataConsumer =
                                signingData -> {
                                    String signingPackage = signingData.getSigningPackage();
                                    Log.d("BiometricManager", "Got signingPackage: " + signingPackage);
                                    promise.resolve(signingPackage);
                                };

                        Consumer<Exception> authenticationExceptionHandler = (ex) -> {
                            Log.e("BiometricManager", "createSigningPackage failed with authenticationExceptionHandler", ex);
                            promise.reject(ex);
                        };

                        PromptText promptText = new PromptText(promptTitle, "", "", promptCancelText);
                        sdk.createSigningPackage(
                                signTextHash,
                                (FragmentActivity) activity,
                                promptText,
                                false,
                                signingDataConsumer,
                                authenticationExceptionHandler);

                    } catch (Exception err) {
                        Log.e("BiometricManager", "Failed during sdk.createSigningPackage", err);
                        // Only an exception thrown synchronously by the SDK call whose cause is
                        // KeyPermanentlyInvalidatedException gets the InvalidatedBiometrics code;
                        // errors delivered through authenticationExceptionHandler reject without
                        // it.
                        if (err.getCause() instanceof KeyPermanentlyInvalidatedException) {
                            promise.reject(INVALIDATED_BIOMETRICS_ERROR_CODE, "Failed due to KeyPermanentlyInvalidatedException", err);
                        } else {
                            promise.reject("Failed during sdk.createSigningPackage", err);
                        }
                    }
                }
            });
        } catch (Exception err) {
            Log.e("BiometricManager", "Failed during createSigningPackage", err);
            promise.reject("Failed during createSigningPackage", err);
        }
    }

    @ReactMethod
    public void supportsBiometricSigning(Promise promise) {
        try {

            // Creates a fresh SDK on each call, replacing any instance from initialize, and
            // resolves with its support flag.
            this.sdk = SigningSDK.create(this.getReactApplicationContext());

            Log.d("BiometricManager", "supportsBiometricSigning: " + sdk.supportsBiometricSigning());
            requireNonNull(sdk, "Expected SDK to be defined");
            promise.resolve(sdk.supportsBiometricSigning());
        } catch (Exception err) {
            Log.e("BiometricManager", "Failed during supportsBiometricSigning", err);
            promise.reject("Failed during supportsBiometricSigning", err);
        }
    }

    @ReactMethod
    public void deleteEnrolment(Promise promise) {
        Log.d("BiometricManager", "deleteEnrolment");
        promise.resolve(true);
    }

    @ReactMethod
    public void getBiometryType(Promise promise) {
        Log.d("BiometricManager", "getBiometryType");

        // Like supportsBiometricSigning, this replaces the stored SDK, and any later package call
        // uses the new instance.
        this.sdk = SigningSDK.create(this.getReactApplicationContext());

        if (sdk.supportsBiometricSigning()) {
            promise.resolve("Touch");
        } else {
            promise.resolve("None");
        }
    }
}
