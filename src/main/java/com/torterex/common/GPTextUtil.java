/*
 * Formats values as text: joining collections and arrays with a delimiter, stripping matching
 * quotes, URL-encoding, rendering a second count as clock-style text, case-insensitive regex
 * replacement and suffix checks, hex and length-prefixed encodings, padding, and splitting a file
 * path at its last dot. Every method is static and keeps no state of its own apart from the
 * constant tables IGNORE_CASE and hexArray. The join overloads without a delegate render each item
 * with toString() through an anonymous print delegate and pass it to the delegate-taking
 * overloads, which do the building.
 */
package com.torterex.common;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.FormatFlagsConversionMismatchException;
import java.util.Iterator;
import java.util.Locale;

public class GPTextUtil {

    // inline flag making the following regular expression case-insensitive
    private static final String IGNORE_CASE = "(?i)";

    public static <T> String join(final Collection<T> items, final String delimiter) {
        return join(items, new GPCommon.IPrintDelegate<T>() {

            @Override
            public String print(T object) {
                return object.toString();
            }
        }, delimiter);
    }

    /**
     * The delimiter is appended only when another item follows, so [a, b, c] with ", " yields "a,
     * b, c", a single item yields just that item, and an empty collection yields "".
     */
    public static <T> String join(final Collection<T> items, final GPCommon.IPrintDelegate<T> delegate, final String delimiter) {
        StringBuilder builder = new StringBuilder();
        Iterator<T> iter = items.iterator();
        while (iter.hasNext()) {
            builder.append(delegate.print(iter.next()));
            if (!iter.hasNext()) {
                break;
            }
            builder.append(delimiter);
        }
        return builder.toString();
    }

    public static <T> String join(final T[] items, final String delimiter) {
        return join(items, new GPCommon.IPrintDelegate<T>() {

            @SuppressWarnings("unchecked")
            @Override
            public String print(T object) {
                return object.toString();
            }
        }, delimiter);
    }

    /**
     * Same layout as the collection version but indexed: breaking at the last index keeps a
     * trailing delimiter off, and a zero-length array gives "".
     */
    public static <T> String join(final T[] items, final GPCommon.IPrintDelegate<T> delegate, final String delimiter) {
        StringBuilder builder = new StringBuilder();
        int length = items.length;
        for (int i = 0; i < length; i++) {
            builder.append(delegate.print(items[i]));
            if (i == length - 1) {
                break;
            }
            builder.append(delimiter);
        }
        return builder.toString();
    }

    /**
     * An element whose toString() is empty is left out together with its delimiter; firstTime puts
     * the delimiter before each kept element except the first, so {"a", "", "b"} with "-" gives
     * "a-b".
     */
    public static String joinIgnoreEmpty(CharSequence delimiter, Object[] elements) {
        StringBuilder builder = new StringBuilder();

        boolean firstTime = true;
        for (Object e : elements) {
            String element = (e == null ? null : e.toString());
            if ((element == null || (element != null && !TextUtils.isEmpty(element)))) {
                if (firstTime) {
                    firstTime = false;
                } else {
                    builder.append(delimiter);
                }
                builder.append(e);
            }
        }
        return builder.toString();
    }

    public static String unquote(String value) {
        if (value != null) {
            // Strips one pair of matching double or single quotes, so 'x' becomes x and a bare
            // pair becomes an empty string; mixed quotes or a lone quote character (length 1) are
            // returned unchanged.
            if (value.length() > 1 && ((value.startsWith("\"") && value.endsWith("\""))
                    || (value.startsWith("'") && value.endsWith("'")))) {
                return value.substring(1, value.length() - 1);
            }
        }
        return value;
    }

    public static String encodeValue(String value) {
        if (value == null)
            return null;

        try {
            value = URLEncoder.encode(value, "UTF-8");
            // URLEncoder writes a space as '+' and a literal plus as %2B, so only spaces turn into
            // %20: "a b+c" becomes "a%20b%2Bc".
            value = value.replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getDurationString(int durationInSeconds) {
        return getDurationString(durationInSeconds, TimeFormat.INCLUDE_PRESENT);
    }

    public static String getDurationString(int durationInSeconds, TimeFormat format) {
        // hms holds the three clock fields in printed order; for {1, 5, 9} the hour-showing
        // branches give "01:05:09" with ALWAYS_INCLUDE_HOURS and "1:05:09" otherwise.
        int[] hms = GPNumberUtil.getHhMmSs(durationInSeconds);

        switch (format) {
            case ALWAYS_INCLUDE_HOURS: // Hr:mn:sc, also pad zeros
                return String.format(Locale.US, "%02d:%02d:%02d", hms[0], hms[1], hms[2]);
            // Drops the hour field when it is 0 and, unlike ALWAYS_INCLUDE_MINUTES, leaves minutes
            // unpadded: {0, 3, 7} gives "3:07" here and "03:07" below.
            case ALWAYS_INCLUDE_MINUTES_ONE_ZERO:
                if (hms[0] > 0) {
                    return String.format(Locale.US, "%d:%02d:%02d", hms[0], hms[1], hms[2]);
                } else {
                    return String.format(Locale.US, "%d:%02d", hms[1], hms[2]);
                }
            case ALWAYS_INCLUDE_MINUTES: // [Hr:]mn:sc
                if (hms[0] > 0) {
                    return String.format(Locale.US, "%d:%02d:%02d", hms[0], hms[1], hms[2]);
                } else {
                    return String.format(Locale.US, "%02d:%02d", hms[1], hms[2]);
                }
            // Shows only the leading non-zero fields: {0, 3, 7} gives "3:07" and {0, 0, 7} gives
            // ":07"; a zero duration gives "", tested on the raw seconds rather than on hms.
            case INCLUDE_PRESENT:
            default:
                if (durationInSeconds == 0) {
                    return "";
                } else if (hms[0] > 0) {
                    return String.format(Locale.US, "%d:%02d:%02d", hms[0], hms[1], hms[2]);
                } else if (hms[1] > 0) {
                    return String.format(Locale.US, "%d:%02d", hms[1], hms[2]);
                } else {
                    return String.format(Locale.US, ":%02d", hms[2]);
                }
        }
    }

    /**
     * A null replacement returns source unchanged; otherwise the (?i) prefix makes the whole regex
     * case-insensitive, e.g. ("Hello HELLO", "hello", "x") gives "x x". The replacement follows
     * String.replaceAll rules, so '$' and '\' in it are interpreted.
     */
    public static String replaceAllIgnoreCase(String source, String regex, String replacement) {
        if (replacement == null) {
            return source;
        } else if (source == null) {
            return null;
        } else {
            return source.replaceAll(IGNORE_CASE + regex, replacement);
        }
    }

    public static boolean endsWithIgnoreCase(String input, String suffix) {
        return endsWith(input, suffix, true);
    }

    /**
     * Check if a String ends with a specified suffix (optionally case
     * insensitive).
     * 
     * @see String#regionMatches(boolean, int, String, int, int)
     * @param str
     *            The String to check, may be null
     * @param suffix
     *            The suffix to find, may be null
     * @param ignoreCase
     *            Inidcates whether the compare should ignore case
     *            (case-insensitive) or not.
     * @return <code>true</code> if the String ends with the specified suffix
     *         or both <code>null</code>
     */
    private static boolean endsWith(final String str, final String suffix, final boolean ignoreCase) {
        if (str == null || suffix == null) {
            return (str == null && suffix == null);
        }
        if (suffix.length() > str.length()) {
            return false;
        }
        // Compares only the last suffix.length() characters: for "Photo.JPG" and ".jpg" the offset
        // is 5 and the four characters match when case is ignored.
        final int strOffset = str.length() - suffix.length();
        return str.regionMatches(ignoreCase, strOffset, suffix, 0, suffix.length());
    }

    public static enum TimeFormat {
        ALWAYS_INCLUDE_HOURS, ALWAYS_INCLUDE_MINUTES, ALWAYS_INCLUDE_MINUTES_ONE_ZERO, INCLUDE_PRESENT;
    }

    final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF undoes sign extension so every byte indexes 0 to 255: byte -1
            // becomes 255 and prints "FF", high nibble first; an empty array yields "".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static void appendLengthEncodedString(StringBuilder builder, String... strings) {
        for (String value : strings) {
            // Each string is written as '%', its character count in at least two lowercase hex
            // digits, then the text: "abc" becomes "%03abc", while a 300-character string gets
            // three digits ("%12c").
            builder.append("%").append(String.format("%02x", value.length())).append(value);
        }
    }

    public static String padRight(String input, int pad) {
        // Left-justifies input in a field at least pad characters wide: ("ab", 5) gives "ab   ";
        // longer input is not truncated.
        return String.format("%1$-" + pad + "s", input);
    }

    public static String padLeft(String input, int pad) {
        String result = "";
        try {
            // Right-justifies, padding on the left: ("ab", 5) gives "   ab"; if formatting throws
            // FormatFlagsConversionMismatchException the result stays "".
            result = String.format("%1$" + pad + "s", input);
        } catch (FormatFlagsConversionMismatchException e) {

        }
        return result;
    }

    public static String[] splitFilePathExtension(String path) {
        // The lookahead matches only the dot followed by non-dot characters up to the end, so
        // "a.b.txt" splits into {"a.b", "txt"} and a path without a dot comes back as a
        // one-element array.
        return path.split("\\.(?=[^\\.]+$)"); // split the filePath and the
                                              // extension
    }

}
