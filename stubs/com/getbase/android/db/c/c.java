/*
 * Stands in for android-db-commons (com.getbase), which is not served on Maven Central: its
 * CursorLoaderBuilder, under the short names the app calls. Only the members the app calls.
 */
package com.getbase.android.db.c;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds a loader for a content URI. The loader reloads when its rows' URI or any added
 * notification URI (or a descendant of one) reports a change.
 */
public class c {
  /**
   * Collects a content URI, a projection, where clauses joined by AND with their arguments kept as
   * strings, and extra notification URIs, then builds one of two loaders from them. The cursor
   * loader registers a force-load observer on the notification URIs when it first starts. The row
   * loader also observes its own URI, maps every row through fn in the background into an
   * unmodifiable list, and hands back its last list when it starts again. Both loaders unregister
   * their observer on reset.
   */
  private final Uri uri;
  private final List<String> selections = new ArrayList<>();
  private final List<String> selectionArgs = new ArrayList<>();
  private final List<Uri> notificationUris = new ArrayList<>();
  private String[] projection;

  private c(Uri uri) {
    this.uri = uri;
  }

  /** forUri(uri) */
  public static c a(Uri uri) {
    return new c(uri);
  }

  /** projection */
  public c b(String[] projection) {
    this.projection = projection;
    return this;
  }

  /** addNotificationUri: a change there reloads too */
  public c b(Uri notificationUri) {
    notificationUris.add(notificationUri);
    return this;
  }

  /** where, ANDed with the clauses before it */
  public c a(String selection, Object... args) {
    if (selection != null && !selection.isEmpty()) {
      selections.add("(" + selection + ")");
      if (args != null) {
        for (Object arg : args) {
          selectionArgs.add(arg == null ? null : arg.toString());
        }
      }
    }
    return this;
  }

  /** transformRow: the loader delivers each row through fn, in a list */
  public <T> Rows<T> a(Function<? super Cursor, T> fn) {
    return new Rows<>(this, fn);
  }

  /** build: a cursor loader */
  public Loader<Cursor> a(Context context) {
    return new NotifyingCursorLoader(context, this);
  }

  private String selection() {
    return selections.isEmpty() ? null : String.join(" AND ", selections);
  }

  private String[] args() {
    return selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[0]);
  }

  private Cursor query(Context context) {
    return context.getContentResolver().query(uri, projection, selection(), args(), null);
  }

  /** A builder whose loader maps each row. */
  public static final class Rows<T> {
    private final c query;
    private final Function<? super Cursor, T> fn;

    Rows(c query, Function<? super Cursor, T> fn) {
      this.query = query;
      this.fn = fn;
    }

    /** build */
    public Loader<List<T>> a(Context context) {
      return new RowsLoader<>(context, query, fn);
    }
  }

  private static void register(Context context, ContentObserver observer, List<Uri> uris) {
    for (Uri uri : uris) {
      context.getContentResolver().registerContentObserver(uri, true, observer);
    }
  }

  private static final class NotifyingCursorLoader extends CursorLoader {
    private final List<Uri> notificationUris;
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private boolean registered;

    NotifyingCursorLoader(Context context, c query) {
      super(context, query.uri, query.projection, query.selection(), query.args(), null);
      this.notificationUris = new ArrayList<>(query.notificationUris);
    }

    @Override
    protected void onStartLoading() {
      if (!registered) {
        register(getContext(), observer, notificationUris);
        registered = true;
      }
      super.onStartLoading();
    }

    @Override
    protected void onReset() {
      super.onReset();
      if (registered) {
        getContext().getContentResolver().unregisterContentObserver(observer);
        registered = false;
      }
    }
  }

  private static final class RowsLoader<T> extends AsyncTaskLoader<List<T>> {
    private final c query;
    private final Function<? super Cursor, T> fn;
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private boolean registered;
    private List<T> rows;

    RowsLoader(Context context, c query, Function<? super Cursor, T> fn) {
      super(context);
      this.query = query;
      this.fn = fn;
    }

    @Override
    public List<T> loadInBackground() {
      Cursor cursor = query.query(getContext());
      List<T> out = new ArrayList<>();
      if (cursor != null) {
        try {
          while (cursor.moveToNext()) {
            out.add(fn.apply(cursor));
          }
        } finally {
          cursor.close();
        }
      }
      return Collections.unmodifiableList(out);
    }

    @Override
    public void deliverResult(List<T> data) {
      if (isReset()) {
        return;
      }
      rows = data;
      if (isStarted()) {
        super.deliverResult(data);
      }
    }

    @Override
    protected void onStartLoading() {
      if (!registered) {
        List<Uri> uris = new ArrayList<>();
        uris.add(query.uri);
        uris.addAll(query.notificationUris);
        register(getContext(), observer, uris);
        registered = true;
      }
      if (rows != null) {
        deliverResult(rows);
      }
      if (takeContentChanged() || rows == null) {
        forceLoad();
      }
    }

    @Override
    protected void onStopLoading() {
      cancelLoad();
    }

    @Override
    protected void onReset() {
      super.onReset();
      onStopLoading();
      rows = null;
      if (registered) {
        getContext().getContentResolver().unregisterContentObserver(observer);
        registered = false;
      }
    }
  }
}
