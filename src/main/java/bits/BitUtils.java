package bits;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Flag tests on int/long bit masks, and the cipher that protects values stored in the settings.
 */
public final class BitUtils {

    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private BitUtils() {
    }

    /** True when every bit of mask is set in flags. */
    public static boolean hasFlag(final long flags, final long mask) {
        return (flags & mask) == mask;
    }

    /** Returns flags with the bits of mask set (on) or cleared (off). */
    public static int setFlag(final int flags, final int mask, final boolean on) {
        return on ? flags | mask : flags & ~mask;
    }

    public static long setFlag(final long flags, final long mask, final boolean on) {
        return on ? flags | mask : flags & ~mask;
    }

    /**
     * Encrypts plain with AES-GCM under a key derived (SHA-256) from the given key string.
     * The result is Base64 of a random IV followed by the cipher text.
     */
    public static String encrypt(final String key, final String plain) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, deriveKey(key), new GCMParameterSpec(TAG_BITS, iv));
        byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + body.length);
        System.arraycopy(body, 0, out, IV_LENGTH, body.length);
        return Base64.getEncoder().encodeToString(out);
    }

    /**
     * Reverses encrypt; throws when the value was not made by encrypt under the same key.
     */
    public static String decrypt(final String key, final String encrypted) throws GeneralSecurityException {
        byte[] in;
        try {
            in = Base64.getDecoder().decode(encrypted);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException(e);
        }
        if (in.length <= IV_LENGTH) {
            throw new GeneralSecurityException("value too short");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, deriveKey(key), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
        return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec deriveKey(final String key) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }
}
