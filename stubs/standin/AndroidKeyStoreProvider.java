/*
 * Stand-in for the device's "AndroidKeyStore", a secure-hardware keystore that a JVM lacks. It keeps
 * software P-256 keys in memory and, like the device, refuses a key that needs user authentication
 * while the lock screen is not secure, throws StrongBoxUnavailableException where the device
 * declares no StrongBox, and refuses to sign with a key that a new biometric enrolment invalidated.
 * Whoever plays the device installs it.
 */
package standin;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.StrongBoxUnavailableException;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AndroidKeyStoreProvider extends Provider {

    private static final String NAME = "AndroidKeyStore";
    private final Context context;
    private final Map<String, KeystorePrivateKey> keys = new ConcurrentHashMap<>();

    private AndroidKeyStoreProvider(Context context) {
        super(NAME, "1.0", "Stand-in for the device keystore");
        this.context = context;
        putService(new StandInService("KeyStore", NAME, null));
        putService(new StandInService("KeyPairGenerator", "EC", null));
        putService(new StandInService("Signature", "SHA256withECDSA",
                Collections.singletonMap("SupportedKeyClasses", KeystorePrivateKey.class.getName())));
    }

    /**
     * Replaces any keystore installed before with an empty one on the device of this context.
     */
    public static AndroidKeyStoreProvider install(Context context) {
        AndroidKeyStoreProvider provider = new AndroidKeyStoreProvider(context);
        Security.removeProvider(NAME);
        Security.addProvider(provider);
        return provider;
    }

    /**
     * What the device does when the user enrols a new biometric: every key made to be invalidated
     * by that can no longer sign.
     */
    public void enrolNewBiometric() {
        for (KeystorePrivateKey key : keys.values()) {
            key.invalidated |= key.invalidatedByBiometricEnrollment;
        }
    }

    private final class StandInService extends Service {
        StandInService(String type, String algorithm, Map<String, String> attributes) {
            super(AndroidKeyStoreProvider.this, type, algorithm, StandInService.class.getName(), null, attributes);
        }

        @Override
        public Object newInstance(Object constructorParameter) {
            switch (getType()) {
                case "KeyStore":
                    return new KeyStoreSpiImpl();
                case "KeyPairGenerator":
                    return new KeyPairGeneratorSpiImpl();
                default:
                    return new SignatureSpiImpl();
            }
        }
    }

    /**
     * The private half stays inside the keystore: it has no encoding.
     */
    static final class KeystorePrivateKey implements PrivateKey {
        final PrivateKey key;
        final boolean invalidatedByBiometricEnrollment;
        volatile boolean invalidated;

        KeystorePrivateKey(PrivateKey key, boolean invalidatedByBiometricEnrollment) {
            this.key = key;
            this.invalidatedByBiometricEnrollment = invalidatedByBiometricEnrollment;
        }

        @Override
        public String getAlgorithm() {
            return "EC";
        }

        @Override
        public String getFormat() {
            return null;
        }

        @Override
        public byte[] getEncoded() {
            return null;
        }
    }

    private final class KeyPairGeneratorSpiImpl extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new InvalidParameterException("A KeyGenParameterSpec is required");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("A KeyGenParameterSpec is required");
            }
            KeyGenParameterSpec keySpec = (KeyGenParameterSpec) params;
            if (keySpec.isUserAuthenticationRequired()
                    && !context.getSystemService(KeyguardManager.class).isDeviceSecure()) {
                throw new InvalidAlgorithmParameterException(new IllegalStateException(
                        "Secure lock screen must be enabled to create keys requiring user authentication"));
            }
            spec = keySpec;
        }

        @Override
        public KeyPair generateKeyPair() {
            if (spec.isStrongBoxBacked()
                    && !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE)) {
                throw new StrongBoxUnavailableException("No StrongBox on this device");
            }
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                // The curve comes only from the spec's algorithm parameters, and the key size in
                // the spec is ignored; a spec that sets no parameters passes null here, whereas
                // Android falls back to a 256-bit P-256 key.
                generator.initialize(spec.getAlgorithmParameterSpec());
                KeyPair pair = generator.generateKeyPair();
                // The spec's purposes and digests are not kept, so any key made here can sign with
                // SHA-256, whereas Android refuses a key whose purposes lack signing or whose
                // digests lack SHA-256.
                KeystorePrivateKey privateKey =
                        new KeystorePrivateKey(pair.getPrivate(), spec.isInvalidatedByBiometricEnrollment());
                keys.put(spec.getKeystoreAlias(), privateKey);
                return new KeyPair(pair.getPublic(), privateKey);
            } catch (GeneralSecurityException e) {
                throw new ProviderException("Key generation failed", e);
            }
        }
    }

    private static final class SignatureSpiImpl extends SignatureSpi {
        private Signature signature;

        @Override
        protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
            if (!(privateKey instanceof KeystorePrivateKey)) {
                throw new InvalidKeyException("Not a key of this keystore");
            }
            KeystorePrivateKey key = (KeystorePrivateKey) privateKey;
            if (key.invalidated) {
                throw new KeyPermanentlyInvalidatedException();
            }
            // A key made to need user authentication signs here without any, whereas Android
            // refuses to use such a key until the user has authenticated.
            try {
                signature = Signature.getInstance("SHA256withECDSA");
            } catch (GeneralSecurityException e) {
                throw new ProviderException(e);
            }
            signature.initSign(key.key);
        }

        @Override
        protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
            throw new InvalidKeyException("The keystore only signs");
        }

        @Override
        protected void engineUpdate(byte b) throws SignatureException {
            signature.update(b);
        }

        @Override
        protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
            signature.update(b, off, len);
        }

        @Override
        protected byte[] engineSign() throws SignatureException {
            return signature.sign();
        }

        @Override
        protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
            throw new SignatureException("The keystore only signs");
        }

        @Override
        @Deprecated
        protected void engineSetParameter(String param, Object value) {
            throw new InvalidParameterException(param);
        }

        @Override
        @Deprecated
        protected Object engineGetParameter(String param) {
            throw new InvalidParameterException(param);
        }
    }

    /**
     * Hands out the keys by alias; it holds no certificates and cannot be stored.
     */
    private final class KeyStoreSpiImpl extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            return keys.get(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            // Always null in this stub, unlike Android, which keeps a certificate for each
            // generated key pair, so the public key can't be read back from this keystore.
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // Always null in this stub, unlike Android, which gives the date the entry was made.
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            // Importing keys is refused here, unlike Android, which accepts keys imported with
            // their protection parameters.
            throw new KeyStoreException("Keys are only generated here");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Keys are only generated here");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            // Android stores trusted certificate entries; this stub refuses them.
            throw new KeyStoreException("No certificates here");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            keys.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(keys.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return keys.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return keys.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return keys.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("The keystore cannot be stored");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
