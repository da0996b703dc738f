package io.zaldarex.enterprise.rn.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricPrompt;

import standin.AndroidKeyStoreProvider;

/**
 * Plays the device and the user for the app that Robolectric starts with MainApplication: a
 * keystore, a hardware keystore feature, a secure lock screen and a finger on the sensor.
 */
public class DemoDevice {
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

    public void touchSensor() {
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
