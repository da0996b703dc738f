package dk.norritra.android.signingSDK.responses;

/**
 * Enrolment reply. The enrolment id is meaningful only when the return code is OK.
 */
public class EnrolResponse extends BaseResponse {

    private final String enrolmentId;

    public EnrolResponse(String rColonReturnCode, String rColonMessage, String rColonEnrolmentId)
    {
        super(rColonReturnCode, rColonMessage);
        this.enrolmentId = rColonEnrolmentId;
    }

    public String getEnrolmentId() {
        return enrolmentId;
    }
}
