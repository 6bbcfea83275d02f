/*
 * Keeps every tool configuration in one SQLite table and mirrors it in an in-memory list that is
 * loaded once, when the singleton is built. findById and getConfigs hand out objects from that
 * list, so changing one with its setters and then calling save keeps the list and the table in
 * step. updateConfig writes only to the table and never adds to or removes from the list.
 */
package com.evvalor.androideye.critique;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.core.content.ContextCompat;

import com.evvalor.apps.coachseye.free.R;

import java.util.ArrayList;

/**
 * Manages the mode and color configuration for ALL tools
 * at once.  This is a singleton.
 */
public class ToolConfigDatabase extends SQLiteOpenHelper
{
    private static ToolConfigDatabase instance;
    private final ArrayList<ToolConfig> configs;
    private Context context;

    private ToolConfigDatabase(Context context)
    {
        super(context, "ToolConfigManager.db", null, 1);
        // Must be set before getReadableDatabase below, because on first creation that call runs
        // onCreate, which needs the context to resolve the seed colors.
        this.context = context;

        SQLiteDatabase db = getReadableDatabase();
        try
        {
            // The list is filled from the open database using readConfig; the finally block closes
            // the database even if loading throws.
            configs = new ArrayList<>(
                com.getbase.android.db.fluentsqlite.h.c().f(Tables.TABLE).a(
                    db).a(this::readConfig).toList());
        }
        finally
        {
            db.close();
        }
    }

    public static ToolConfigDatabase getInstance(Context context)
    {
        if (instance == null)
        {
            // The application context is stored, so the singleton does not keep an activity alive.
            instance = new ToolConfigDatabase(context.getApplicationContext());
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        String sql = "CREATE TABLE IF NOT EXISTS " + Tables.TABLE + " (" +
            "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "DrawingMode" + " INTEGER,"
            + "Color" + " INTEGER" +
        ");";

        db.execSQL(sql);

        // A new database is seeded with five rows whose ids come from AUTOINCREMENT, so the first
        // load finds five configs.
        insertConfig(db, 4, ContextCompat.getColor(context, R.color.CEBlue));
        insertConfig(db, 8, ContextCompat.getColor(context, R.color.CEYellow));
        insertConfig(db, 2, ContextCompat.getColor(context, R.color.CEGreen));
        insertConfig(db, 5, ContextCompat.getColor(context, R.color.CEWhite));
        insertConfig(db, 1000, ContextCompat.getColor(context, R.color.CERed));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    public ToolConfig findById(long id)
    {
        for (ToolConfig config : configs)
        {
            if (config.getId() == id)
            {
                return config;
            }
        }

        return null;
    }

    public ArrayList<ToolConfig> getConfigs()
    {
        return configs;
    }

    public long getFirstId()
    {
        // Returns -1 when the list is empty. CritiqueViewHolder.applyToolConfig treats a negative
        // id as the zoom-only touch mode, and findById returns null for it.
        return configs.size() > 0 ? configs.get(0).getId() : -1;
    }

    public ToolConfig createDefault()
    {
        ToolConfig config = new ToolConfig(-1, 0, context.getResources().getColor(R.color.CEYellow));

        return config;
    }

    private ToolConfig readConfig(Cursor cursor)
    {
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        int mode = cursor.getInt(cursor.getColumnIndex("DrawingMode"));
        int color = cursor.getInt(cursor.getColumnIndex("Color"));

        return new ToolConfig(id, mode, color);
    }

    // Adds a row of data to the database
    public ToolConfig insertConfig(SQLiteDatabase db, int drawingMode, int color)
    {
        ContentValues cv = new ContentValues();
        cv.put("DrawingMode", drawingMode);
        cv.put("Color", color);
        // db.insert returns -1 when the insert fails, and the returned config then carries that
        // id.
        long id = db.insert(Tables.TABLE, null, cv);
        return new ToolConfig(id, drawingMode, color);
    }

    public void updateConfig(ToolConfig toolConfig)
    {
        ContentValues cv = new ContentValues();
        cv.put("DrawingMode", toolConfig.getMode());
        cv.put("Color", toolConfig.getColor());

        SQLiteDatabase db = this.getWritableDatabase();
        // Matches on id alone, so a config with id -1, such as one from createDefault, updates no
        // row.
        db.update(Tables.TABLE, cv, "_id" + "=" + toolConfig.getId(), null);
        db.close();
    }

    /**
     * An interface that defines the table name.
     */
    private interface Tables
    {
        static final String TABLE = "ToolConfigManager";
    }
}
