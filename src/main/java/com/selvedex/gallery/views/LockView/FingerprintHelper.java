/*
 * Wraps Android fingerprint authentication so a caller receives the outcome through a small
 * callback interface. The constructor runs initialize, which generates an AES key under the alias
 * "lockGallery" in the Android keystore, builds an AES/CBC/PKCS7 cipher in encrypt mode from that
 * key, and fetches the system fingerprint service. authenticate then hands that cipher to the
 * fingerprint manager as its crypto object and relays each authentication event to the caller's
 * FingerprintCallback. Exceptions during setup or authentication are caught and printed rather
 * than thrown, so a failed step leaves its field unset.
 */
package com.selvedex.gallery.views.LockView;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class FingerprintHelper {


    private final Context context;

    //Interface to get Fingerprint detection result
    protected interface FingerprintCallback {
        /**
         * Called once a fingerprint matches; the result carries the crypto object built from the
         * cipher.
         */
        void onSucceeded(FingerprintManager.AuthenticationResult result);

        /**
         * Called for a fingerprint that was read but not recognised; the sensor keeps listening
         * afterwards.
         */
        void onFailed();

        void onHelp(int helpMsgId, CharSequence helpString);

        void onError(int errMsgId, CharSequence errString);
    }

    private FingerprintManager fingerprintManager;

    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    private Cipher cipher;

    public FingerprintHelper(Context context) {
        this.context = context;

        initialize();
    }

    /**
     * Because the key requires user authentication, the cipher made from it can only be used once
     * a fingerprint check succeeds.
     */
    private void createKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

            // The Android keystore must be loaded before use and takes no input stream, hence the
            // null argument.
            keyStore.load(null);

            // KeyGenParameterSpec exists only from API 23 (M), so the spec is applied only on
            // those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                keyGenerator.init(new KeyGenParameterSpec.Builder("lockGallery", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes("CBC")
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings("PKCS7Padding")
                        .build());
            }

            keyGenerator.generateKey();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up the key by the same alias as createKey; the transformation's block mode and padding
     * match the key spec, otherwise init would reject the key. Returns null when any step throws.
     */
    private Cipher createCipher() {
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) keyStore.getKey("lockGallery", null));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cipher;
    }

    /**
     * Order matters: the key must exist before createCipher reads it from the keystore.
     */
    private void initialize() {

        createKey();

        cipher = createCipher();

        fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);

    }

    public void authenticate(FingerprintCallback callback) {
        try {
            // A new CancellationSignal is created here and not kept, so the request cannot be
            // cancelled from outside; flag 0 is the only value the API defines, and the null
            // handler leaves callback delivery to the manager's default.
            fingerprintManager.authenticate(new FingerprintManager.CryptoObject(cipher), new CancellationSignal(), 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();

                    callback.onFailed();
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    callback.onSucceeded(result);

                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                    super.onAuthenticationHelp(helpMsgId, helpString);

                    callback.onHelp(helpMsgId, helpString);
                }

                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    super.onAuthenticationError(errMsgId, errString);
                    callback.onError(errMsgId, errString);
                }
            }, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
