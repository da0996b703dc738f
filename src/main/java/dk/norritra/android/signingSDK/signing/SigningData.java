/*
 * Immutable holder for the encoded JWS string that pack delivers to its callback.
 */
package dk.norritra.android.signingSDK.signing;

public class SigningData {
    private final String signingPackage;

    public SigningData(String signingPackage) {
        this.signingPackage = signingPackage;
    }

    public String getSigningPackage() {
        return signingPackage;
    }
}
