/*
 * Finds, by reflection, the name of a public static int field of parent whose value equals value,
 * optionally requiring a case-insensitive name prefix, and returns the first match in
 * getDeclaredFields order, which is unspecified, or null when nothing matches.
 */
package com.evvalor.utilities;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ConstantLookup {
    public static String findConstantName(final Class parent, final String prefix, final int value) {
        for (final Field f : parent.getDeclaredFields()) {
            final int fieldMod = f.getModifiers();

            if (!Modifier.isPublic(fieldMod) || !Modifier.isStatic(fieldMod)) {
                continue;
            }

            try {
                if ((f.getType() == int.class) && (f.getInt(null) == value) &&
                    ((null == prefix) || (f.getName().toLowerCase().startsWith(prefix.toLowerCase())))) {
                    return f.getName();
                }
            }
            catch (final IllegalAccessException ignore) {
            }
        }

        return null;
    }
}
