/*
 * Common base for backend responses that carry a return code and a message. Callers invoke
 * checkReturnCode after a call; it returns quietly only when the code equals ReturnCodes.OK, and a
 * null code raises NullPointerException instead of a backend error.
 */
package dk.norritra.android.signingSDK.responses;

import dk.norritra.android.signingSDK.exceptions.SdkBackendErrorException;

public abstract class BaseResponse {

    private final String returnCode;
    private final String message;

    protected BaseResponse (String returnCode, String message){
        this.returnCode = returnCode;
        this.message = message;
    }

    public void checkReturnCode(String operationName) throws SdkBackendErrorException {
        if (returnCode == null)
        {
            throw new NullPointerException("return code from backend must not be null");
        }

        // The match is exact and case-sensitive, so ok, or OK with a trailing space, throws
        // SdkBackendErrorException naming the operation.
        if (!this.returnCode.equals(ReturnCodes.OK))
        {
            throw new SdkBackendErrorException(operationName, this.returnCode, this.message);
        }
    }

}
