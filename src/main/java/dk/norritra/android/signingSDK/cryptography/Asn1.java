/*
 * Splits a DER-encoded ECDSA signature, a SEQUENCE of two INTEGERs, into r and s bytes, which may
 * still carry a leading zero sign byte.
 */
package dk.norritra.android.signingSDK.cryptography;

class Asn1 {
    static EcdsaSignatureRaw decodeEcdsaSignature(byte[] signature) {
        if (signature[0] != 0x30)
            throw new IllegalArgumentException("Signature is not ANS1 DER encoded");

        byte b1 = signature[1];
        if (b1 < 0 || b1 >= signature.length - 1)
            throw new IllegalArgumentException("b1 of ANS1 DER encoded signature invalid");

        // Offset 2 holds r's INTEGER tag, so offset 3 holds r's length and r's bytes start at 4.
        byte lengthTag = 3;

        byte b2 = signature[lengthTag];
        if (b2 < 0 || b2 > signature.length - 3)
            throw new IllegalArgumentException("b2 of ANS1 DER encoded signature invalid");

        // position of the tag of the second integer; its length follows directly after
        int b3Tag = lengthTag + b2 + 1;

        // For a 33-byte r, b3Tag is 37, s's length sits at 38 and s's bytes start at 39.
        byte b3 = signature[b3Tag + 1];
        if (b3 < 0 || b3 > signature.length - b3Tag)
            throw new IllegalArgumentException("b3 of ANS1 DER encoded signature invalid");

        byte[] r = new byte[b2];
        byte[] s = new byte[b3];

        System.arraycopy(signature, lengthTag + 1, r, 0, b2);
        System.arraycopy(signature, b3Tag + 2, s, 0, b3);

        return new EcdsaSignatureRaw(r, s);
    }
}
