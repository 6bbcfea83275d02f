package com.evvalor.utilities;

import android.database.AbstractCursor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows several cursors, each already sorted by the same column, as one cursor sorted by that
 * column. Rows with equal values keep the order of their cursors. Null cursors are skipped. Like
 * a MergeCursor, each row reads from the cursor it came from, so the cursors may have different
 * columns.
 */
public class SortedMergeCursor extends AbstractCursor {
    public static final int ASCENDING = 1;
    public static final int DESCENDING = -1;

    private final Cursor[] cursors;
    /**
     * For each merged position, the cursor and its row: {cursor index, row}.
     */
    private final List<int[]> rows = new ArrayList<>();
    private Cursor current;

    /**
     * @param column the column that every cursor is sorted by; it holds numbers
     * @param direction ASCENDING or DESCENDING, as the cursors are sorted
     */
    public SortedMergeCursor(Cursor[] cursors, String column, int direction) {
        this.cursors = cursors;
        mergeRows(column, direction);
    }

    private void mergeRows(String column, int direction) {
        rows.clear();
        List<Long> values = new ArrayList<>();
        for (int i = 0; i < cursors.length; i++) {
            Cursor cursor = cursors[i];
            if (cursor == null) {
                continue;
            }
            int columnIndex = cursor.getColumnIndexOrThrow(column);
            for (int row = 0; cursor.moveToPosition(row); row++) {
                rows.add(new int[]{i, row});
                values.add(cursor.isNull(columnIndex) ? null : cursor.getLong(columnIndex));
            }
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            order.add(i);
        }
        // A stable sort, so equal values keep the order of their cursors and rows. Nulls sort
        // first, as SQLite sorts them ascending.
        Collections.sort(order, (a, b) -> direction * compare(values.get(a), values.get(b)));
        List<int[]> sorted = new ArrayList<>();
        for (int i : order) {
            sorted.add(rows.get(i));
        }
        rows.clear();
        rows.addAll(sorted);
    }

    private static int compare(Long a, Long b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return Long.compare(a, b);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        int[] row = rows.get(newPosition);
        current = cursors[row[0]];
        return current.moveToPosition(row[1]);
    }

    @Override
    public String[] getColumnNames() {
        if (current != null) {
            return current.getColumnNames();
        }
        for (Cursor cursor : cursors) {
            if (cursor != null) {
                return cursor.getColumnNames();
            }
        }
        return new String[0];
    }

    @Override
    public String getString(int column) {
        return current.getString(column);
    }

    @Override
    public short getShort(int column) {
        return current.getShort(column);
    }

    @Override
    public int getInt(int column) {
        return current.getInt(column);
    }

    @Override
    public long getLong(int column) {
        return current.getLong(column);
    }

    @Override
    public float getFloat(int column) {
        return current.getFloat(column);
    }

    @Override
    public double getDouble(int column) {
        return current.getDouble(column);
    }

    @Override
    public byte[] getBlob(int column) {
        return current.getBlob(column);
    }

    @Override
    public int getType(int column) {
        return current.getType(column);
    }

    @Override
    public boolean isNull(int column) {
        return current.isNull(column);
    }

    @Override
    public void deactivate() {
        for (Cursor cursor : cursors) {
            if (cursor != null) {
                cursor.deactivate();
            }
        }
        super.deactivate();
    }

    @Override
    public void close() {
        for (Cursor cursor : cursors) {
            if (cursor != null) {
                cursor.close();
            }
        }
        super.close();
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {
        for (Cursor cursor : cursors) {
            if (cursor != null) {
                cursor.registerContentObserver(observer);
            }
        }
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        for (Cursor cursor : cursors) {
            if (cursor != null) {
                cursor.unregisterContentObserver(observer);
            }
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        for (Cursor cursor : cursors) {
            if (cursor != null) {
                cursor.registerDataSetObserver(observer);
            }
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        for (Cursor cursor : cursors) {
            if (cursor != null) {
                cursor.unregisterDataSetObserver(observer);
            }
        }
    }
}
