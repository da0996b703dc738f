/*
 * Holds r and s from a decoded signature and packs them as equal-width big-endian halves, r then
 * s, the raw JWS-style form.
 */
package dk.norritra.android.signingSDK.cryptography;

class EcdsaSignatureRaw {

    private byte[] r;
    private byte[] s;

    EcdsaSignatureRaw(byte[] r, byte[] s) {
        this.r = r;
        this.s = s;
    }

    private void fixSizeOfIntegers(int size) {

        r = EllipticCurveUtility.fixIntegerSize(r, size);
        s = EllipticCurveUtility.fixIntegerSize(s, size);
    }

    byte[] encode(int size) throws IllegalArgumentException {

        // This replaces the stored r and s with copies sized to exactly size bytes, so the output
        // is 2*size bytes, e.g. 64 for size 32.
        fixSizeOfIntegers(size);

        if (r.length != s.length)
            throw new IllegalArgumentException("Cannot encode raw Ecdsa Signature, r and s do not have same length");

        byte[] output = new byte[r.length + s.length];

        System.arraycopy(r, 0, output, 0, r.length);
        System.arraycopy(s, 0, output, r.length, s.length);

        return output;
    }
}
