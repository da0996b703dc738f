package dk.norritra.android.keygen;

import dk.norritra.android.signingSDK.HwBackedKeyManager;
import dk.norritra.android.signingSDK.device.EmulationDetector;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * Generates the signing key pair, in StrongBox only where it is required and the device is not an
 * emulator, which has none.
 */
public class KeyGenerationWrapper {

    private final HwBackedKeyManager hwBackedKeyManager;
    private final EmulationDetector emulationDetector;

    public KeyGenerationWrapper(HwBackedKeyManager hwBackedKeyManager, EmulationDetector emulationDetector) {
        this.hwBackedKeyManager = hwBackedKeyManager;
        this.emulationDetector = emulationDetector;
    }

    public KeyPair generateKeyPair(String alias, boolean isStrongBoxRequired)
            throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException {
        boolean strongBox = isStrongBoxRequired && !emulationDetector.isProbablyRunningOnEmulator();
        return hwBackedKeyManager.generateKeyPair(alias, strongBox);
    }
}
