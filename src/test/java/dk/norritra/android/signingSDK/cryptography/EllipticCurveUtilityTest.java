/*
 * Tests conversion of a DER ECDSA signature into raw r followed by s, each exactly 32 bytes for
 * P-256. The helpers build byte runs and a minimal DER SEQUENCE, so each case controls lengths and
 * leading bytes. Malformed input and a wrong curve name must raise IllegalArgumentException.
 */
package dk.norritra.android.signingSDK.cryptography;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class EllipticCurveUtilityTest {

    private final EllipticCurveUtility utility = new EllipticCurveUtility();

    private static byte[] filled(int length, int value) {
        byte[] bytes = new byte[length];
        Arrays.fill(bytes, (byte) value);
        return bytes;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    /**
     * SEQUENCE { INTEGER r, INTEGER s } with single-byte lengths.
     */
    private static byte[] der(byte[] r, byte[] s) {
        // The outer length covers two tags, two length bytes and both integers: 33-byte r and
        // 32-byte s give 4 + 33 + 32 = 69, or 0x45, which fits the single-byte form up to 127.
        return concat(new byte[]{0x30, (byte) (4 + r.length + s.length), 0x02, (byte) r.length}, r,
                new byte[]{0x02, (byte) s.length}, s);
    }

    @Test
    public void rWithLeadingZeroLosesIt() {
        // 0x81 has its high bit set, so DER needs a leading zero to keep r positive; the raw form
        // drops it, giving 32 + 32 = 64 bytes.
        byte[] r = filled(32, 0x81);
        byte[] s = filled(32, 0x22);
        byte[] raw = utility.toRawEcdsaSignature(der(concat(new byte[]{0}, r), s), "nistP256");
        assertArrayEquals(concat(r, s), raw);
    }

    @Test
    public void shortRIsPaddedWithLeadingZeros() {
        // A 31-byte r must be left-padded with one zero to 32 bytes.
        byte[] r = filled(31, 0x11);
        byte[] s = filled(32, 0x22);
        byte[] raw = utility.toRawEcdsaSignature(der(r, s), "nistP256");
        assertArrayEquals(concat(new byte[]{0}, r, s), raw);
    }

    @Test
    public void inputThatIsNoP256DerSignatureIsRejected() {
        byte[] notDer = der(filled(32, 0x11), filled(32, 0x22));
        // 0x31 is the SET tag, not SEQUENCE.
        notDer[0] = 0x31;
        assertThrows(IllegalArgumentException.class, () -> utility.toRawEcdsaSignature(notDer, "nistP256"));
        // A 34-byte r cannot fit 32 bytes even after dropping one leading zero.
        byte[] tooLong = der(filled(34, 0x11), filled(32, 0x22));
        assertThrows(IllegalArgumentException.class, () -> utility.toRawEcdsaSignature(tooLong, "nistP256"));
        byte[] valid = der(filled(32, 0x11), filled(32, 0x22));
        // Valid P-256 input is still rejected when any other curve name is given.
        assertThrows(IllegalArgumentException.class, () -> utility.toRawEcdsaSignature(valid, "nistP384"));
    }
}
