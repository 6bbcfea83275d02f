package com.evvalor.androideye.tag;

import java.util.Locale;

/**
 * Tag names as they are compared: trimmed, inner runs of white space made one space, lower case.
 */
public class TagNames {
  public static String normalize(String name) {
    if (name == null) {
      return null;
    }
    return name.trim().replaceAll("\\s+", " ").toLowerCase(Locale.US);
  }
}
