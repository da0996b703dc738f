/*
 * Adds nothing to BaseResponse, so callers get only the return code check it inherits.
 */
package dk.norritra.android.signingSDK.responses;

public class ApproveSignatureResponse extends BaseResponse {

    public ApproveSignatureResponse(String returnCode, String message)
    {
        super(returnCode, message);
    }
}
