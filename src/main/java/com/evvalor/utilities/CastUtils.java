package com.evvalor.utilities;

/**
 * Various type-safe utility methods
 * <p>
 * import com.evvalor.utilities.CastUtils;
 */
public class CastUtils {

    /**
     * Null input returns null silently; a type mismatch is logged and also returns null. The log
     * calls toString on the instance.
     */
    public static <Base, Target extends Base>Target safeCast(final Class<Target> type, final Base instance) {
        Target returnValue = null;

        if (null == instance) {
            returnValue = null;
        }
        else if (type.isAssignableFrom(instance.getClass())) {
            // This unchecked cast cannot fail, because isAssignableFrom was checked on the runtime
            // class.
            returnValue = (Target)instance;
        }
        else {
            // Not an instance of the requested type
            DebugLogger.logError(CastUtils.class, "safeCast failed: %s as %s", instance.toString(), type.getName());
            returnValue = null;
        }

        return returnValue;
    }

    /**
     * Case-insensitive lookup of an enum value by its string form
     *
     * @param enumClazz Enum class to match the valueName against.
     * @param valueName the string form of the enum member to retrieve.
     * @return the matching enum value, or null if there is none
     */
    public static <T extends Enum<T>>T enumValueOf(final Class<T> enumClazz, final String valueName) {
        return enumValueOfOrDefault(enumClazz, valueName, null);
    }

    /**
     * Case-insensitive lookup of an enum value by its string form
     *
     * @param enumClazz    Enum class to match the valueName against.
     * @param valueName    the string form of the enum member to retrieve.
     * @param defaultValue a default value to return if no enum value matches
     * @return the matching enum value, or defaultValue if there is none
     */
    @SuppressWarnings({"unchecked"})
    public static <T extends Enum<T>>T enumValueOfOrDefault(final Class<T> enumClazz, final String valueName, final T defaultValue) {
        T result = defaultValue;

        // Matching uses toString(), not name(), so an enum that overrides toString is matched on
        // that text. The first match wins, and a null valueName never matches.
        for (final T value : enumClazz.getEnumConstants()) {
            if (value.toString().equalsIgnoreCase(valueName)) {
                result = value;
                break;
            }
        }
        return result;
    }

    /**
     * Get the first non-null value from zero or more arguments
     *
     * @param values An array of values to return the first non-null of, if any
     * @return the first non-null value if it exists, else null
     */
    public static <T> T firstNonNull(final T... values) {
        // No arguments return null. A single null passed as the whole array throws
        // NullPointerException.
        for (final T t : values) {
            if (null != t) {
                return t;
            }
        }

        return null;
    }

}
