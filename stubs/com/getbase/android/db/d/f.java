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

import com.getbase.android.db.fluentsqlite.Clauses;

import java.util.Collection;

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

  public static final class Query {
    private final Uri uri;
    private final Clauses where = new Clauses();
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
      Clauses.put(values, key, value);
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
    private final Clauses where = new Clauses();

    Update(Uri uri) {
      this.uri = uri;
    }

    /** value */
    public Update a(String key, Object value) {
      Clauses.put(values, key, value);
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
    private final Clauses where = new Clauses();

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
