/*
 * Static helpers that build SQLite statement text by string concatenation, read typed values from
 * a Cursor by column name, and wrap SQLiteDatabase execSQL, insert and update with optional
 * logging. Table, column and constraint text is pasted into the SQL as given; only the ?
 * placeholders from createInClause, together with whereArgs, carry values separately. The Cursor
 * readers return null for a missing column or a SQL NULL, while getColumnIndex throws instead.
 */
package com.evvalor.utilities.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evvalor.utilities.DebugLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class SQL {

	/**
	 * Builds a CREATE TABLE statement.
	 *
	 * @param tableName    The name of the table to be created
	 * @param columnAndSql a map of the column names to column types and constraints passed in as sql
	 * @return a sql string for a createTable sql statement
	 */
	public static String createTable(String tableName, HashMap<String, String> columnAndSql) {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE ");
		builder.append(tableName);
		builder.append(" (");
		// Column order follows HashMap iteration order, not insertion order, and commas go only
		// between entries: {id: "INTEGER PRIMARY KEY"} on table t gives "CREATE TABLE t (id
		// INTEGER PRIMARY KEY )".
		Iterator<Entry<String, String>> iterator = columnAndSql.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, String> definePair = iterator.next();
			builder.append(definePair.getKey());
			builder.append(' ');
			builder.append(definePair.getValue());
			if (iterator.hasNext()) {
				builder.append(',');
			}
		}
		builder.append(" )");
		return builder.toString();
	}

	public static String createInClause(String column, int size) {
		// One placeholder per value: createInClause("id", 3) gives "id IN ( ?,?,? )", so whereArgs
		// must supply exactly size values.
		String questionMarks = TextUtils.join(",", Collections.nCopies(size, "?"));
		String inClause = String.format("%s IN ( %s )", column, questionMarks);
		return inClause;
	}

	public static String createIndex(String indexName, String tableName, String... columns) {
		String columnsClause = TextUtils.join(",", columns);
		String index = String.format("CREATE INDEX %s ON %s (%s)", indexName, tableName, columnsClause);
		return index;
	}

	/**
	 * An empty or null side is dropped, so clauses can be folded starting from ""; otherwise each
	 * side is parenthesised so that an inner AND stays inside its own side.
	 */
	public static String or(String clause1, String clause2) {
		if (TextUtils.isEmpty(clause1)) {
			return clause2;
		}
		if (TextUtils.isEmpty(clause2)) {
			return clause1;
		}
		return "(" + clause1 + ") OR (" + clause2 + ")";
	}

	public static String qualify(String table, String column) {
		return table + "." + column;
	}

	public static String leftOuterJoin(String table1, String column1, String table2, String column2) {
		// The format reuses table2 by index: ("a","x","b","y") gives " LEFT OUTER JOIN b ON ( a.x
		// = b.y )"; the leading space lets it follow a FROM table directly.
		return String.format(" LEFT OUTER JOIN %3$s ON ( %1$s.%2$s = %3$s.%4$s )",
			table1, column1, table2, column2);
	}

	public static String innerJoin(String table1, String column1, String table2, String column2) {
		return " INNER JOIN " + table2 + " ON " + table1 + "." + column1 + "=" + table2 + "." + column2;
	}

	public static int count(Cursor cursor) {
		// A null cursor counts as zero rows.
		return cursor == null ? 0 : cursor.getCount();
	}

	public static Boolean getBoolean(Cursor cursor, String columnName) {
		Integer flag = getInt(cursor, columnName);
		// Never null: a missing column, SQL NULL or 0 gives false, and any positive value gives
		// true.
		return flag != null && flag > 0;
	}

	public static Integer getInt(Cursor cursor, String columnName) {
		int column = cursor.getColumnIndex(columnName);
		// Cursor.getColumnIndex returns -1 for an unknown name, so an absent column and a NULL
		// cell both give null; getLong, isNull and getString use the same guard.
		return column < 0 || cursor.isNull(column) ? null : cursor.getInt(column);
	}

	public static Long getLong(Cursor cursor, String columnName) {
		int column = cursor.getColumnIndex(columnName);
		return column < 0 || cursor.isNull(column) ? null : cursor.getLong(column);
	}

	public static boolean isNull(Cursor cursor, String columnName) {
		int column = cursor.getColumnIndex(columnName);
		return column < 0 || cursor.isNull(column);
	}

	public static String getString(Cursor cursor, String columnName) {
		int column = cursor.getColumnIndex(columnName);
		return column < 0 || cursor.isNull(column) ? null : cursor.getString(column);
	}

	public static String foreignKey(String column, String foreignTable, String foreignColumn) {
		return String.format("FOREIGN KEY( %s ) REFERENCES %s ( %s ) ON DELETE CASCADE", column, foreignTable, foreignColumn);
	}

	public static UniqueConstraint unique(String... columns) {
		String constraint = String.format("UNIQUE ( %s )", TextUtils.join(",", columns));
		return new UniqueConstraint(constraint);
	}

	public static class UniqueConstraint {
		private final StringBuilder clause;

		private UniqueConstraint(String constraint) {
			clause = new StringBuilder(constraint);
		}

		public String onConflict(String resolution) {
			// Appends to the same builder, so unique("a","b").onConflict("REPLACE") gives "UNIQUE
			// ( a,b ) ON CONFLICT REPLACE", and toString then includes that suffix.
			return clause.append(" ON CONFLICT ").append(resolution).toString();
		}

		@Override
		public String toString() {
			return clause.toString();
		}
	}

	/**
	 * Global switch read by execSql, insert and update; when it is true they log the statement and
	 * its values before the call and the result after it.
	 */
	public static boolean debug = false;

	public static void execSql(SQLiteDatabase db, String sql) {
		if (debug) {
			DebugLogger.logDebug(SQL.class, sql);
		}
		db.execSQL(sql);
	}

	public static long insert(SQLiteDatabase db, String table, String nullColumnHack, ContentValues values) {
		if (debug) {
			DebugLogger.logDebug(SQL.class, "insert into %s", table);
			for (Entry<String, Object> entry : values.valueSet()) {
				DebugLogger.logDebug(SQL.class, "-- %8s: %s", entry.getKey(), entry.getValue());
			}
		}
		// SQLiteDatabase.insert returns -1 on failure instead of throwing, so the logged result
		// shows -1 for a rejected row.
		long id = db.insert(table, nullColumnHack, values);
		if (debug) {
			DebugLogger.logDebug(SQL.class, "result: %d", id);
			DebugLogger.logDebug(SQL.class, "----------");
		}
		return id;
	}

	public static int update(SQLiteDatabase db, String table, ContentValues values, String whereClause, String[] whereArgs) {
		if (debug) {
			DebugLogger.logDebug(SQL.class, "Updating %s", table);
			DebugLogger.logDebug(SQL.class, "WHERE %s", whereClause);
			for (Entry<String, Object> entry : values.valueSet()) {
				DebugLogger.logDebug(SQL.class, "-- %16s: %s", entry.getKey(), entry.getValue());
			}
		}
		int rowsUpdated = db.update(table, values, whereClause, whereArgs);
		if (debug) {
			DebugLogger.logDebug(SQL.class, "result: %d", rowsUpdated);
			DebugLogger.logDebug(SQL.class, "----------");
		}
		return rowsUpdated;
	}

	public static int getColumnIndex(Cursor cursor, String columnName) {
		// Exact, case-sensitive name match; unlike the readers above, a missing column throws
		// instead of giving null.
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			String colName = cursor.getColumnName(i);
			if (colName.equals(columnName)) {
				return i;
			}
		}
		throw new IllegalArgumentException("Column not found: "+columnName);
	}
}
