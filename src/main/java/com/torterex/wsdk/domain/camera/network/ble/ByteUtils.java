package com.torterex.wsdk.domain.camera.network.ble;

import java.math.BigInteger;
import java.nio.charset.Charset;

/**
 * Helpers for unsigned fields. The readers return the supplied default when the input is null,
 * when from is past the end, or when from + size runs past the end.
 */
public class ByteUtils {

    /**
     * An ampty byte array
     */
    public static final byte[] EMPTY_BYTES = new byte[0];
    /**
     * Max value for unsigned byte
     */
    public static final int MAX_UNSIGNED_BYTE_VALUE = 0xFF;
    /**
     * Determines if the specified array is empty or null
     *
     * @param bytes array to test
     * @return if the array is empty or null, true else false
     */
    public static final boolean isEmpty(byte[] bytes) {
        return (bytes == null || bytes.length == 0);
    }

    /**
     * Converts value to array of bytes
     *
     * @param value
     * @return array of bytes, else if value is invalid and INVALID_VALUE will be returned.
     */
    public static byte[] intToBytes(int value, byte[] invalidValue) {
        // Negative values have no unsigned encoding here, so the caller's invalidValue is
        // returned.
        if (value < 0) {
            return invalidValue;
        } else if (canFitInOneUnsignedByte(value)) {
            byte[] byteArray = new byte[1];
            byteArray[0] = (byte) value;
            return byteArray;
        }
        // Gives a minimal big-endian encoding with a sign byte. 256 gives 01 00, and 32768 gives
        // 00 80 00 because its top bit is set.
        return BigInteger.valueOf(value).toByteArray();
    }

    /**
     * Converts byte array to array of bytes
     *
     * @param in
     * @param from the offset for the first byte to copy
     * @param size
     * @return array of bytes, else if error occurs, retVal will be returned
     */
    public static byte[] toSubArray(byte[] in, int from, int size, byte[] retVal) {
        if (in == null ||
                from >= in.length ||
                (from + size) > in.length) {
            return retVal;
        } else {
            // retVal only serves as the error result; on success a new array is returned.
            retVal = new byte[size];

            System.arraycopy(in, from, retVal, 0, size);
            return retVal;
        }
    }

    public static int getIntFromUnsignedBytes(byte[] in, int from, int size, int retVal, boolean isBigEndian) {
        if (in == null ||
                from >= in.length ||
                (from + size) > in.length) {
            return retVal;
        } else {
            // A size of 0 yields 0, and sizes above 4 return retVal unchanged.
            if (size == 1) {
                retVal = unsignedByteToInt(in[from]);
            } else if (size <= 4) {
                retVal = 0;
                if (isBigEndian) {
                    for (int i = 0; i < size; i++) {
                        // Bytes 01 02 give 0x0102 = 258 big-endian and 0x0201 = 513 little-endian.
                        // With size 4, a top byte of 0x80 or more gives a negative int.
                        retVal += unsignedByteToInt(in[i + from]) << (8 * (size - 1 - i));
                    }
                } else {
                    for (int i = 0; i < size; i++) {
                        retVal += unsignedByteToInt(in[i + from]) << (8 * (i));
                    }
                }
            }

            return retVal;
        }
    }

    public static long getLongFromUnsignedBytes(byte[] in, int from, int size, long retVal, boolean isBigEndian) {
        if (in == null ||
                from >= in.length ||
                (from + size) > in.length) {
            return retVal;
        } else {
            if (size == 1) {
                retVal = unsignedByteToLong(in[from]);
            } else if (size <= 8) {
                retVal = 0;
                if (isBigEndian) {
                    for (int i = 0; i < size; i++) {
                        retVal += (unsignedByteToLong(in[i + from]) << (8 * (size - 1 - i)));
                    }
                } else {
                    for (int i = 0; i < size; i++) {
                        retVal += (unsignedByteToLong(in[i + from]) << (8 * (i)));
                    }
                }
            }

            return retVal;
        }
    }

    public static BigInteger getBigIntegerFromUnsignedBytes(byte[] in, int from, int size, BigInteger invalidValue, boolean isBigEndian) {
        if (in == null ||
                from >= in.length ||
                (from + size) > in.length) {
            return invalidValue;
        } else {
            // Little-endian input is reversed into big-endian order. Signum 1 keeps the result
            // non-negative, so FF FF gives 65535.
            byte[] byteArray = new byte[size];
            if (isBigEndian) {
                System.arraycopy(in, from, byteArray, 0, size);
            } else {
                int end = from + size - 1;
                for (int i = 0; i < size; i++) {
                    byteArray[i] = in[end - i];
                }
            }
            return new BigInteger(1, byteArray);
        }
    }

    public static String getStringFromBytes(byte[] in, int from, int size, String retVal) {
        if (in == null ||
                from >= in.length ||
                (from + size) > in.length) {
            return retVal;
        }
        return new String(in, from, size, Charset.forName("UTF-8"));
    }

    public static boolean bytesEqual(byte[] b1, byte[] b2) {
        if (b1 == b2) {
            return true;
        }

        if (b1 == null || b2 == null || b1.length != b2.length) {
            return false;
        }

        for (int i = 0; i < b1.length; i++) {
            if (b1[i] != b2[i]) {
                return false;
            }
        }
        return true;
    }

    public static String dumpBytes(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();

        // A newline goes before every 16th byte, including the first, so 3 bytes give "\n01 02
        // 03".
        for (int i = 0; i < bytes.length; i++) {
            if (i % 16 == 0) {
                sb.append("\n");
            } else if (i != 0) {
                sb.append(" ");
            }

            sb.append(String.format("%02X", bytes[i]));
        }

        return sb.toString();
    }

    /**
     * Determines if specified integer value can be represented by a single byte
     *
     * @param value value to check
     * @return
     * If the value can be represented by a single byte 'true' is returned, else 'false' is returned
     */
    public static boolean canFitInOneUnsignedByte(int value) {
        return value >= 0 && value <= MAX_UNSIGNED_BYTE_VALUE;
    }

    /**
     * Converts the unsigned byte value (0-255) into an integer
     *
     * @param value value to conver
     * @return int
     */
    public static int unsignedByteToInt(byte value) {
        return value & 0xFF;
    }

    /**
     * Converts the unsigned byte value (0-255) into a long
     *
     * @param value value to conver
     * @return long
     */
    public static long unsignedByteToLong(byte value) {
        // The mask keeps the result in 0-255; without it, (byte) 0xFF would sign-extend to -1.
        return value & 0xFF;
    }}
