/*
 * Owns the SQLite schema for alerts and serves reads, writes and deletes on it through one
 * process-wide instance. The Alerts table holds the fields shared by all alerts; PushAlerts,
 * ShareAlerts and ContentAlerts each add rows keyed by the same _id, and the query methods join
 * them back together. Instance methods lock on the wrapped SQLiteDatabase, so calls made through
 * this class run one at a time. init must run before get. The static create and upgrade methods
 * build or migrate tables on a database the caller passes in.
 */
package com.evvalor.androideye.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.collect.FluentIterable;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.content.RemoteRecordingsTable;
import com.evvalor.utilities.Checks;
import com.evvalor.utilities.DatabaseTables;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.sql.SQL;

import java.util.Map;

public class AlertDatabase
{
   private final SQLiteDatabase database;
   /**
    * Set once by init and never replaced, so the first database handed to init serves every later
    * call to get.
    */
   private static AlertDatabase instance;

   public static final String[] alertColumns =
      { "_id", "DeliveryTime", "AlertText", "AlertType", "ViewedState", "PositiveButtonText", "NegativeButtonText" };

   /**
    * When non-null, getDatabasePath returns this instead of the app's alerts.db path.
    */
   private static String databasePathOverride = null;

   private AlertDatabase(SQLiteDatabase database)
   {
      this.database = database;
   }

   /**
    * A second call with another database is silently ignored; the instance keeps the first one.
    */
   public static void init(SQLiteDatabase database)
   {
      if(instance == null)
      {
         instance = new AlertDatabase(database);
      }
   }

   /**
    * Fails through Checks.checkNotNull if init has not run yet.
    */
   public static AlertDatabase get()
   {
      Checks.checkNotNull(instance, "get() called before instance was created");
      return instance;
   }

   /**
    * Counts rows of Alerts joined to the given sub-table whose ViewedState is 1, the column
    * default. Returns 0 if the cursor has no first row, and closes the cursor before returning.
    */
   public int countViewed(String table)
   {
      final Cursor cursor = queryJoinedTable(table, new String[] { "count(*)" }, "ViewedState=?", new String[] { Integer.toString(1) }, null);
      int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
      Checks.closeQuietly(cursor);
      return count;
   }

   /**
    * NATURAL JOIN matches Alerts and ShareAlerts on _id, their only shared column. Each share is
    * then matched to its recording by ShareRecordingId. The LEFT JOIN keeps recordings that have
    * no RemoteRecordings row, with nulls in the RR columns. The caller owns and must close the
    * returned cursor.
    */
   public Cursor queryJoinedAlerts(String[] projection, String selection, String[] selectionArgs, String sortOrder)
   {
      synchronized(database)
      {
         return database.query(
               "Alerts A NATURAL INNER JOIN " +
               "ShareAlerts S INNER JOIN " +
               "Recordings R ON S.ShareRecordingId=R.Id LEFT JOIN " +
               "RemoteRecordings RR ON R.Id=RR._id",
               projection, selection, selectionArgs, null, null, sortOrder);
      }
   }

   /**
    * The table name is pasted into the SQL as given. Both sides have an _id column, so projection
    * and selection must qualify it as A._id or T._id, or SQLite reports an ambiguous column.
    */
   public Cursor queryJoinedTable(String table, String[] projection, String selection, String[] selectionArgs, String sortOrder)
   {
      synchronized(database)
      {
         return database.query("Alerts A INNER JOIN " + table + " T ON A._id=T._id", projection, selection, selectionArgs, null, null, sortOrder);
      }
   }

   /**
    * Every alert, each with the columns of its own kind; the columns of the other kinds are null.
    */
   public Cursor queryAllAlerts(String[] projection, String selection, String[] selectionArgs, String sortOrder)
   {
      synchronized(database)
      {
         return database.query("Alerts A" +
               " LEFT JOIN PushAlerts P ON P._id=A._id" +
               " LEFT JOIN ShareAlerts S ON S._id=A._id" +
               " LEFT JOIN ContentAlerts C ON C._id=A._id",
               projection, selection, selectionArgs, null, null, sortOrder);
      }
   }

   public Cursor queryAlerts(String[] projection, String selection, String[] selectionArgs,
         String sortOrder)
   {
      synchronized(database)
      {
         return database.query("Alerts", projection, selection, selectionArgs, null, null,
               sortOrder);
      }
   }

   /**
    * Returns the new row id, or -1 if the insert fails, as SQLiteDatabase.insert does.
    */
   public long insert(String tableName, ContentValues initialValues)
   {
      synchronized(database)
      {
         return database.insert(tableName, null, initialValues);
      }
   }

   /**
    * Returns the number of Alerts rows removed: 0 or 1, since _id is the primary key.
    */
   public int deleteById(long id)
   {
      synchronized(database)
      {
        return database.delete("Alerts", "_id=" + id, null);
      }
   }

   public int deleteWhere(String selection, String[] selectionArgs)
   {
      synchronized(database)
      {
        return database.delete("Alerts", selection, selectionArgs);
      }
   }

   /**
    * The caller's selection runs inside the subquery, where aliases A and S are in scope, so it
    * may test columns such as S.ShareRecordingId. Its ? placeholders are bound from selectionArgs.
    * Only the matching Alerts rows are deleted here, and the count of those rows is returned.
    */
   public int deleteShareAlerts(String selection, String[] selectionArgs)
   {
      String deleteShareAlertsClause = "_id IN ( " +
            "SELECT A._id " +
            "FROM Alerts A " +
                  "JOIN ShareAlerts S ON A._id=S._id " +
                  "WHERE " + selection +
            " )";

      synchronized(database) {
         return database.delete("Alerts", deleteShareAlertsClause, selectionArgs);
      }
   }

   /**
    * Same pattern as deleteShareAlerts, but the subquery joins ContentAlerts under alias C, so the
    * selection may refer to C.ContentId.
    */
   public int deleteContentAlerts(String selection, String[] selectionArgs)
   {
      String deleteShareAlertsClause = "_id IN ( " +
            "SELECT A._id " +
            "FROM Alerts A " +
            "JOIN ContentAlerts C ON C._id=A._id " +
            "WHERE " + selection +
            " )";

      synchronized(database) {
         return database.delete("Alerts", deleteShareAlertsClause, selectionArgs);
      }
   }

   /**
    * Alerts is created first because each of the other tables declares a foreign key to
    * Alerts(_id).
    */
   public static void createTables(SQLiteDatabase database)
   {
      createAlertsTable(database);
      createPushAlertsTable(database);
      createShareAlertsTable(database);
      createContentAlertsTable(database);
   }

   static void createAlertsTable(SQLiteDatabase db)
   {
      db.execSQL("CREATE TABLE IF NOT EXISTS Alerts" +
            " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "DeliveryTime INTEGER," +
            "AlertText TEXT," +
            "AlertType TEXT," +
            "ViewedState INTEGER DEFAULT 1," +
            "PositiveButtonText TEXT," +
            "NegativeButtonText TEXT);");
   }

   /**
    * The three sub-tables use _id both as their primary key and as a reference to Alerts, so each
    * alert has at most one row per sub-table. PushId is UNIQUE ON CONFLICT IGNORE: inserting a
    * second row with an existing PushId is skipped without error. SQLite does not treat NULLs as
    * duplicates, so rows without a PushId never collide.
    */
   static void createPushAlertsTable(SQLiteDatabase db)
   {
      db.execSQL("CREATE TABLE IF NOT EXISTS PushAlerts" +
            " (_id INTEGER PRIMARY KEY REFERENCES Alerts (_id) ON DELETE CASCADE," +
            "PushId TEXT DEFAULT NULL UNIQUE ON CONFLICT IGNORE," +
            "DetailTitle TEXT," +
            "DetailText TEXT," +
            "IntentAction TEXT," +
            "IntentData TEXT);");
   }

   /**
    * Same columns as PushAlerts minus PushId. Being TEMPORARY, the table exists only on this
    * connection.
    */
   static void createTempPushAlertsTable(String name, SQLiteDatabase db)
   {
      db.execSQL("CREATE TEMPORARY TABLE IF NOT EXISTS " + name +
            " (_id INTEGER PRIMARY KEY REFERENCES Alerts (_id) ON DELETE CASCADE," +
            "DetailTitle TEXT," +
            "DetailText TEXT," +
            "IntentAction TEXT," +
            "IntentData TEXT);");
   }

   static void createShareAlertsTable(SQLiteDatabase db)
   {
      db.execSQL("CREATE TABLE IF NOT EXISTS ShareAlerts" +
            " (_id INTEGER PRIMARY KEY REFERENCES Alerts (_id) ON DELETE CASCADE," +
            "ShareAppPackage TEXT," +
            "ShareAppName TEXT," +
            "ShareVideoUrl TEXT," +
            "ShareVideoTitle TEXT," +
            "ShareRecordingId INTEGER," +
            "ShareLockerId TEXT);");
   }

   /**
    * Each block runs when the upgrade crosses its version, in ascending order. Going from 6 to 13
    * runs all four blocks; going from 9 to 13 runs only the version 10 and 13 blocks.
    */
   public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion)
   {
      AndroidEyeApplication context = AndroidEyeApplication.getInstance();
      if(oldVersion < 7 && newVersion >= 7)
      {
         // Opens the separate alerts.db file, converts it if it still has a Meta table, copies its
         // alert tables into db, then closes it.
         SQLiteDatabase oldDb = SQLiteDatabase.openDatabase(getDatabasePath(), null, 0);
         migrateMetaTable(oldDb);
         copyTablesToRecordings(context, oldDb, db);
         oldDb.close();
      }

      if(oldVersion < 8 && newVersion >= 8)
      {
         // PushAlerts is rebuilt through a temporary copy because SQLite's ADD COLUMN cannot add a
         // UNIQUE column. All existing rows come back with PushId left at its NULL default.
         final String tempTable = "PushAlerts_Backup";
         createTempPushAlertsTable(tempTable, db);
         db.execSQL("INSERT INTO " + tempTable +
               " SELECT _id, DetailTitle, DetailText, IntentAction, IntentData" +
               " FROM PushAlerts");
         // Drop the old table and create an updated one
         db.execSQL("DROP TABLE PushAlerts");
         createPushAlertsTable(db);
         db.execSQL("INSERT INTO PushAlerts" +
               " (_id,DetailTitle,DetailText,IntentAction,IntentData)" +
               " SELECT _id,DetailTitle,DetailText,IntentAction,IntentData" +
               " FROM " + tempTable);
         db.execSQL("DROP TABLE " + tempTable);
      }

      if(oldVersion < 10 && newVersion >= 10)
      {
         // Uses CREATE TABLE IF NOT EXISTS, so this is harmless if the table already exists.
         createContentAlertsTable(db);
      }

      if(oldVersion < 13 && newVersion >= 13)
      {
         dropSendToDeviceAlerts(db);
         migrateShareLockerIds(db);
      }
   }

   /**
    * The ShareAlerts created by createShareAlertsTable already has ShareLockerId. ALTER runs only
    * when the column is missing, because adding a duplicate column would throw.
    */
   private static void migrateShareLockerIds(final SQLiteDatabase db)
   {
      String ownerId = "OwnerId";
      if(!hasColumn(db, "ShareAlerts", "ShareLockerId"))
      {
         db.execSQL("ALTER TABLE ShareAlerts ADD COLUMN ShareLockerId TEXT");
      }
      // The map's Long keys come from readLong on the alertId column, and its String values come
      // from readOwnerId. The loop below uses each value as a ShareLockerId and each key in an
      // _id= condition.
      Map<Long, String> updates = com.getbase.android.db.fluentsqlite.h.c()
            .a("ShareAlerts", "_id").a("alertId").b(ownerId)
            .f("ShareAlerts").c("RemoteRecordings").a("ShareRecordingId=" + RemoteRecordingsTable.idColumn)
            .a(db).a(input -> readLong("alertId", input), input -> readOwnerId(input));
      for(Map.Entry<Long, String> update : updates.entrySet())
      {
         com.getbase.android.db.fluentsqlite.j.a().a("ShareAlerts")
            .a("ShareLockerId", update.getValue())
            .a("_id=" + update.getKey())
            .a(db);
      }
   }

   /**
    * LIMIT 0 returns no rows, but the cursor still reports the table's column names, which is all
    * this check needs.
    */
   private static boolean hasColumn(SQLiteDatabase db, String table, String column)
   {
      final Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
      boolean found = cursor.getColumnIndex(column) >= 0;
      Checks.closeQuietly(cursor);
      return found;
   }

   private static Long readLong(String field, Cursor input)
   {
      return SQL.getLong(input, field);
   }

   private static String readOwnerId(final Cursor input)
   {
      return SQL.getString(input, "OwnerId");
   }

   private static void dropSendToDeviceAlerts(final SQLiteDatabase db)
   {
      com.getbase.android.db.fluentsqlite.h.v selectAlertsQuery = com.getbase.android.db.fluentsqlite.h.c()
            .a(new String[]{ "_id" })
            .f("PushAlerts");
      
      // The two strings bind, in order, to the two ? placeholders of the IN test on IntentAction.
      String[] args = new String[]{ "ACTION_IMPORT", "details" };
      FluentIterable<Long> deleteIds = 
            selectAlertsQuery
            .a_("IntentAction IN ( ?, ? )", args)
            .a(db)
            .a(input -> readId(input));

      // The IN clause has one placeholder per collected id, and the ids are bound in the same
      // order. The logged figure is the value the delete statement returns.
      DebugLogger.logDebugIfEnabled(AlertDatabase.class, "Dropped %d send to device alerts", 
            com.getbase.android.db.fluentsqlite.a_2
            .a().a("Alerts")
            .a(SQL.createInClause("_id", deleteIds.size()), deleteIds.toArray(Long.class))
            .a(db));
   }
   
   private static Long readId(final Cursor input)
   {
      // Column 0 is _id, the only column the query selects.
      return input.getLong(0);
   }

   /**
    * ContentId is UNIQUE ON CONFLICT REPLACE: inserting an existing ContentId deletes the older
    * ContentAlerts row and keeps the new one.
    */
   private static void createContentAlertsTable(SQLiteDatabase db)
   {
      db.execSQL("CREATE TABLE IF NOT EXISTS ContentAlerts" +
                 " (_id INTEGER PRIMARY KEY REFERENCES Alerts(_id)," +
                 " ContentId TEXT UNIQUE ON CONFLICT REPLACE );");
   }

   static String getDatabasePath()
   {
      if(databasePathOverride != null)
      {
         return databasePathOverride;
      }
      return AndroidEyeApplication.getInstance().getDatabasePath("alerts.db").getAbsolutePath();
   }

   /**
    * Runs only on a database that still has a Meta table. PushAlerts must exist before
    * migrateAlertsToPushAlerts inserts into it, so it is created first.
    */
   static void migrateMetaTable(SQLiteDatabase db)
   {
      if(DatabaseTables.hasTable(db, "Meta"))
      {
         Class<?> tag = AlertDatabase.class;
         DebugLogger.logDebugIfEnabled(tag, "Creating PushAlert and ShareAlert tables; dropping Meta table");
         db.execSQL("DROP TABLE Meta");
         AlertDatabase.createPushAlertsTable(db);
         migrateAlertsToPushAlerts(db);
         AlertDatabase.createShareAlertsTable(db);
      }
   }

   /**
    * The three tables are created on newDb first so the copies have somewhere to land.
    */
   static boolean copyTablesToRecordings(Context context, SQLiteDatabase oldDb, SQLiteDatabase newDb)
   {
      // Ensure that the Alerts tables exist for the command below
      createAlertsTable(newDb);
      createPushAlertsTable(newDb);
      createShareAlertsTable(newDb);

      Class<?> tag = AlertDatabase.class;
      DebugLogger.logDebugIfEnabled(tag, "Copying Alerts tables to Recordings database");

      // && stops at the first failed copy, so later tables are not copied and false is returned.
      return DatabaseTables.copyTable(oldDb, newDb, "Alerts") &&
             DatabaseTables.copyTable(oldDb, newDb, "PushAlerts") &&
             DatabaseTables.copyTable(oldDb, newDb, "ShareAlerts");
   }

   /**
    * Moves the ActionMessageTitle and ActionMessage columns out of Alerts into PushAlerts as
    * DetailTitle and DetailText, keeping _id so each row still points at its alert. Alerts is then
    * rebuilt without the old columns through the temporary AlertsBackup table, because SQLite
    * cannot drop a column in place.
    */
   static void migrateAlertsToPushAlerts(SQLiteDatabase db)
   {
      String table = "Alerts";

      // Migrate the deprecated Alert fields to PushAlerts
      db.execSQL("INSERT INTO PushAlerts(_id, DetailTitle, DetailText, IntentAction, IntentData)" +
                  " SELECT _id, ActionMessageTitle, ActionMessage, IntentAction, IntentData FROM " + table);

      String backup = table + "Backup";

      // Copy the query results to a temporary table with the deprecated columns removed
      db.execSQL("CREATE TEMPORARY TABLE " + backup + " ("
            + "_id INTEGER PRIMARY KEY,"
            + "DeliveryTime INTEGER," + "AlertText TEXT,"
            + "AlertType TEXT,"
            + "ViewedState INTEGER DEFAULT 1,"
            + "PositiveButtonText TEXT,"
            + "NegativeButtonText TEXT);");
      db.execSQL("INSERT INTO " + backup + " ( "
            + "_id, DeliveryTime, "
            + "AlertText, AlertType, "
            + "ViewedState, "
            + "PositiveButtonText, "
            + "NegativeButtonText) "
            + "SELECT _id, "
            + "DeliveryTime, AlertText, "
            + "AlertType, "
            + "ViewedState, "
            + "PositiveButtonText, "
            + "NegativeButtonText FROM " + table);

      // Drop the original table and create an up-to-date version
      db.execSQL("DROP TABLE " + table);
      createAlertsTable(db);

      // Copy the data back to the Alerts table
      db.execSQL("INSERT INTO " + table + " ( _id, DeliveryTime, AlertText, AlertType, "
            + "ViewedState, PositiveButtonText, NegativeButtonText) SELECT "
            + "_id, "
            + "DeliveryTime, AlertText, "
            + "AlertType, "
            + "ViewedState, "
            + "PositiveButtonText, "
            + "NegativeButtonText FROM " + backup);

      db.execSQL("DROP TABLE " + backup);
   }

   /**
    * The cursor holds at most one row, since _id is the primary key, and its columns are those in
    * alertColumns.
    */
   public Cursor queryById(long alertId)
   {
      synchronized(database)
      {
         return database.query("Alerts", alertColumns, "_id=" + alertId, null, null, null, null);
      }
   }

   public int updateWhere(ContentValues values, String selection, String[] selectionArgs)
   {
      synchronized(database)
      {
         return database.update("Alerts", values, selection, selectionArgs);
      }
   }

   /**
    * The id is bound as an argument rather than pasted into the SQL. This works on any table that
    * has an _id column.
    */
   public int updateById(String tableName, String id, ContentValues values)
   {
      synchronized(database)
      {
         return database.update(tableName, values, "_id=?", new String[]{id});
      }
   }
}
