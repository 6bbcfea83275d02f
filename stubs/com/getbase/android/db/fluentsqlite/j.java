/*
 * Stands in for android-db-commons (com.getbase), which is not served on Maven Central: its
 * fluent SQLite Update, under the short names the app calls. Only the members the app calls.
 */
package com.getbase.android.db.fluentsqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public final class j {
  private final String table;
  private final ContentValues values = new ContentValues();
  private final Clauses where = new Clauses();

  private j(String table) {
    this.table = table;
  }

  /** update() */
  public static Table a() {
    return new Table();
  }

  public static final class Table {
    Table() {
    }

    /** table(table) */
    public j a(String table) {
      return new j(table);
    }
  }

  /** value */
  public j a(String column, Object value) {
    Clauses.put(values, column, value);
    return this;
  }

  /** values */
  public j a(ContentValues values) {
    this.values.putAll(values);
    return this;
  }

  /** where, ANDed with the clauses before it */
  public j a(String selection, Object... selectionArgs) {
    where.add(selection, selectionArgs);
    return this;
  }

  /** perform: the number of rows updated; with no values to set, nothing is run and 0 returned */
  public int a(SQLiteDatabase db) {
    if (values.size() == 0) {
      return 0;
    }
    return db.update(table, values, where.selection(), where.args());
  }
}
