package com.evvalor.utilities;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

import java.util.Collection;

/**
 * Collection of string utilities.<br>
 * <p>
 * import com.evvalor.utilities.StringUtils;
 */
public class StringUtils {

    /**
     * Returns a substring of the given string, returning an empty string if the endIndex parameter is out of bounds.
     *
     * @param string     the string to substring
     * @param beginIndex the begin index, inclusive.
     * @param endIndex   the end index, exclusive.
     * @return the specified substring, or an empty string if the string is null or if {@code endIndex} is not less
     * than the string's length.
     */
    public static String safeSubstring(final String string, final int beginIndex, final int endIndex) {
        // beginIndex is not checked, so a negative value or one past endIndex still throws from
        // substring.
        if ((string == null) || (endIndex >= string.length())) {
            return "";
        }
        return string.substring(beginIndex, endIndex);
    }

    /**
     * Ellipsize a String similar to the way TextView does.<br>
     * This can be used to truncate Strings that will be gobbled by {@link TruncateAt#START} or
     * {@link TruncateAt#MIDDLE} when used in a TextView that cannot be sized, such as the title in a notification.
     *
     * @param string   The String to ellipsize.
     * @param maxChars The maximum number of chars to keep, including the ellipsis. Must be at least 1.
     * @param where    Where to ellipsize. Any other value than START, MIDDLE or END leaves the String unchanged.
     * @return The ellipsized String, or the original String if it is not longer than maxChars + 1 or maxChars is 1.
     * @throws IllegalArgumentException If maxChars is less than the ellipsis size.
     * @throws IllegalStateException    If TruncateAt is marquee
     */
    public static String ellipsize(final String string, final int maxChars, final TruncateAt where) {
        // The ellipsis is the single character U+2026, so it counts as one char.
        final int ellipsisSize = 1;

        if (maxChars < ellipsisSize) {
            throw new IllegalArgumentException(String.format("Cannot truncate to less than ellipsis size (%d)",
                                                             ellipsisSize));
        }

        // Because of the +1, the result can be maxChars + 1 long. For example, maxChars 5 leaves
        // "abcdef" unchanged.
        if ((string.length() <= (maxChars + 1)) || (maxChars <= 1)) {
            return string;
        }
        else {
            String ellipsized;

            // A null where throws NullPointerException at the switch, and a null string already
            // throws at length().
            switch (where) {
                case END:
                    // Example: "abcdefgh" with maxChars 5 gives "abcd…".
                    ellipsized = string.substring(0, maxChars - 1) + "\u2026";
                    break;
                case START:
                    // Example: "abcdefgh" with maxChars 5 gives "…efgh".
                    ellipsized = "\u2026" + string.substring(string.length() - maxChars + 1, string.length());
                    break;
                case MIDDLE:
                    // Example: "abcdefgh" with maxChars 5 gives ellipsisStart 1 and endStart 6, so
                    // the result is "a…gh", four chars.
                    final int ellipsisStart = (maxChars / 2) - (int)Math.ceil(ellipsisSize / 2f);
                    final int endStart = (string.length() - (maxChars / 2)) + ((ellipsisSize - 1) / 2);

                    ellipsized = string.substring(0, ellipsisStart) + "\u2026" + string.substring(endStart,
                                                                                                  string.length());
                    break;
                case MARQUEE:
                    throw new IllegalStateException("Cannot marquee a String");
                default:
                    ellipsized = string;
                    break;
            }
            return ellipsized;
        }

    }

    /**
     * True when the string is not null and starts with the prefix.
     */
    public static boolean startsWith(final String string, final String prefix) {
        return string != null && string.startsWith(prefix);
    }

    public static boolean isBlank(final String str) {
        // Whitespace-only strings count as blank; trim removes characters up to U+0020.
        return str == null || str.trim().isEmpty();
    }

    // True if both strings are non-blank and the first starts with the second.
    public static boolean startsWithNonBlank(final String fieldToSearchString, final String searchString) {
        return (!StringUtils.isBlank(fieldToSearchString))
                && !StringUtils.isBlank(searchString)
                && fieldToSearchString.startsWith(searchString);
    }

    /**
     * Convert the given Collection of Strings into a String array.<br>
     * Useful when we want to pass a Collection as the parameters to varargs String function parameters.
     */
    public static String[] toStringArray(final Collection<String> strings) {
        return strings.toArray(new String[strings.size()]);
    }

    public static String emptyToNull(final String value) {
        // Whitespace-only input also becomes null, not just "".
        return isBlank(value) ? null : value;
    }

    public static String stripHtml(final String string) {
        // Null is treated as "", so the result is never null.
        return Html.fromHtml(nullToEmpty(string)).toString();
    }

    public static String stripHtmlKeepAmp(final String string) {
        // The replace runs before parsing, so "&amp;lt;" becomes "&lt;" and then "<".
        return Html.fromHtml(nullToEmpty(string).replace("&amp;", "&")).toString();
    }

    public static String toLowerNullable(final String string) {
        // toLowerCase uses the default locale.
        return (null != string) ? string.toLowerCase() : null;
    }

    public static boolean equalsIgnoreCase(final String first, final String second) {
        // Two nulls are equal; null against a non-null string is not.
        return TextUtils.equals(toLowerNullable(first), toLowerNullable(second));
    }

    /**
     * A null target returns false. A null entry in tests throws from contains, and an empty test
     * string matches any target.
     */
    public static boolean containsAny(final String target, final String... tests) {
        if (target != null) {
            for (final String test : tests) {
                if (target.contains(test)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static CharSequence colorSpan(final String text, final int color) {
        return applySpan(text, new ForegroundColorSpan(color));
    }

    public static CharSequence applySpan(final CharSequence text, final CharacterStyle characterStyle) {
        final SpannableString spannableString = new SpannableString(text);
        // The span covers the whole text. EXCLUSIVE_EXCLUSIVE keeps it from growing to text added
        // at either edge.
        spannableString.setSpan(characterStyle, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static String defaultIfNull(final String string, final String defaultIfNull) {
        return string == null ? defaultIfNull : string;
    }

    public static String nullToEmpty(final String string) {
        return string == null ? "" : string;
    }

}
