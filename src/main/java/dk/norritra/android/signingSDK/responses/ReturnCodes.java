/*
 * Holds the success code; BaseResponse and RestResult compare return codes to it exactly.
 */
package dk.norritra.android.signingSDK.responses;

public class ReturnCodes {

    public static final String OK = "OK";

}
