/*
 * Tests the SQL helper: first the exact strings its builders return, then the same statements run
 * on an in-memory SQLite database. In the second test two tables and an index are created, rows
 * are inserted and updated through the helper, and a join read back through a Cursor is checked
 * with the helper's name-based getters. That covers the insert and update return values, counts,
 * nulls, booleans and a missing column.
 */
package com.evvalor.utilities.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SQLTest {

    @Test
    public void buildersGiveTheDocumentedStatements() {
        HashMap<String, String> columns = new HashMap<>();
        columns.put("_id", "INTEGER PRIMARY KEY");
        // Only one column is used, so the output does not depend on HashMap ordering; note the
        // space before the closing parenthesis.
        assertEquals("CREATE TABLE players (_id INTEGER PRIMARY KEY )", SQL.createTable("players", columns));
        assertEquals("team IN ( ?,?,? )", SQL.createInClause("team", 3));
        assertEquals("CREATE INDEX idx ON players (team,name)", SQL.createIndex("idx", "players", "team", "name"));
        assertEquals(" LEFT OUTER JOIN teams ON ( players.team = teams._id )",
                SQL.leftOuterJoin("players", "team", "teams", "_id"));
        assertEquals(" INNER JOIN teams ON players.team=teams._id", SQL.innerJoin("players", "team", "teams", "_id"));
        assertEquals("UNIQUE ( team,name )", SQL.unique("team", "name").toString());
        // unique() returns a builder whose toString() is the bare clause, and onConflict() adds
        // the conflict action after it.
        assertEquals("UNIQUE ( team,name ) ON CONFLICT REPLACE", SQL.unique("team", "name").onConflict("REPLACE"));
        assertEquals("(a = 1) OR (b = 2)", SQL.or("a = 1", "b = 2"));
        // An empty or null side is left out and the other is returned as it stands, with no
        // parentheses.
        assertEquals("b = 2", SQL.or("", "b = 2"));
        assertEquals("a = 1", SQL.or("a = 1", null));
    }

    @Test
    public void statementsRunAgainstSqliteAndRowsAreInsertedUpdatedAndRead() {
        // A null path opens a database that exists only in memory for this test.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        HashMap<String, String> teams = new HashMap<>();
        teams.put("_id", "INTEGER PRIMARY KEY");
        teams.put("title", "TEXT NOT NULL");
        SQL.execSql(db, SQL.createTable("teams", teams));
        HashMap<String, String> players = new HashMap<>();
        players.put("_id", "INTEGER PRIMARY KEY");
        players.put("team", "INTEGER");
        players.put("name", "TEXT");
        players.put("active", "INTEGER");
        SQL.execSql(db, SQL.createTable("players", players));
        SQL.execSql(db, SQL.createIndex("players_team", "players", "team"));

        assertEquals(1, SQL.insert(db, "teams", null, values("_id", 1, "title", "Reds")));
        // A null title breaks NOT NULL, and insert returns -1 instead of throwing.
        assertEquals(-1, SQL.insert(db, "teams", null, values("_id", 2, "title", null)));
        long ann = SQL.insert(db, "players", null, values("team", 1, "name", "Ann"));
        // No team 7 row exists, so the left join below gives this player a null title; Cid's team
        // 8 is left out by the IN list of 1 and 7.
        SQL.insert(db, "players", null, values("team", 7, "name", "Bob"));
        SQL.insert(db, "players", null, values("team", 8, "name", "Cid"));

        ContentValues active = new ContentValues();
        active.put("active", 1);
        // Returns the number of rows changed, which is 1 for the id just inserted.
        assertEquals(1, SQL.update(db, "players", active, "_id = ?", new String[]{String.valueOf(ann)}));

        Cursor cursor = db.rawQuery("SELECT players.name, teams.title, players.active FROM players"
                + SQL.leftOuterJoin("players", "team", "teams", "_id")
                + " WHERE " + SQL.createInClause("players.team", 2) + " ORDER BY players.name",
                new String[]{"1", "7"});
        // Only the two players in teams 1 and 7 match, ordered by name.
        assertEquals(2, SQL.count(cursor));
        cursor.moveToFirst();
        // Columns are looked up by their result name, so "players.name" is found as "name".
        assertEquals("Ann", SQL.getString(cursor, "name"));
        assertEquals("Reds", SQL.getString(cursor, "title"));
        assertTrue(SQL.getBoolean(cursor, "active"));
        cursor.moveToNext();
        assertEquals("Bob", SQL.getString(cursor, "name"));
        assertTrue(SQL.isNull(cursor, "title"));
        // A null active value reads as false.
        assertFalse(SQL.getBoolean(cursor, "active"));
        // A column that is not in the result gives null instead of an exception.
        assertNull(SQL.getInt(cursor, "missing"));
        cursor.close();
        db.close();
    }

    /**
     * put(String, String) with null stores an SQL NULL, which the NOT NULL insert above relies on.
     */
    private static ContentValues values(String k1, int v1, String k2, String v2) {
        ContentValues values = new ContentValues();
        values.put(k1, v1);
        values.put(k2, v2);
        return values;
    }
}
