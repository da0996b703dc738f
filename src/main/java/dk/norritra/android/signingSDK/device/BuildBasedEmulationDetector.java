/*
 * Reports an emulator when any of several android.os.Build fields carries a marker that emulator
 * images set. The checks are joined by a short-circuiting OR.
 */
package dk.norritra.android.signingSDK.device;

import android.os.Build;

/**
 * Tells an emulator by the values that emulator images put in android.os.Build.
 */
public class BuildBasedEmulationDetector implements EmulationDetector {

    @Override
    public boolean isProbablyRunningOnEmulator() {
        // Any single match is enough, except brand and device, which count only together. In
        // KeyGenerationWrapper a true result turns StrongBox off rather than blocking key
        // creation.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.contains("sdk")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu");
    }
}
