/*
 * Stands in for android-db-commons (com.getbase), which is not served on Maven Central: its
 * FluentCursor, under the short name the app calls it by. Only the members the app calls.
 */
package com.getbase.android.db.b;

import android.database.CrossProcessCursorWrapper;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * A cursor that maps its rows to objects. Every method but {@link #b} closes the cursor when done;
 * a null cursor reads as an empty one.
 */
public class c extends CrossProcessCursorWrapper {

  public c(Cursor cursor) {
    super(cursor != null ? cursor : new MatrixCursor(new String[0]));
  }

  /** toFluentIterable: every row through fn, in order; closes the cursor. */
  public <T> FluentIterable<T> a(Function<? super Cursor, T> fn) {
    try {
      moveToPosition(-1);
      return b(fn);
    } finally {
      close();
    }
  }

  /**
   * Every row from the current position on through fn, in order. The cursor stays open, for a
   * cursor that its loader owns.
   */
  public <T> FluentIterable<T> b(Function<? super Cursor, T> fn) {
    List<T> rows = new ArrayList<>();
    while (moveToNext()) {
      rows.add(fn.apply(this));
    }
    return FluentIterable.from(Collections.unmodifiableList(rows));
  }

  /** The first row through fn; there must be one. Closes the cursor. */
  public <T> T c(Function<? super Cursor, T> fn) {
    try {
      if (!moveToFirst()) {
        throw new NoSuchElementException("The cursor has no rows");
      }
      return fn.apply(this);
    } finally {
      close();
    }
  }

  /** The first row through fn, or defaultValue when there are no rows. Closes the cursor. */
  public Object a(Function<? super Cursor, ?> fn, Object defaultValue) {
    try {
      return moveToFirst() ? fn.apply(this) : defaultValue;
    } finally {
      close();
    }
  }

  /**
   * Each row's key and value, in row order; a later row wins for the same key. Closes the cursor.
   * (java.util.function types, so that a Guava Function with a null default above is not read as
   * this call.)
   */
  public <K, V> Map<K, V> a(java.util.function.Function<? super Cursor, K> keys,
                            java.util.function.Function<? super Cursor, V> values) {
    try {
      Map<K, V> map = new LinkedHashMap<>();
      moveToPosition(-1);
      while (moveToNext()) {
        map.put(keys.apply(this), values.apply(this));
      }
      return map;
    } finally {
      close();
    }
  }

  /** The number of rows. Closes the cursor. */
  public int a() {
    try {
      return getCount();
    } finally {
      close();
    }
  }
}
