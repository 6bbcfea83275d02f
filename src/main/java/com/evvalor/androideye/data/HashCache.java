package com.evvalor.androideye.data;

import android.util.LruCache;

import com.google.common.base.Strings;
import com.evvalor.utilities.DebugLogger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Provides cached hashing functions.
 */
public class HashCache {
    /**
     * Holds at most 1000 digests and evicts the least recently used entry, keyed by
     * "key.algorithm", for example "abc.MD5".
     */
    private static final LruCache<String, String> digestCache = new LruCache<String, String>(1000);

    /**
     * Gets a cached hash value for the key.
     * 
     * @param key - The key
     * @param algorithm - The hashing algorithm see {@link MessageDigest}
     * @return The hashed key, or an empty string if hashing failed
     */
    public static String cachedHash(String key, String algorithm) {
        String result = digestCache.get(String.format("%s.%s", key, algorithm));
        // A failed hash is never cached, so an unknown algorithm is retried and logged on every
        // call.
        if (result == null) {
            try {
                result = hash(key, algorithm);
                digestCache.put(String.format("%s.%s", key, algorithm), result);
            }
            catch (NoSuchAlgorithmException e) {
                DebugLogger.logErrorWithThrowable(HashCache.class, e, "Key generation failed");
            }
        }
        // Callers get "" rather than null when hashing failed.
        return Strings.nullToEmpty(result);
    }

    /**
     * Performs a hash operation on the key
     * 
     * @param key The key
     * @param algorithm The hashing algorithm see {@link MessageDigest}
     * @return The hashed key
     * @throws NoSuchAlgorithmException Thrown if the hashing algorithm isn't available.
     */
    public static String hash(String key, String algorithm) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance(algorithm);
        // The key is encoded with the platform default charset, so digests depend on that charset.
        byte[] digest = md.digest(key.getBytes());
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // 0xFF & b maps signed bytes to 0..255. For example, byte -1 becomes "ff".
            String sbyte = Integer.toHexString(0xFF & b);
            // Pads single digits so every byte gives exactly two chars. For example, 0x0A becomes
            // "0a".
            while (sbyte.length() < 2) {
                sbyte = "0" + sbyte;
            }
            sb.append(sbyte);
        }
        return sb.toString();
    }
}
