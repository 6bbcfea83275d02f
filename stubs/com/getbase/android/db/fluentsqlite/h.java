/*
 * Stands in for android-db-commons (com.getbase), which is not served on Maven Central: its
 * fluent SQLite Query (SELECT), under the short names the app calls. Only the members the app
 * calls.
 */
package com.getbase.android.db.fluentsqlite;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class h {

  private h() {
  }

  /** select(): name the columns, then the table. */
  public static Columns c() {
    return new Columns(new v());
  }

  /** The column list of a select. */
  public static class Columns {
    final v query;

    Columns(v query) {
      this.query = query;
    }

    /** columns; a null array selects every column */
    public Columns a(String[] columns) {
      if (columns != null) {
        for (String column : columns) {
          query.columns.add(column);
        }
      }
      return this;
    }

    /** column */
    public Column b(String column) {
      query.columns.add(column);
      return new Column(query);
    }

    /** column(table, column) */
    public Column a(String table, String column) {
      query.columns.add(table + "." + column);
      return new Column(query);
    }

    /** from(table) */
    public v f(String table) {
      query.table = table;
      return query;
    }
  }

  /** A column just named, which may take an alias. */
  public static class Column extends Columns {
    Column(v query) {
      super(query);
    }

    /** as(alias) */
    public Columns a(String alias) {
      int last = query.columns.size() - 1;
      query.columns.set(last, query.columns.get(last) + " AS " + alias);
      return new Columns(query);
    }
  }

  /** A joined table, waiting for its constraint. */
  public static class Join {
    private final v query;

    Join(v query) {
      this.query = query;
    }

    /** using(columns) */
    public v b(String... columns) {
      query.joins.append(" USING (").append(String.join(", ", columns)).append(')');
      return query;
    }

    /** on(constraint) */
    public v a(String constraint) {
      query.joins.append(" ON (").append(constraint).append(')');
      return query;
    }
  }

  /** A select with its table: joins, where, order and limit, then perform. */
  public static class v {
    final List<String> columns = new ArrayList<>();
    final StringBuilder joins = new StringBuilder();
    final Clauses where = new Clauses();
    String table;
    String orderBy;
    Integer limit;

    v() {
    }

    /** join(table) */
    public Join c(String table) {
      joins.append(" JOIN ").append(table);
      return new Join(this);
    }

    /** where, ANDed with the clauses before it */
    public v a_(String selection, Object... selectionArgs) {
      where.add(selection, selectionArgs);
      return this;
    }

    /** orderBy; null or empty orders nothing */
    public v d(String orderBy) {
      this.orderBy = orderBy;
      return this;
    }

    /** limit */
    public v a(int limit) {
      this.limit = limit;
      return this;
    }

    /** perform: the rows, as a FluentCursor */
    public com.getbase.android.db.b.c a(SQLiteDatabase db) {
      return new com.getbase.android.db.b.c(db.rawQuery(toSql(), where.args()));
    }

    String toSql() {
      StringBuilder sql = new StringBuilder("SELECT ")
          .append(columns.isEmpty() ? "*" : String.join(", ", columns))
          .append(" FROM ").append(table)
          .append(joins);
      String selection = where.selection();
      if (selection != null) {
        sql.append(" WHERE ").append(selection);
      }
      if (orderBy != null && !orderBy.isEmpty()) {
        sql.append(" ORDER BY ").append(orderBy);
      }
      if (limit != null) {
        sql.append(" LIMIT ").append(limit);
      }
      return sql.toString();
    }
  }
}
