/*
 * Adds the enrolment id to BaseResponse's return code and message. The id is stored as given, and
 * its getter does not look at the return code.
 */
package dk.norritra.android.signingSDK.responses;

public class EnrolResponse extends BaseResponse {

    private final String enrolmentId;

    public EnrolResponse(String returnCode, String message, String enrolmentId)
    {
        super(returnCode, message);
        this.enrolmentId = enrolmentId;
    }

    public String getEnrolmentId() {
        return enrolmentId;
    }
}
