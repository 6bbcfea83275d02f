package com.evvalor.android.drawlib.drawingobject;

import java.util.Properties;

/**
 * <p>
 * This class holds the settings of a drawing object and represents them as a special case of a
 * <code>Properties</code> to remove the hassle of managing so many primitives.
 * </p>
 */
public class DrawingObjectInfo extends Properties implements Cloneable {
  /** Serial version ID */
  private static final long serialVersionUID = 4521914259608488674L;

  /*
   * (non-Javadoc)
   * @see java.util.Hashtable#clone()
   */
  @Override
  public Object clone() {
    // copy keeps only entries whose key and value are both Strings.
    return copy();
  }

  /**
   * Gets the boolean property for the key
   */
  public Boolean getBooleanProperty(final String key, final boolean defaultVal) {
    // Any present value other than "true" (ignoring case) gives false, not defaultVal; the default
    // applies only when the key is absent.
    final String value = getProperty(key);
    if (value != null) {
      return Boolean.valueOf(value);
    } else {
      return Boolean.valueOf(defaultVal);
    }
  }

  /**
   * Gets the float property for the key
   */
  public Float getFloatProperty(final String key, final float defaultValue) {
    // An unparsable value returns the default instead of throwing.
    try {
      final String value = getProperty(key);
      if (value != null) {
        return Float.valueOf(value);
      } else {
        return Float.valueOf(defaultValue);
      }
    } catch (final NumberFormatException e) {
      return Float.valueOf(defaultValue);
    }
  }

  /**
   * Gets the long property for the key
   */
  public Long getLongProperty(final String key, final long defaultValue) {
    // An unparsable value returns the default instead of throwing.
    try {
      final String value = getProperty(key);
      if (value != null) {
        return Long.valueOf(value);
      } else {
        return Long.valueOf(defaultValue);
      }
    } catch (final NumberFormatException e) {
      return Long.valueOf(defaultValue);
    }
  }

  public DrawingObjectInfo copy() {
    // Simple because we currently only store String props
    final DrawingObjectInfo copy = new DrawingObjectInfo();
    for (final String key : stringPropertyNames()) {
      copy.put(key, get(key));
    }
    return copy;
  }
}
