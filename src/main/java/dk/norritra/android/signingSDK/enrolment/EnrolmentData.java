package dk.norritra.android.signingSDK.enrolment;

/**
 * This class represents json-strings of the public key and enrolment package respectively.
 * They are to be sent to the signing provider through the enrol method
 */
public class EnrolmentData {

    /**
     * Both values come from pack; the package is the encoded JWS whose payload already contains
     * this public key.
     */
    private final String publicKey;

    private final String enrolmentPackage;

    public EnrolmentData(String publicKey, String enrolmentPackage) {
        this.publicKey = publicKey;
        this.enrolmentPackage = enrolmentPackage;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getEnrolmentPackage() {
        return enrolmentPackage;
    }
}
