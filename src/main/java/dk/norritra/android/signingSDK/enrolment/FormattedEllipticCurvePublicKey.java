/*
 * Holds an EC public point as Base64 X and Y coordinates plus the curve name, which Gson writes
 * under the names X, Y and CurveFriendlyName.
 */
package dk.norritra.android.signingSDK.enrolment;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import dk.norritra.android.signingSDK.cryptography.EllipticCurveUtility;

import java.security.spec.ECPoint;

public class FormattedEllipticCurvePublicKey {

    @SerializedName(value = "X")
    public final String x;

    @SerializedName(value = "Y")
    public final String y;

    @SerializedName(value = "CurveFriendlyName")
    public final String curveFriendlyName;

    FormattedEllipticCurvePublicKey(ECPoint point, String curveFriendlyName)
    {
        // Each coordinate is padded or loses a leading zero sign byte to reach this width, 32 for
        // nistP256, giving 44 unwrapped Base64 characters.
        int fixedSize = EllipticCurveUtility.expectedByteSizeOfInteger(curveFriendlyName);

        this.x = Base64.encodeToString(EllipticCurveUtility.fixIntegerSize(point.getAffineX(), fixedSize), Base64.NO_WRAP);
        this.y = Base64.encodeToString(EllipticCurveUtility.fixIntegerSize(point.getAffineY(), fixedSize), Base64.NO_WRAP);
        this.curveFriendlyName = curveFriendlyName;
    }
}
