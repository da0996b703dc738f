package dk.norritra.android.signingSDK.cryptography;

/**
 * Takes the DER output of the key store signer and returns fixed-width r followed by s, as JWS
 * expects; the width follows the curve name.
 */
public interface IAsn1DerConverter {

    /**
     * Converts an ASN1 Distinguished Encoding Rules encoded Ecdsa signature to a raw encoded Ecdsa signature, aka JWS style
     * @param derSignature an ASN1 Distinguished Encoding Rules encoded Ecdsa signature
     * @param curveFriendlyName the curve friendly name, which determines the required signature length
     * @return a raw encoded ecdsa signature
     */
    public byte[] toRawEcdsaSignature(byte[] derSignature, String curveFriendlyName);
}
