/*
 * Stands in for android-db-commons (com.getbase), which is not served on Maven Central: its
 * fluent SQLite Delete, under the short names the app calls. Only the members the app calls.
 */
package com.getbase.android.db.fluentsqlite;

import android.database.sqlite.SQLiteDatabase;

public final class a_2 {
  private final String table;
  private final Clauses where = new Clauses();

  private a_2(String table) {
    this.table = table;
  }

  /** delete() */
  public static Table a() {
    return new Table();
  }

  public static final class Table {
    Table() {
    }

    /** from(table) */
    public a_2 a(String table) {
      return new a_2(table);
    }
  }

  /** where, ANDed with the clauses before it */
  public a_2 a(String selection, Object... selectionArgs) {
    where.add(selection, selectionArgs);
    return this;
  }

  /** perform: the number of rows deleted */
  public int a(SQLiteDatabase db) {
    // A null where clause deletes every row; "1" makes SQLiteDatabase count them.
    String selection = where.selection();
    return db.delete(table, selection != null ? selection : "1", where.args());
  }
}
