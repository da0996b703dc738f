/*
 * Immutable enrolment request body that pairs an enrolment package with a public key, both passed
 * as strings; Gson writes them under the keys EnrolmentPackage and PublicKey.
 */
package dk.norritra.android.signingSDK.requests;

import com.google.gson.annotations.SerializedName;

public class EnrolRequest {

    @SerializedName("EnrolmentPackage")
    private final String enrolmentPackage;

    @SerializedName("PublicKey")
    private final String publicKey;

    public EnrolRequest(String enrolmentPackage, String publicKey) {
        this.enrolmentPackage = enrolmentPackage;
        this.publicKey = publicKey;
    }

    public String getEnrolmentPackage() {
        return enrolmentPackage;
    }

    public String getPublicKey() {
        return publicKey;
    }
}
