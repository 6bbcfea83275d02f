package com.evvalor.android.gopro.stream;

/**
 * Useful utils for byte and bit manipulation.
 */
public class ByteUtils {
    /**
     * Mask array for reads.
     */
    public static final int[] BIT_MASKS = new int[]{
        0x0000, 0x0001, 0x0003, 0x0007,
        0x000F, 0x001F, 0x003F, 0x007F,
        0x00FF, 0x01FF, 0x03FF, 0x07FF,
        0x0FFF, 0x1FFF, 0x3FFF, 0x7FFF,
        0xFFFF
    };

    /**
     * Reads num bits, counting from the most significant bit of data[0]. num must be 0 to 16 to
     * index BIT_MASKS. Example: position 2, num 4 shifts data[0] right by 2 and masks with 0x0F,
     * which gives bits 2 to 5 of the first byte.
     */
    public static int readBits(byte[] data, int position, int num) {
        int byteIdx = position / 8;
        int bitIdx = position % 8;
        if (bitIdx + num > 16) {
            int word = data[byteIdx] << 16;
            word |= (data[byteIdx + 1] & 0xFF) << 8;
            byteIdx = byteIdx + 2;
            word |= data[byteIdx] & 0xFF;
            return (word >> (24 - bitIdx - num)) & BIT_MASKS[num];
        } else if (bitIdx + num > 8) {
            int word = data[byteIdx] << 8;
            byteIdx += 1;
            word |= data[byteIdx] & 0xFF;
            return (word >> (16 - bitIdx - num)) & BIT_MASKS[num];
        } else {
            return (data[byteIdx] >> (8 - bitIdx - num)) & BIT_MASKS[num];
        }
    }

    /**
     * Get the start index of the first occurrence of subarray within array.
     * A 0x2a ('*') byte in subarray matches any byte.
     */
    public static int indexOf(byte[] array, int arrStartIdx, int arrLen, byte[] subarray) {
        if(array == null || subarray == null) {
            return -1;
        }

        // matchLen is the length of the pattern prefix matched so far. On a mismatch, the match
        // restarts one byte after its previous start.
        int matchLen = 0;
        // Scans indices arrStartIdx through arrLen - 1. Returns the match start, or -1 when there
        // is no match or either array is null.
        for (int i = arrStartIdx; i < arrLen; i++) {
            while (matchLen > 0 && subarray[matchLen] != 0x2a && subarray[matchLen] != array[i]) {
                i = i - matchLen + 1;
                matchLen = 0;
            }
            if (subarray[matchLen] == 0x2a || subarray[matchLen] == array[i]) {
                matchLen++;
            }
            if (matchLen == subarray.length) {
                return i - subarray.length + 1;
            }
        }
        return -1;
    }

    /**
     * Computes the failure function using a bootstrapping process,
     * where the pattern is matched against itself.
     */
    public static int[] computeFailure(byte[] pattern) {
        // failure[i] is the length of the longest proper prefix of pattern[0..i] that is also its
        // suffix. For {0,0,0,1} it is {0,1,2,0}. Bytes are compared exactly here; the 0x2a
        // wildcard applies only in indexOf.
        int[] failure = new int[pattern.length];

        int j = 0;
        for (int i = 1; i < pattern.length; i++) {
            while (j > 0 && pattern[j] != pattern[i]) {
                j = failure[j - 1];
            }
            if (pattern[j] == pattern[i]) {
                j++;
            }
            failure[i] = j;
        }

        return failure;
    }
}
