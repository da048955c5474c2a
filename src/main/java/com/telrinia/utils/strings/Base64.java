package com.telrinia.utils.strings;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * String utilities to carry a value in a cookie: Triple-DES under a configured key
 * (a fixed one by default), the cipher text Base64-encoded.
 */
public class Base64
{
    private static final String ALGORITHM = "DESede";
    private static final byte[] DEFAULT_KEY = "tElRiNiA-sSo-CoOkIe-KeY!".getBytes(StandardCharsets.US_ASCII);
    /**
     * The key is static and shared by every caller, so setKey changes it for all later encryptions
     * and decryptions; text encrypted under one key will not decrypt under another.
     */
    private static byte[] key = DEFAULT_KEY;

    /**
     * Sets the key that encrypts and decrypts
     * @param aKey the 24-character key, or null for the fixed default one
     */
    public static void setKey(String aKey)
    {
        // The length is not checked here; a key the cipher cannot use fails only when cipher()
        // initializes it.
        key = aKey == null ? DEFAULT_KEY : aKey.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Encrypts a string with Triple-DES
     * @param aPlain the string to encrypt
     * @return the Base64-encoded cipher text
     * @throws Exception
     */
    public static String encryptTripleDES(String aPlain) throws Exception
    {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(aPlain.getBytes(StandardCharsets.UTF_8));
        return java.util.Base64.getEncoder().encodeToString(encrypted);
    }

    /**
     * Decrypts a string encrypted by <code>encryptTripleDES</code>
     * @param aEncrypted the Base64-encoded cipher text
     * @return the plain string
     * @throws Exception
     */
    public static String decryptTripleDES(String aEncrypted) throws Exception
    {
        byte[] decoded = java.util.Base64.getDecoder().decode(aEncrypted);
        // Input that is not valid Base64 throws before decryption starts, and a wrong key usually
        // fails in doFinal.
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(decoded), StandardCharsets.UTF_8);
    }

    /**
     * Builds a new Cipher on each call, so it always uses the current key and no instance is
     * shared between threads.
     */
    private static Cipher cipher(int aMode) throws Exception
    {
        Cipher c = Cipher.getInstance(ALGORITHM);
        c.init(aMode, new SecretKeySpec(key, ALGORITHM));
        return c;
    }
}
