package dk.norritra.android.signingSDK.device;

/**
 * Detects whether the device is an emulated Android device.
 */
public interface EmulationDetector {
    /**
     * Indicates whether the device is probably running on an emulator.
     * @return a boolean indicating whether the device is probably running on an emulator, i.e. it is not a real device.
     */
    boolean isProbablyRunningOnEmulator();
}
