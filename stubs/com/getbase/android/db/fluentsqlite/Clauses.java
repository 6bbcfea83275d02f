/*
 * Part of the stand-in for android-db-commons (com.getbase), which is not served on Maven Central:
 * what its fluent SQLite builders share (where clauses and column values).
 */
package com.getbase.android.db.fluentsqlite;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

/** Where clauses, each in parentheses, joined by AND; their arguments in the same order. */
public final class Clauses {
  private final List<String> clauses = new ArrayList<>();
  private final List<Object> args = new ArrayList<>();

  public void add(String selection, Object... selectionArgs) {
    if (selection == null || selection.isEmpty()) {
      return;
    }
    clauses.add("(" + selection + ")");
    if (selectionArgs != null) {
      for (Object arg : selectionArgs) {
        args.add(arg);
      }
    }
  }

  /** column IN (?,?,...) with the values as its arguments. */
  public void in(String column, java.util.Collection<?> values) {
    StringBuilder placeholders = new StringBuilder();
    for (int i = 0; i < values.size(); i++) {
      placeholders.append(i == 0 ? "?" : ",?");
    }
    add(column + " IN (" + placeholders + ")", values.toArray());
  }

  /** The clauses joined by AND, or null for none. */
  public String selection() {
    return clauses.isEmpty() ? null : String.join(" AND ", clauses);
  }

  /** The arguments as the strings SQLiteDatabase binds, or null for none. */
  public String[] args() {
    if (args.isEmpty()) {
      return null;
    }
    String[] out = new String[args.size()];
    for (int i = 0; i < out.length; i++) {
      Object arg = args.get(i);
      out[i] = arg == null ? null : arg.toString();
    }
    return out;
  }

  public static void put(ContentValues values, String key, Object value) {
    if (value == null) {
      values.putNull(key);
    } else if (value instanceof String) {
      values.put(key, (String) value);
    } else if (value instanceof Long) {
      values.put(key, (Long) value);
    } else if (value instanceof Integer) {
      values.put(key, (Integer) value);
    } else if (value instanceof Short) {
      values.put(key, (Short) value);
    } else if (value instanceof Byte) {
      values.put(key, (Byte) value);
    } else if (value instanceof Double) {
      values.put(key, (Double) value);
    } else if (value instanceof Float) {
      values.put(key, (Float) value);
    } else if (value instanceof Boolean) {
      values.put(key, (Boolean) value);
    } else if (value instanceof byte[]) {
      values.put(key, (byte[]) value);
    } else {
      values.put(key, value.toString());
    }
  }
}
