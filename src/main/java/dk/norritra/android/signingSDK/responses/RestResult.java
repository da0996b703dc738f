/*
 * Holds a result code and message and checks them the same way BaseResponse does, but stands alone
 * rather than extending it. checkReturnCode throws NullPointerException for a null code and
 * SdkBackendErrorException for any code other than the exact string in ReturnCodes.OK. Only the
 * message has a getter.
 */
package dk.norritra.android.signingSDK.responses;

import dk.norritra.android.signingSDK.exceptions.SdkBackendErrorException;

public class RestResult {

    private final String code;
    private final String message;

    public RestResult(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void checkReturnCode(String operationName) throws SdkBackendErrorException {
        if (code == null)
        {
            throw new NullPointerException("return code from backend must not be null");
        }

        if (!code.equals(ReturnCodes.OK))
        {
            throw new SdkBackendErrorException(operationName, code, message);
        }
    }

}
