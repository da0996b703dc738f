package io.zaldarex.enterprise.rn.demo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;

import expo.modules.kotlin.AppContext;
import expo.modules.mitidlogin.MitIDLoginActivity;
import expo.modules.mitidlogin.MitIDLoginExpoModule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import standin.AndroidKeyStoreProvider;

/**
 * Plays the device and the user for the app that Robolectric starts with MainApplication: a
 * keystore, a hardware keystore feature, a secure lock screen, a finger on the sensor and the
 * browser of the login.
 */
public class DemoDevice {
    public static final String AUTHORIZE_URL = "https://login.example/authorize?client_id=demo";
    public static final String REDIRECT_URI = "io.zaldarex.enterprise.rn.demo://auth";
    public final Application application = RuntimeEnvironment.getApplication();
    public final AndroidKeyStoreProvider keyStore = AndroidKeyStoreProvider.install(application);
    public final ActivityController<MainActivity> mainActivity;

    public DemoDevice() {
        setHardwareKeystore(true);
        setSecureLockScreen(true);
        mainActivity = Robolectric.buildActivity(MainActivity.class).setup();
    }

    public void setHardwareKeystore(boolean present) {
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_HARDWARE_KEYSTORE, present);
    }

    public void setSecureLockScreen(boolean secure) {
        shadowOf(application.getSystemService(KeyguardManager.class)).setIsDeviceSecure(secure);
    }

    public ReactApplicationContext reactContext() {
        return ((MainApplication) application).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    /**
     * A module as JavaScript finds it, by its name.
     */
    @SuppressWarnings("unchecked")
    public <T> T module(String name) {
        return (T) reactContext().getNativeModule(name);
    }

    /**
     * A JavaScript object of strings, as the bridge hands it to a module method.
     */
    public static WritableNativeMap map(String... keysAndValues) {
        WritableNativeMap map = new WritableNativeMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public void touchSensor() {
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The Expo host over the app's React context, with the login module.
     */
    public AppContext startExpo() {
        AppContext expo = new AppContext(reactContext());
        expo.registerModule(new MitIDLoginExpoModule());
        return expo;
    }

    /**
     * Calls startAsync as JavaScript would, lets the user act on the login activity that
     * MainActivity started for result, and hands that activity's result back to MainActivity once it
     * has finished. Returns the custom tab's intent.
     */
    public Intent login(AppContext expo, RecordingPromise promise, Consumer<ActivityController<MitIDLoginActivity>> user) {
        expo.callFunction("MitIDLoginExpo", "startAsync",
                List.of(Map.of("authorizeUrl", AUTHORIZE_URL, "redirectUri", REDIRECT_URI)), promise);
        Activity main = mainActivity.get();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        // Robolectric hands the started activities back last first: the login activity, then the tab.
        shadowOf(main).getNextStartedActivity();
        Intent tab = shadowOf(main).getNextStartedActivity();
        ActivityController<MitIDLoginActivity> login = Robolectric.buildActivity(MitIDLoginActivity.class, started).setup();
        user.accept(login);
        assertTrue("The login activity did not finish", login.get().isFinishing());
        shadowOf(main).receiveResult(started, shadowOf(login.get()).getResultCode(), shadowOf(login.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    /**
     * The user closes the custom tab, which brings the login activity back without a redirect.
     */
    public static void closeTab(ActivityController<MitIDLoginActivity> login) {
        login.pause().stop().restart().resume();
    }

    /**
     * The provider sends the browser to the redirect URI, which reaches the login activity.
     */
    public static void redirect(ActivityController<MitIDLoginActivity> login) {
        login.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(REDIRECT_URI + "?code=demo-code")));
    }
}
