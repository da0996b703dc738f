/*
 * Immutable request body that asks for a SAML assertion by naming the enrolment, the signing id
 * and the signing package. Gson writes the three strings under the capitalized keys in the
 * annotations, and all three are fixed at construction.
 */
package dk.norritra.android.signingSDK.requests;

import com.google.gson.annotations.SerializedName;

public class GetSamlAssertionRequest {
    @SerializedName("EnrolmentId")
    private final String enrolmentId;

    @SerializedName("SigningId")
    private final String signingId;

    @SerializedName("SigningPackage")
    private final String signingPackage;

    public GetSamlAssertionRequest(String enrolmentId, String signingId, String signingPackage) {
        this.enrolmentId = enrolmentId;
        this.signingId = signingId;
        this.signingPackage = signingPackage;
    }

    public String getEnrolmentId() {
        return enrolmentId;
    }

    public String getSigningId() {
        return signingId;
    }

    public String getSigningPackage() {
        return signingPackage;
    }
}
