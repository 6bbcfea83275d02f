/*
 * Holds one tool setting: a fixed row id with an editable mode and color. The setters change only
 * this object. Calling save writes the current mode and color to the row with this id through the
 * ToolConfigDatabase singleton; an id of -1 matches no row, so nothing is written.
 */
package com.evvalor.androideye.critique;

import android.content.Context;

public class ToolConfig
{
    private long id;
    private int color;
    private int mode;

    public ToolConfig(long id, int mode, int color)
    {
        this.id = id;
        this.mode = mode;
        this.color = color;
    }

    public long getId()
    {
        return id;
    }

    public int getMode()
    {
        return mode;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public int getColor()
    {
        return color;
    }

    public void setColor(int color)
    {
        this.color = color;
    }

    /**
     * Asks the singleton to update this configuration.
     *
     * @param context Used to get the singleton.
     */
    public void save(Context context)
    {
        ToolConfigDatabase.getInstance(context)
            .updateConfig(this);
    }
}
