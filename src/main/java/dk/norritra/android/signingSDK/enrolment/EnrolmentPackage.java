/*
 * Carries the public key JSON as the single field of the signed enrolment payload.
 */
package dk.norritra.android.signingSDK.enrolment;

public class EnrolmentPackage {
    public final String PublicAuthenticationKey;

    EnrolmentPackage(String publicAuthenticationKey)
    {
        this.PublicAuthenticationKey = publicAuthenticationKey;
    }
}
