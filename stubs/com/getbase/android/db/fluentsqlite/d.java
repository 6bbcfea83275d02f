/*
 * Stands in for android-db-commons (com.getbase), which is not served on Maven Central: its
 * fluent SQLite Insert, under the short names the app calls. Only the members the app calls.
 */
package com.getbase.android.db.fluentsqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public final class d {
  private final String table;
  private final ContentValues values = new ContentValues();

  private d(String table) {
    this.table = table;
  }

  /** insert() */
  public static Table a() {
    return new Table();
  }

  public static final class Table {
    Table() {
    }

    /** into(table) */
    public d a(String table) {
      return new d(table);
    }
  }

  /** value */
  public d a(String column, Object value) {
    Clauses.put(values, column, value);
    return this;
  }

  /** values */
  public d a(ContentValues values) {
    this.values.putAll(values);
    return this;
  }

  /** perform: the new row id, or -1 when the insert failed */
  public long a(SQLiteDatabase db) {
    return db.insert(table, null, values);
  }
}
