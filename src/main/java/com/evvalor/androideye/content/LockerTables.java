/*
 * Defines the locker schema: tables for lockers, members, memberships and locker videos, each
 * built by the SQL helper from an ordered column map. Two triggers delete lockers and members that
 * no longer have any lockerMembers row. createTables runs on a fresh database, and upgrade runs it
 * for version ranges that cross 13. VideoCountSubquery provides a select-list expression that
 * counts a locker's videos.
 */
package com.evvalor.androideye.content;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.evvalor.utilities.sql.SQL;

import java.util.LinkedHashMap;

/**
 * All SQLite schema for lockers.
 */
public class LockerTables {

    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only when the range crosses 13, such as 12 to 13 or 10 to 14, but not 13 to 14.
        if (oldVersion < 13 && newVersion >= 13) {
            LockerTables.createTables(db);
        }
    }

    public static void createTables(SQLiteDatabase db) {
        // lockers and members are created before lockerMembers, whose foreign keys name them.
        SQL.execSql(db, SQL.createTable("lockers", LockersTable.columns));
        SQL.execSql(db, SQL.createTable("members", MembersTable.columns));
        SQL.execSql(db, SQL.createTable("lockerMembers", LockerMembersTable.columns));
        // The triggers fire on deletes from lockerMembers, so that table must already exist.
        SQL.execSql(db, buildOrphanTriggerSql("lockers", "lockerId"));
        SQL.execSql(db, buildOrphanTriggerSql("members", "memberId"));
        SQL.execSql(db, SQL.createTable("lockerVideos", LockerVideosTable.columns));
    }

    /**
     * Builds a trigger that, after a row is deleted from lockerMembers, deletes the rows of
     * {@code table} whose {@code idColumn} value no longer appears in lockerMembers.
     */
    private static String buildOrphanTriggerSql(String table, String idColumn) {
        // %1$s is the table, %2$s the id column and %3$s lockerMembers. For example, ("members",
        // "memberId") creates on_members_orphaned, which after each lockerMembers delete removes
        // the members whose memberId no longer appears there.
        return String.format(
                "CREATE TRIGGER on_%1$s_orphaned\n" +
                "AFTER DELETE ON %3$s BEGIN\n" +
                "   DELETE FROM %1$s WHERE %2$s NOT IN ( SELECT %2$s FROM %3$s );\n" +
                "END;",
                table, idColumn, "lockerMembers");
    }
    /**
     * SQL for converting number of videos with a valid backup status
     * into an alias (videoCount).
     */
    public interface VideoCountSubquery {
        /**
         * Correlated on lockers.lockerId, so it only works inside a query whose FROM includes
         * lockers. Rows with backupStatus 5 are not counted.
         */
        String videoCountSql =
                "( SELECT COUNT (*) " +
                  "FROM lockerVideos " +
                  "WHERE " + SQL.qualify("lockerVideos", "lockerId") +
                        "=" + SQL.qualify("lockers", "lockerId") + " " +
                        "AND " + SQL.qualify("lockerVideos", "backupStatus") +
                        "!=5 ) AS videoCount";
    }

    public static class LockersTable implements LockersColumns {
        //@formatter:off
        public static final LinkedHashMap<String, String> columns = new LinkedHashMap<String, String>() {{
            // LinkedHashMap keeps insertion order, so the generated CREATE TABLE lists the columns
            // in this order.
            put("_id", "INTEGER PRIMARY KEY");
            put("lockerId", "TEXT NOT NULL UNIQUE");
            put("organizationId", "TEXT");
            put("name", "TEXT");
            put("logoUrl", "TEXT");
            put("bannerUrl", "TEXT");
            put("inviteUrl", "TEXT");
            put("syncTime", "INTEGER DEFAULT -1");
            put("isSynced", "INTEGER DEFAULT 1");
        }};
        //@formatter:on
    }

    public interface LockersColumns extends BaseTableColumns { }

    public static class MembersTable implements MembersColumns {
        //@formatter:off
        public static final LinkedHashMap<String, String> columns = new LinkedHashMap<String, String>() {{
            put("_id", "INTEGER PRIMARY KEY");
            put("memberId", "TEXT NOT NULL UNIQUE");
            put("firstName", "TEXT");
            put("lastName", "TEXT");
            put("profileImage", "TEXT");
        }};
        //@formatter:on


    }

    public interface MembersColumns extends LockerMembersColumns { }

    public static class LockerMembersTable implements LockerMembersColumns {

        //@formatter:off
        public static final LinkedHashMap<String, String> columns = new LinkedHashMap<String, String>() {{
            put("_id", "INTEGER PRIMARY KEY");
            put("lockerId", "TEXT NOT NULL");
            put("memberId", "TEXT NOT NULL");
            put("joinDate", "INTEGER");
            put("memberStatus", "TEXT");
            // Constraint entries carry the whole clause as the key and an empty value.
            put(SQL.foreignKey("lockerId", "lockers", "lockerId") + " ON UPDATE CASCADE", "");
            put(SQL.foreignKey("memberId", "members", "memberId"), "");
            // A second membership for the same locker and member replaces the first instead of
            // failing.
            put(SQL.unique(new String[]{"lockerId", "memberId"}).onConflict("REPLACE"), "");
        }};
        //@formatter:on
    }

    public interface LockerMembersColumns extends BaseTableColumns { }

    public static class LockerVideosTable implements LockerVideosColumns {

        //@formatter:off
        public static final LinkedHashMap<String, String> columns = new LinkedHashMap<String, String>() {{
            put("_id", "INTEGER PRIMARY KEY");
            put("lockerId", "TEXT");
            put("recordingId", "INTEGER");
            put("backupStatus", "INTEGER DEFAULT 0");
            put("shareUrl", "TEXT");
            put("privacy", "TEXT");
            put(SQL.foreignKey("lockerId", "lockers", "lockerId"), "ON UPDATE CASCADE");
            put(SQL.foreignKey("recordingId", "Recordings", "Id"), "");
            // Allows one row per locker and recording; a repeated pair replaces the old row.
            put(SQL.unique(new String[]{"lockerId", "recordingId"}).onConflict("REPLACE"), "");
        }};
        //@formatter:on
    }

    public interface LockerVideosColumns extends BaseTableColumns { }

    /**
     * Gives each column interface the _ID and _COUNT constants from BaseColumns.
     */
    public interface BaseTableColumns extends BaseColumns { }
}
