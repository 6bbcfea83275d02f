package com.evvalor.utilities;

public class MathUtils {

    /**
     * Round up to the nearest multiple of a number.
     *
     * @param number Some number
     * @param multiple The number to round multiples of
     * @return A multiple of <code>multiple</code> greater than or equal to <code>number</code>
     */
    public static int roundUpToMultiple(int number, int multiple) {
        // Example: 13 and 5 give remainder 3 and result 15. A multiple of 0 throws
        // ArithmeticException, and number + multiple can overflow near Integer.MAX_VALUE. Negative
        // numbers follow Java's signed remainder.
        int remainder = number % multiple;
        return (remainder == 0) ? number : number + multiple - remainder;
    }

    /**
     * Clamp a value within a range.
     *
     * @param minVal Minimum value
     * @param maxVal Maximum value
     * @param valueToClamp Value to clamp to a range
     * @return A value in the range [min, max]
     */
    public static int clamp(int minVal, int maxVal, int valueToClamp) {
        // If minVal exceeds maxVal, the result is always minVal.
        return Math.max(minVal, Math.min(valueToClamp, maxVal));
    }

    public static float sum(float... vals) {
        // An empty argument list gives 0.
        float sum = 0;
        for(float val: vals) {
            sum += val;
        }
        return sum;
    }

    /**
     * Return a -1, or +1, reflecting the sign of the input.  0 is assumed to be positive.
     */
    public static int sign(int num) {
        // Zero returns 1.
        return (num < 0) ? -1 : 1;
    }
}
