package dk.norritra.android.signingSDK.cryptography;

import java.math.BigInteger;

public class EllipticCurveUtility implements IAsn1DerConverter {

    /**
     * This method is used to produce a fixed sized output of a signed ECDSA integer.
     * @param passedInteger the integer to fix.
     * @param size the target size of the integer, in bytes
     * @return the fixed size integer
     */
    public static byte[] fixIntegerSize(BigInteger passedInteger, int size)
    {
        byte[] integer = passedInteger.toByteArray();

        return fixIntegerSize(integer, size);
    }

    /**
     * Shorter values are left-padded with zeros. One extra byte is allowed only if it is a leading
     * zero, as BigInteger.toByteArray adds when the top bit is set. Example: 33 bytes starting 00
     * become 32. An array already of the right size is returned as is.
     */
    public static byte[] fixIntegerSize(byte[] integer, int size) {

        if (integer.length == size)
        {
            return integer;
        }
        else if (integer.length < size)
        {
            byte[] fixedInteger = new byte[size];

            System.arraycopy(integer, 0, fixedInteger, size - integer.length, integer.length);

            return fixedInteger;
        }
        else if (integer[0] == 0 && integer.length == size + 1)
        {
            byte[] editedInteger = new byte[size];

            System.arraycopy(integer, 1, editedInteger, 0, size);

            return editedInteger;
        }

        throw new IllegalArgumentException("integer is too large relative to expected size " + size);
    }

    /**
     * Returns the expected byte-size of an integer (of the key) based on curve friendly name.
     * @param curveFriendlyName the name of the curve
     * @return expected byte-size of an integer
     */
    public static int expectedByteSizeOfInteger(String curveFriendlyName)
    {
        // Both names mean P-256, whose coordinates and r and s are 32 bytes each.
        switch (curveFriendlyName)
        {
            case "ECDSA_P256":
            case "nistP256":
                return 32;
            default:
                throw new IllegalArgumentException("curve friendly name " + curveFriendlyName + " not supported");
        }
    }

    @Override
    public byte[] toRawEcdsaSignature(byte[] derSignature, String curveFriendlyName) {
        EcdsaSignatureRaw rawSignature = Asn1.decodeEcdsaSignature(derSignature);

        // For P-256 the result is 64 bytes, r then s.
        return rawSignature.encode(expectedByteSizeOfInteger(curveFriendlyName));
    }
}
