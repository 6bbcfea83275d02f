/*
 * Stands in for android-db-commons (com.getbase), which is not served on Maven Central: its
 * ProviderAction (query, insert, update and delete on a content URI), under the short names the
 * app calls. Only the members the app calls.
 */
package com.getbase.android.db.d;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class f {

  private f() {
  }

  /** query(uri) */
  public static Query a(Uri uri) {
    return new Query(uri);
  }

  /** insert(uri) */
  public static Insert b(Uri uri) {
    return new Insert(uri);
  }

  /** delete(uri) */
  public static Delete c(Uri uri) {
    return new Delete(uri);
  }

  /** update(uri) */
  public static Update d(Uri uri) {
    return new Update(uri);
  }

  /** Where clauses, each in parentheses, joined by AND; their arguments in the same order. */
  static final class Where {
    private final List<String> clauses = new ArrayList<>();
    private final List<Object> args = new ArrayList<>();

    void add(String selection, Object... selectionArgs) {
      if (selection == null || selection.isEmpty()) {
        return;
      }
      clauses.add("(" + selection + ")");
      if (selectionArgs != null) {
        for (Object arg : selectionArgs) {
          args.add(arg);
        }
      }
    }

    void in(String column, Collection<?> values) {
      StringBuilder placeholders = new StringBuilder();
      for (int i = 0; i < values.size(); i++) {
        placeholders.append(i == 0 ? "?" : ",?");
      }
      add(column + " IN (" + placeholders + ")", values.toArray());
    }

    String selection() {
      return clauses.isEmpty() ? null : String.join(" AND ", clauses);
    }

    String[] args() {
      if (args.isEmpty()) {
        return null;
      }
      String[] out = new String[args.size()];
      for (int i = 0; i < out.length; i++) {
        Object arg = args.get(i);
        out[i] = arg == null ? null : arg.toString();
      }
      return out;
    }
  }

  static void put(ContentValues values, String key, Object value) {
    if (value == null) {
      values.putNull(key);
    } else if (value instanceof String) {
      values.put(key, (String) value);
    } else if (value instanceof Long) {
      values.put(key, (Long) value);
    } else if (value instanceof Integer) {
      values.put(key, (Integer) value);
    } else if (value instanceof Short) {
      values.put(key, (Short) value);
    } else if (value instanceof Byte) {
      values.put(key, (Byte) value);
    } else if (value instanceof Double) {
      values.put(key, (Double) value);
    } else if (value instanceof Float) {
      values.put(key, (Float) value);
    } else if (value instanceof Boolean) {
      values.put(key, (Boolean) value);
    } else if (value instanceof byte[]) {
      values.put(key, (byte[]) value);
    } else {
      values.put(key, value.toString());
    }
  }

  public static final class Query {
    private final Uri uri;
    private final Where where = new Where();
    private String[] projection;
    private String orderBy;

    Query(Uri uri) {
      this.uri = uri;
    }

    /** projection */
    public Query a(String[] projection) {
      this.projection = projection;
      return this;
    }

    /** where, ANDed with the clauses before it */
    public Query a(String selection, Object... selectionArgs) {
      where.add(selection, selectionArgs);
      return this;
    }

    /** whereIn: column IN (values) */
    public Query a(String column, Collection<?> values) {
      where.in(column, values);
      return this;
    }

    /** orderBy */
    public Query a(String orderBy) {
      this.orderBy = orderBy;
      return this;
    }

    /** perform */
    public com.getbase.android.db.b.c a(ContentResolver resolver) {
      return new com.getbase.android.db.b.c(
          resolver.query(uri, projection, where.selection(), where.args(), orderBy));
    }

    /** perform on the context's resolver */
    public com.getbase.android.db.b.c a(Context context) {
      return a(context.getContentResolver());
    }
  }

  public static final class Insert {
    private final Uri uri;
    private final ContentValues values = new ContentValues();

    Insert(Uri uri) {
      this.uri = uri;
    }

    /** value */
    public Insert a(String key, Object value) {
      put(values, key, value);
      return this;
    }

    /** values */
    public Insert a(ContentValues values) {
      this.values.putAll(values);
      return this;
    }

    /** perform: the URI of the new row */
    public Uri a(ContentResolver resolver) {
      return resolver.insert(uri, values);
    }
  }

  public static final class Update {
    private final Uri uri;
    private final ContentValues values = new ContentValues();
    private final Where where = new Where();

    Update(Uri uri) {
      this.uri = uri;
    }

    /** value */
    public Update a(String key, Object value) {
      put(values, key, value);
      return this;
    }

    /** values */
    public Update a(ContentValues values) {
      this.values.putAll(values);
      return this;
    }

    /** where, ANDed with the clauses before it */
    public Update a(String selection, Object... selectionArgs) {
      where.add(selection, selectionArgs);
      return this;
    }

    /** perform: the number of rows updated */
    public int a(ContentResolver resolver) {
      return resolver.update(uri, values, where.selection(), where.args());
    }
  }

  public static final class Delete {
    private final Uri uri;
    private final Where where = new Where();

    Delete(Uri uri) {
      this.uri = uri;
    }

    /** where, ANDed with the clauses before it */
    public Delete a(String selection, Object... selectionArgs) {
      where.add(selection, selectionArgs);
      return this;
    }

    /** perform: the number of rows deleted */
    public int a(ContentResolver resolver) {
      return resolver.delete(uri, where.selection(), where.args());
    }
  }
}
