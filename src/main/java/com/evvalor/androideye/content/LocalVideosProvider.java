/*
 * Serves the app's local video library through an Android ContentProvider backed by SQLite:
 * recordings with their tags and meta rows, remote-recording and post-upload rows, and lockers
 * with their members and linked recordings. Clients build URIs with RecordingUris and LockerUris,
 * and uriMatcher turns each incoming URI into an int code that query, insert, bulkInsert, update
 * and delete switch on. Every recording read goes through queryRecordings, which turns the filter,
 * tag and limit query parameters into SQL before one query runs over a chosen FROM clause. Most
 * writes then call notifyChange on the content resolver unless the URI carries notify=false.
 * Recording changes are announced on URIs that end in insert, update or delete. openFile can
 * return a descriptor for a recording's media file when a preference is enabled.
 */
package com.evvalor.androideye.content;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.core.database.DatabaseUtilsCompat;

import com.getbase.android.db.fluentsqlite.d;
import com.getbase.android.db.fluentsqlite.h;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.evvalor.androideye.FileUtilities;
import com.evvalor.androideye.data.Critique;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.data.Tags;
import com.evvalor.androideye.preferences2.PreferenceKeys;
import com.evvalor.utilities.ContentValuesUtils;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.sql.SQL;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Table access always goes through readDatabase or writeDatabase, which ask the helper that
 * onCreate builds. Every public entry point starts by mapping its URI through uriMatcher and
 * throws IllegalArgumentException for codes it does not handle.
 */
public class LocalVideosProvider extends ContentProvider
{
    /**
     * URI constants and builders for the recording, tag and meta tables. Each path here has a
     * matching entry in uriMatcher.
     */
    public static class RecordingUris
    {
        public static final Uri recordingsUri = Uri.parse("content://com.evvalor.apps.coachseye.free.videos/recordings");
        public static final Uri tagsUri = Uri.parse("content://com.evvalor.apps.coachseye.free.videos/tags");
        public static final Uri metaUri = Uri.parse("content://com.evvalor.apps.coachseye.free.videos/meta");

        /**
         * Still the base for the notification and the result URI of REMOTE inserts.
         */
        @Deprecated
        public static final Uri remoteUri = Uri.parse("content://com.evvalor.apps.coachseye.free.videos/remote");

        /**
         * Appends the ID as a numeric segment. For example, 42 gives .../recordings/42, which
         * uriMatcher maps to RECORDINGS_ID.
         */
        public static Uri recordingUri(long id)
        {
            return ContentUris.withAppendedId(RecordingUris.recordingsUri, id);
        }
    }

    /**
     * Insert and delete on postUpload both notify this URI without checking the notify query
     * parameter.
     */
    public static final Uri postUploadUri = Uri.parse("content://com.evvalor.apps.coachseye.free.videos/postUpload");


    /**
     * Assigned in onCreate. No query, insert, update or delete can run before that.
     */
    private LocalVideosDatabaseHelper databaseHelper;

    /**
     * URI builders for lockers, members and the links between lockers and recordings. Each built
     * path matches one of the locker or member entries in uriMatcher.
     */
    public static class LockerUris
    {
        public static final Uri lockersUri = Uri.parse("content://com.evvalor.apps.coachseye.free.videos/lockers");
        public static final Uri membersUri = Uri.parse("content://com.evvalor.apps.coachseye.free.videos/members");

        /**
         * Builds a URI for the recording table which combines all the recordings from all the lockers.
         */
        public static Uri allRecordingsUri()
        {
            return Uri.withAppendedPath(lockersUri, "recordings");
        }

        /**
         * Builds a URI for the locker recording table for the specified locker ID.
         */
        public static Uri lockerRecordingsUri(String lockerId)
        {
            // Passes false, so offline videos are left out unless lockerId is null.
            return lockerRecordingsUriWithOffline(lockerId, false);
        }

        /**
         * Builds a URI for the locker recording table for the specified locker ID,
         * specifying whether offline videos must be included in the returned set.
         * Offline videos are always included when the locker ID is null.
         */
        public static Uri lockerRecordingsUriWithOffline(String lockerId, boolean includeOffline)
        {
            // For example, ("L1", true) gives lockers/L1/recordings?includeOffline=true. The
            // LOCKER_VIDEOS query reads this parameter to choose between the outer-join and
            // inner-join FROM clauses.
            return lockerUri(lockerId).buildUpon()
                                      .appendPath("recordings")
                                      .appendQueryParameter("includeOffline",
                                                            Boolean
                                                                .toString(lockerId == null || includeOffline))
                                      .build();
        }

        /**
         * Builds a URI for the locker recording for the specified locker and
         * recording IDs.
         */
        public static Uri lockerRecordingUri(String lockerId, long recordingId)
        {
            // withAppendedId keeps the query part. So ("L1", 42) gives
            // lockers/L1/recordings/42?includeOffline=false, which still matches LOCKER_VIDEO.
            return ContentUris.withAppendedId(lockerRecordingsUri(lockerId), recordingId);
        }

        /**
         * checkArgument throws IllegalArgumentException for a null or empty ID. The ID goes in
         * through appendEncodedPath, so it must already be a single URI-safe segment with no '/'.
         */
        public static Uri memberLockersUri(String memberId)
        {
            com.google.common.base.Preconditions.checkArgument(!TextUtils.isEmpty(memberId));
            return membersUri.buildUpon().appendEncodedPath(memberId).appendPath("lockers").build();
        }

        /**
         * Same precondition as memberLockersUri; the result is lockers/ID/members, matched as
         * SINGLE_LOCKER_MEMBERS.
         */
        public static Uri lockerMembersUri(String lockerId)
        {
            com.google.common.base.Preconditions.checkArgument(!TextUtils.isEmpty(lockerId));
            return lockersUri.buildUpon().appendEncodedPath(lockerId).appendPath("members").build();
        }

        /**
         * Both IDs must be non-empty. The result is lockers/L/members/M, the shape
         * SINGLE_LOCKER_MEMBER matches for update and delete.
         */
        public static Uri lockerMemberUri(String lockerId, String memberId)
        {
            com.google.common.base.Preconditions.checkArgument(!TextUtils.isEmpty(lockerId));
            com.google.common.base.Preconditions.checkArgument(!TextUtils.isEmpty(memberId));
            return lockersUri.buildUpon()
                    .appendEncodedPath(lockerId)
                    .appendPath("members")
                    .appendEncodedPath(memberId)
                    .build();
        }

        /**
         * A null ID becomes the literal segment null. So lockerUri(null) gives lockers/null, and
         * queries on URIs built from it bind the text null to lockerId=?.
         */
        public static Uri lockerUri(String id)
        {
            return lockersUri.buildUpon()
                                .appendEncodedPath(Optional.fromNullable(id).or("null")).build();
        }

        public static Uri memberUri(String memberId)
        {
            // Rejects null or empty IDs with IllegalArgumentException before building members/ID.
            com.google.common.base.Preconditions.checkArgument(!TextUtils.isEmpty(memberId));
            return membersUri.buildUpon().appendEncodedPath(memberId).build();
        }
    }

    /**
     * FROM clause for most recording queries. It keeps every Recordings row and adds
     * RemoteRecordings columns where the Recordings.Id / RemoteRecordings._id pair finds a match.
     */
    public static final String remoteRecordingsJoin =
      "Recordings " + SQL.leftOuterJoin("Recordings", "Id", "RemoteRecordings", "_id");

    /**
     * Adds lockerVideos with an inner join. Only recordings linked to at least one locker appear,
     * once per linked locker row.
     */
    public static final String lockerVideosLeftJoin =
        remoteRecordingsJoin + " " + SQL.innerJoin("Recordings", "Id", "lockerVideos", "recordingId");

    /**
     * Adds lockerVideos with a left outer join. Recordings with no locker link stay in the result
     * with a null lockerId; the includeOffline branch of LOCKER_VIDEOS depends on this.
     */
    public static final String lockerVideosJoin =
      remoteRecordingsJoin + " " + SQL.leftOuterJoin("Recordings", "Id", "lockerVideos", "recordingId");


    /* Uri types */
    private static final int RECORDINGS = 100;
    /**
     * The codes only need to differ from one another, since uriMatcher returns them and every
     * switch below compares against them.
     */
    private static final int RECORDINGS_ID = 101;
    private static final int RECORDING_TAGS = 102;
    private static final int RECORDING_SINGLE_TAG = 103;
    private static final int RECORDING_META = 104;
    private static final int RECORDING_SINGLE_META = 105;
    private static final int REMOTE_RECORDINGS = 200;
    private static final int TAGS = 300;
    private static final int TAGS_ID = 301;
    private static final int META = 400;
    private static final int REMOTE = 500;
    private static final int POST_UPLOAD = 600;
    private static final int SINGLE_LOCKER = 700;
    private static final int SINGLE_LOCKER_MEMBERS = 703;
    private static final int SINGLE_LOCKER_MEMBER = 704;
    private static final int LOCKER = 702;
    private static final int LOCKER_VIDEOS = 706;
    private static final int LOCKER_VIDEOS_DELETE = 708;
    private static final int LOCKER_VIDEO = 707;
    private static final int SINGLE_MEMBER = 705;
    private static final int SINGLE_LOCKER_MEMBER_LOCKERS = 701;

    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH)
    {{
        // handle recordings
        addURI("com.evvalor.apps.coachseye.free.videos", "recordings", RECORDINGS);
        addURI("com.evvalor.apps.coachseye.free.videos", "recordings/#", RECORDINGS_ID);
        addURI("com.evvalor.apps.coachseye.free.videos", "recordings/#/tags", RECORDING_TAGS);
        addURI("com.evvalor.apps.coachseye.free.videos", "recordings/#/tags/*", RECORDING_SINGLE_TAG);
        addURI("com.evvalor.apps.coachseye.free.videos", "recordings/#/meta", RECORDING_META);
        addURI("com.evvalor.apps.coachseye.free.videos", "recordings/#/meta/*", RECORDING_SINGLE_META);

        // handle remote recordings
        addURI("com.evvalor.apps.coachseye.free.videos", "recordings/remote", REMOTE_RECORDINGS);

        // handle tags
        addURI("com.evvalor.apps.coachseye.free.videos", "tags", TAGS);
        addURI("com.evvalor.apps.coachseye.free.videos", "tags/*", TAGS_ID);

        // handle meta
        addURI("com.evvalor.apps.coachseye.free.videos", "meta", META);

        // handle remote
        addURI("com.evvalor.apps.coachseye.free.videos", "remote", REMOTE);

        // handle post-upload actions
        addURI("com.evvalor.apps.coachseye.free.videos", "postUpload", POST_UPLOAD);

        // handle paths for lockers and members
        addURI("com.evvalor.apps.coachseye.free.videos", "members/*/lockers",
               SINGLE_LOCKER_MEMBER_LOCKERS);
        addURI("com.evvalor.apps.coachseye.free.videos", "members/*", SINGLE_MEMBER);
        addURI("com.evvalor.apps.coachseye.free.videos", "lockers", SINGLE_LOCKER);
        addURI("com.evvalor.apps.coachseye.free.videos", "lockers/recordings", LOCKER_VIDEOS_DELETE);
        addURI("com.evvalor.apps.coachseye.free.videos", "lockers/*/members", SINGLE_LOCKER_MEMBERS);
        addURI("com.evvalor.apps.coachseye.free.videos", "lockers/*/members/*",
               SINGLE_LOCKER_MEMBER);
        addURI("com.evvalor.apps.coachseye.free.videos", "lockers/*", LOCKER);
        addURI("com.evvalor.apps.coachseye.free.videos", "lockers/*/recordings", LOCKER_VIDEOS);
        addURI("com.evvalor.apps.coachseye.free.videos",
               "lockers/*/recordings/#",
               LOCKER_VIDEO);
    }};

    /**
     * Only level 0 (error) and level 1 (warning) produce output. Any higher level, such as the 10
     * passed by query, insert, update and delete, is dropped before DebugLogger is called.
     */
    private void log(int level, String format, Object... args)
    {
        if (level <= 1)
        {
            if (level == 0)
            {
                DebugLogger.logError(this, format, args);
            }
            else if (level == 1)
            {
                DebugLogger.logWarning(this, format, args);
            }
            else
            {
                DebugLogger.logDebugIfEnabled(this, format, args);
            }
        }
    }

    @Override
    public boolean onCreate()
    {
        // SQL.debug is static, so this switches SQL debugging off for the whole process, not just
        // this provider.
        SQL.debug = false;
        // Builds the helper that both database accessors call. It runs before the provider serves
        // any request.
        databaseHelper = new LocalVideosDatabaseHelper(getContext(), false, 14, null);
        return false;
    }

    public SQLiteDatabase readDatabase()
    {
        // The helper is asked again on every call; no database handle is cached in a field.
        return databaseHelper.getReadableDatabase();
    }

    public SQLiteDatabase writeDatabase()
    {
        return databaseHelper.getWritableDatabase();
    }

    private String recordingTagsJoinClause()
    {
        // FROM clause that pairs each recording with its tag links and their labels. Both joins
        // are left outer, so an untagged recording still yields one row with a null Label.
        return "Recordings" +
               SQL.leftOuterJoin("Recordings", "Id", "RecordingTags", "RecordingId") +
               SQL.leftOuterJoin("RecordingTags", "TagId", "Tags", "_id");
    }

    /**
     * Combines the caller's selection with conditions taken from the URI's filter and tag
     * parameters, fixes up the projection, then runs one query over the given FROM clause. Every
     * added condition is ANDed on after the caller's selection and carries no ? placeholder, so
     * the caller's selectionArgs still line up with the caller's own placeholders.
     */
    public Cursor queryRecordings(Uri uri, String from, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // Each filter value narrows the result. premium keeps rows that have a PremiumId. Any
        // other value is searched as a substring of the recording Name or of any tag Label, and a
        // leading - inverts the test.
        if (uri.getQueryParameterNames().contains("filter"))
        {
            for (String filter : uri.getQueryParameters("filter"))
            {
                if ("premium".equals(filter))
                {
                    selection = DatabaseUtils.concatenateWhere(selection, "PremiumId IS NOT NULL");
                }
                else
                {
                    String term = filter;
                    final String comparator;
                    // For example, filter=-drill becomes Id NOT IN (ids whose Name or a tag Label
                    // is LIKE '%drill%'). A bare - leaves nothing to search and is skipped.
                    if (term.startsWith("-"))
                    {
                        term = term.substring(1);

                        if (TextUtils.isEmpty(term))
                        {
                            continue;
                        }

                        comparator = "NOT IN";
                    }
                    else
                    {
                        comparator = "IN";
                    }

                    // sqlEscapeString wraps the pattern in quotes and doubles any single quote. A
                    // term like o'neil becomes '%o''neil%' and stays one literal, while % or _
                    // typed in the term still act as LIKE wildcards.
                    String pattern = DatabaseUtils.sqlEscapeString("%" + term + "%");
                    String clause = "SELECT " + SQL.qualify("Recordings", "Id") +
                                    " FROM " + recordingTagsJoinClause() +
                                    " WHERE " + SQL.or("Name LIKE " + pattern, "Label LIKE " + pattern) +
                                    " GROUP BY " + SQL.qualify("Recordings", "Id");
                    selection = DatabaseUtils.concatenateWhere(selection, "Id " + comparator + " (" + clause + ")");
                }
            }
        }

        // An _id column is added because Android's cursor adapters require one. With no
        // projection, the qualified Recordings.Id is used as _id and every joined column follows.
        if (projection == null)
        {
            projection = new String[] { "Recordings.Id AS _id", "*" };
        }
        else
        {
            // appendSelectionArgs only concatenates arrays, so this adds one more column, Id AS
            // _id, to the end of the caller's projection.
            projection = DatabaseUtils.appendSelectionArgs(projection, new String[] { "Id AS _id" });
        }

        // Passed straight to the query as the SQL LIMIT. When the parameter is absent it is null
        // and no limit applies.
        String limit = uri.getQueryParameter("limit");

        if (uri.getQueryParameterNames().contains("tag"))
        {
            // The LinkedHashSet drops repeated tag parameters, which keeps the HAVING count equal
            // to the number of distinct labels. ANY and PERSONAL are removed before counting and
            // become Type conditions instead.
            Set<String> requiredTags = new LinkedHashSet<String>(uri.getQueryParameters("tag"));
            boolean needUniversal = requiredTags.remove(Tags.ANY);
            boolean needPersonal = requiredTags.remove(Tags.PERSONAL);

            // If both ANY and PERSONAL are given, both Type=2 and Type=1 are ANDed in, so no row
            // can match.
            if (needUniversal)
            {
                selection = DatabaseUtils.concatenateWhere(selection, "Recordings.Type=2");
            }

            if (needPersonal)
            {
                selection = DatabaseUtils.concatenateWhere(selection, "Recordings.Type=1");
            }

            if (!requiredTags.isEmpty())
            {
                // Each label becomes an exact, escaped LIKE test. For example, tags a and b give
                // WHERE Label LIKE 'a' OR Label LIKE 'b' ... HAVING COUNT(*) = 2.
                FluentIterable<String> requestedClauses = FluentIterable.from(requiredTags).transform(new Function<String, String>(){
                    @Override
                    public String apply(String s)
                    {
                        return labelLikeClause(s);
                    }
                });

                // A recording matches only if it carries every requested tag
                String clause = "SELECT " + SQL.qualify("Recordings", "Id") +
                                " FROM " + recordingTagsJoinClause() +
                                " WHERE " + requestedClauses.join(Joiner.on(" OR ")) +
                                " GROUP BY " + SQL.qualify("Recordings", "Id") +
                                " HAVING COUNT(*) = " + requestedClauses.size();

                selection = DatabaseUtils.concatenateWhere(selection, "Id IN (" + clause + ")");
            }
        }

        String orderBy;
        // Without a caller sort order, the newest TimeStamp comes first.
        if (sortOrder == null)
        {
            orderBy = "TimeStamp DESC";
        }
        else
        {
            orderBy = sortOrder;
        }

        Cursor cursor = readDatabase().query(from, projection, selection, selectionArgs,
                                             null, null, orderBy, limit);
        return cursor;
    }

    /**
     * No wildcards are added, so the whole label must match. SQLite's LIKE still ignores ASCII
     * case, and % or _ inside the label act as wildcards.
     */
    private static String labelLikeClause(String label)
    {
        return "Label LIKE " + DatabaseUtils.sqlEscapeString(label);
    }

    public Cursor queryTags(Uri original, String[] columns, String selection, String[] selectionArgs, String sortOrder)
    {
        // Registers the original request URI on the cursor, so a notifyChange on tagsUri, which
        // insert and delete send, reaches its observers.
        return withNotification(readDatabase().query("Tags", columns, selection, selectionArgs,
                                                     null, null, sortOrder, null), original);
    }

    /**
     * Executes a query.
     *
     * @param uri           one of:
     *                      <pre>
     *                      "meta"
     *                      "recordings"
     *                      "recordings/#"             the row with ID #
     *                      "recordings/#/tags"        all tags applied to recording #
     *                      "recordings/#/meta/KEY"    the meta row with KEY for recording with ID #
     *                      "recordings/remote"
     *                      "tags"
     *                      "tags/TAG"                 the recording tag rows for the tag labelled TAG
     *                      "remote"
     *                      "postUpload"
     *                      "members/*"
     *                      "members/*\/lockers"
     *                      "lockers/*"
     *                      "lockers/*\/members"
     *                      "lockers/recordings"
     *                      "lockers/*\/recordings"
     *                      "lockers/*\/recordings/#"
     *                      </pre>
     *
     * @param projection    default: all columns.
     * @param selection     default: all rows.
     * @param selectionArgs default: no selection arguments.
     * @param sortOrder     default for recordings: sort by TimeStamp DESC.
     * @return a cursor pointing to the result set.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // Logged at level 10, which log discards.
        log(10, "Query: %s [%s] [%s]", uri, selection, selectionArgs == null ? null : TextUtils.join(",", selectionArgs));

        final int whichUri = uriMatcher.match(uri);
        switch(whichUri)
        {
            case RECORDINGS:
                return withNotification(queryRecordings(uri, remoteRecordingsJoin, projection, selection, selectionArgs, sortOrder), uri);

            case RECORDINGS_ID:
            {
                // The ID is embedded as a number in front of the caller's selection. Since it adds
                // no ?, the caller's args still bind to the caller's placeholders.
                selection = DatabaseUtils.concatenateWhere("Id=" + ContentUris.parseId(uri) , selection);
                return withNotification(queryRecordings(uri, remoteRecordingsJoin, projection, selection, selectionArgs, sortOrder), uri);
            }

            case RECORDING_TAGS:
            {
                try
                {
                    // Segment 1 is the ID in recordings/#/tags. The matcher guarantees digits, but
                    // a number too large for a long still throws NumberFormatException, which is
                    // rethrown as IllegalArgumentException.
                    final long recordingId = Long.parseLong(uri.getPathSegments().get(1));
                    selection = DatabaseUtils.concatenateWhere("RecordingTags.RecordingId=" + recordingId, selection);

                    // Unlike the other recording reads, this query uses the caller's projection
                    // and sort order as given, with no _id alias and no TimeStamp default.
                    Cursor cursor = readDatabase().query("Tags INNER JOIN RecordingTags ON Tags._id=RecordingTags.TagId",
                                                         projection, selection, selectionArgs,
                                                         null, null, sortOrder, null);
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    return cursor;
                }
                catch (NumberFormatException ex)
                {
                    ex.printStackTrace();
                    throw new IllegalArgumentException("Bad uri for recording tags: " + uri);
                }
            }

            case TAGS:
                return queryTags(uri, projection, selection, selectionArgs, sortOrder);

            case TAGS_ID:
            {
                // An unknown label makes checkArgument throw IllegalArgumentException instead of
                // returning an empty cursor.
                Long tagId = findTagId((uri.getLastPathSegment()));
                Preconditions.checkArgument(tagId != null);
                selection = DatabaseUtils.concatenateWhere("TagId=" + tagId, selection);
                // Returns RecordingTags link rows for the tag, not recordings. No notification URI
                // is set on this cursor.
                return readDatabase().query("RecordingTags", projection, selection, selectionArgs,
                                            null, null, sortOrder, null);
            }

            case META:
            {
                // Reads the whole Meta table, narrowed only by the caller's selection.
                return readDatabase().query("Meta", projection, selection, selectionArgs,
                                            null, null, sortOrder, null);
            }

            case RECORDING_SINGLE_META:
            {
                // Throws NullPointerException when RecordingStore cannot take an ID from the URI.
                final long recordingId = recordingIdFromUri(uri);
                final String key = uri.getLastPathSegment();
                // The caller's selection and selectionArgs are ignored here. The key is bound to
                // Key LIKE ?, so % or _ in the key act as wildcards and ASCII case is ignored.
                return readDatabase().query("Meta",
                                            projection,
                                            DatabaseUtils.concatenateWhere("SourceId=" + recordingId, "Key LIKE ?"),
                                            new String[] { key },
                                            null, null, sortOrder, null);
            }

            case REMOTE:
            {
               // Plain table read of RemoteRecordings with the caller's arguments and no
               // notification URI.
               return readDatabase().query("RemoteRecordings",
               projection, selection, selectionArgs,
               null, null, sortOrder);
            }

            case POST_UPLOAD:
            {
                // Plain table read of PostUploadActions. No notification URI is set, even though
                // insert and delete on postUpload notify postUploadUri.
                return readDatabase().query("PostUploadActions", projection, selection, selectionArgs, null, null, sortOrder);
            }

            case REMOTE_RECORDINGS:
            {
                // Same query as RECORDINGS, but the cursor is returned without registering a
                // notification URI.
                return queryRecordings(uri, remoteRecordingsJoin, projection, selection, selectionArgs, sortOrder);
            }

            case LOCKER_VIDEOS:
            {
                // The locker ID is appended after the caller's args, just as lockerId=? is ANDed
                // after the caller's selection. Changing either order would bind values to the
                // wrong placeholders.
                final String[] args = DatabaseUtilsCompat.appendSelectionArgs(selectionArgs,
                                                                              new String[] {uri.getPathSegments().get(1)});
                // With includeOffline, the outer join keeps recordings that have no locker link.
                // The OR then also admits any recording whose Path does not start with http,
                // whether or not it belongs to this locker.
                if (uri.getBooleanQueryParameter("includeOffline", false))
                {
                    selection = DatabaseUtilsCompat.concatenateWhere(selection,
                                                                     SQL.or("lockerId=?", "Recordings.Path NOT LIKE 'http%'"));
                    return withNotification(queryRecordings(uri,
                                                            lockerVideosJoin,
                                                            projection,
                                                            selection,
                                                            args,
                                                            sortOrder),
                                            uri);
                }
                else
                {
                    // Without includeOffline, the inner join and lockerId=? restrict rows to
                    // recordings linked to this locker.
                    selection = DatabaseUtilsCompat.concatenateWhere(selection, "lockerId=?");
                    return withNotification(queryRecordings(uri,
                                                            lockerVideosLeftJoin,
                                                            projection,
                                                            selection,
                                                            args,
                                                            sortOrder),
                                            uri);
                }
            }

            case LOCKER_VIDEOS_DELETE:
            {
                // Returns every locker link of every recording, narrowed only by the caller's
                // selection and args.
                return withNotification(queryRecordings(uri,
                                                        lockerVideosLeftJoin,
                                                        projection,
                                                        selection,
                                                        selectionArgs,
                                                        sortOrder), uri);
            }

            case LOCKER_VIDEO:
            {
                // Placeholder order is caller selection, then lockerId, then recordingId. This
                // matches the args built next. For example, lockers/L1/recordings/42 appends "L1"
                // and "42" after the caller's args.
                selection = DatabaseUtilsCompat.concatenateWhere(DatabaseUtilsCompat.concatenateWhere(selection,
                                                                                                      "lockerId=?"),
                                                                 "recordingId=?");
                final String[] args =
                    DatabaseUtilsCompat.appendSelectionArgs(selectionArgs, new String[] {
                        uri.getPathSegments().get(1), uri.getLastPathSegment() });
                return withNotification(queryRecordings(uri,
                                                        lockerVideosLeftJoin,
                                                        projection,
                                                        selection,
                                                        args,
                                                        sortOrder), uri);
            }

            case LOCKER:
            {
                // Reads lockers with the last path segment bound to lockerId=? together with the
                // caller's selection. The chain is run on writeDatabase(), and the cursor is not
                // wrapped by withNotification.
                return h.c().a(projection).f("lockers").a_("lockerId=?",
                                                            new String[] { uri.getLastPathSegment() }).a_(selection,
                                                                                                          selectionArgs).a(1).a(writeDatabase());
            }

            case SINGLE_LOCKER_MEMBERS:
            {
                // Names lockerMembers, members and the column memberId, binds segment 1 of
                // lockers/ID/members to lockerId=?, and passes the caller's sort order.
                return h.c().a(projection).
                                               f("lockerMembers").
                                               c("members").
                                               b(new String[] { "memberId" }).
                                               a_(selection, selectionArgs).
                                               a_("lockerId=?", new String[] {uri.getPathSegments().get(1)}).
                                               d(sortOrder).
                                               a(writeDatabase());
            }

            case SINGLE_LOCKER_MEMBER_LOCKERS:
            {
                // The same shape seen from the member side. It names lockers, lockerMembers and
                // lockerId, and binds segment 1 of members/ID/lockers to memberId=?.
                return h.c().a(projection).
                        f("lockers").
                        c("lockerMembers").
                        b(new String[] { "lockerId" }).
                        a_("memberId=?", new String[] {uri.getPathSegments().get(1)}).
                        a_(selection, selectionArgs).
                        d(sortOrder).
                        a(writeDatabase());
            }

            case SINGLE_MEMBER:
            {
                // Reads members with the last segment bound to memberId=? and the caller's
                // selection added.
                return h.c().a(projection).
                       f("members").
                       a_("memberId=?", new String[] { uri.getLastPathSegment() }).
                       a_(selection, selectionArgs).
                       a(1).
                       a(writeDatabase());
            }

            default:
                // Any path registered in uriMatcher but not handled here, such as
                // recordings/#/meta, lands here as well.
                throw new IllegalArgumentException("Unexpected Uri: " + uri);
        }
    }

    /**
     * Guava's checkNotNull throws NullPointerException, with the URI in the message, when
     * RecordingStore returns null. Otherwise the Long is unboxed.
     */
    private long recordingIdFromUri(Uri uri)
    {
        return com.google.common.base.Preconditions.checkNotNull(RecordingStore.getRecordingIdFromUri(uri),
                                                                 "Invalid recording uri '%s'",
                                                                 uri);
    }

    private Cursor withNotification(Cursor cursor, Uri uri)
    {
        // Android cursors register this URI for descendants too. So a cursor on recordings is told
        // about recordings/42/update.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Appends the change type as an extra segment. For example, id 42 with update gives
     * recordings/42/update, and a null id gives recordings/update. Nothing is sent when the
     * triggering URI has notify=false.
     */
    private void notifyRecordingChange(Uri uri, Long id, String changeType)
    {
        if (shouldNotify(uri))
        {
            if (id == null)
            {
                getContext().getContentResolver().notifyChange(Uri.withAppendedPath(RecordingUris.recordingsUri, changeType), null);
            }
            else
            {
                getContext().getContentResolver().notifyChange(Uri.withAppendedPath(RecordingUris.recordingUri(id), changeType), null);
            }
        }
    }

    private Long findTagId(String tagLabel)
    {
        // Looks up Tags._id by Label LIKE ?. A label that differs only in ASCII case, or one
        // containing % or _, can therefore resolve to another tag's ID.
        return (Long) h.c().b("_id").f("Tags").a_("Label LIKE ?",
                                                   new String[] { tagLabel }).a(readDatabase()).a(new Function<Cursor, Long>() {
            @Override
            public Long apply(Cursor input)
            {
                return readTagId(input);
            }
        }, null);
    }

    private static Long readTagId(Cursor cursor)
    {
        // Gives null when column 0 holds SQL NULL, instead of the 0 that getLong would return.
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    /**
     * Inserts a single row.
     *
     * @param uri    into table name
     *               <pre>
     *               "recordings"
     *               "recordings/#/tags/TAG"    tag TAG for recording with ID #
     *               "recordings/#/meta/KEY"    meta row with KEY for recording with ID #, must contain 'Value'
     *               "remote"
     *               "postUpload"
     *               "lockers"                  with key ID when available
     *               "lockers/#/members"        with locker ID #, and key ID when available
     *               "lockers/#/recordings"     with locker ID #, must contain 'recordingId' key
     *               </pre>
     * @param values column values to set
     * @return the URI of the inserted row.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        log(10, "insert: %s [%s]", uri, values);

        switch(uriMatcher.match(uri))
        {
            case RECORDINGS:
                // Uses the writable database handle, not a transaction. bulkInsert passes its own
                // transactional handle instead.
                return insertRecording(uri, writeDatabase(), values);

            case LOCKER_VIDEOS:
                // Overwrites any lockerId in the caller's values with the path segment.
                // recordingId must already be in values as a Long, because insertLockerVideo casts
                // it.
                values.put("lockerId", uri.getPathSegments().get(1));
                return insertLockerVideo(values, shouldNotify(uri));

            case RECORDING_SINGLE_TAG:
            {
                Long recordingId = recordingIdFromUri(uri);
                String tag = uri.getLastPathSegment();
                Long tagId = findTagId(tag);

                // Missing tags are created on the fly. Tag observers are notified whatever the
                // notify parameter says.
                if (tagId == null)
                {
                    // Add the tag
                    ContentValues tagValues = new ContentValues();
                    tagValues.put("Label", tag);
                    tagId = SQL.insert(writeDatabase(), "Tags", null, tagValues);
                    getContext().getContentResolver().notifyChange(RecordingUris.tagsUri, null);
                }

                // First check to see whether the recording already
                // has that tag.
                Cursor alreadyTagged = readDatabase().query("RecordingTags", null,
                                                            DatabaseUtils.concatenateWhere("RecordingId=" + recordingId, "TagId=" + tagId),
                                                            null,
                                                            null,
                                                            null,
                                                            null);
                if ((alreadyTagged != null) && (alreadyTagged.getCount() != 0))
                {
                    log(10, "Tag already exist!");
                }
                else
                {
                    ContentValues relationshipValues = new ContentValues();
                    relationshipValues.put("RecordingId", recordingId);
                    relationshipValues.put("TagId", tagId);
                    SQL.insert(writeDatabase(), "RecordingTags", null, relationshipValues);
                    notifyRecordingChange(uri, recordingId, "update");
                    log(10, "Adding Tag: %s", relationshipValues);
                }

                if (alreadyTagged != null)
                {
                    alreadyTagged.close();
                }

                // The same URI comes back whether the link was new or already existed, so the
                // result does not tell the two cases apart.
                return RecordingUris.recordingUri(recordingId).buildUpon().appendPath("tags").appendPath(tag).build();
            }

            case REMOTE:
            {
                // SQLiteDatabase.insert returns -1 on failure, in which case the returned URI ends
                // in -1. The notification is sent in either case and ignores notify.
                long id = writeDatabase().insert("RemoteRecordings", null, values);
                getContext().getContentResolver().notifyChange(RecordingUris.remoteUri, null);
                return ContentUris.withAppendedId(RecordingUris.remoteUri, id);
            }

            case RECORDING_SINGLE_META:
            {
                // Throws IllegalStateException when Value is absent. SourceId and Key are then
                // written into the caller's own values object.
                Preconditions.checkState(values.containsKey("Value"));
                long recordingId = recordingIdFromUri(uri);
                String key = uri.getLastPathSegment();
                values.put("SourceId", recordingId);
                values.put("Key", key);
                writeDatabase().insert("Meta", null, values);
                notifyRecordingChange(uri, recordingId, "update");
                // Returns the request URI itself, since the meta row is addressed by recording and
                // key, not by row ID.
                return uri;
            }

            case POST_UPLOAD:
            {
                long id = writeDatabase().insert("PostUploadActions", null, values);
                // Notified whatever the notify parameter says. The result URI carries the new row
                // ID, or -1 if the insert failed.
                getContext().getContentResolver().notifyChange(postUploadUri, null);
                return ContentUris.withAppendedId(postUploadUri, id);
            }

            case SINGLE_LOCKER_MEMBERS:
            {
                // Checks segment 1 explicitly, although the matcher already guarantees it for
                // lockers/ID/members.
                Preconditions.checkElementIndex(1, uri.getPathSegments().size(), "Missing locker ID path segment");
                final String lockerId = uri.getPathSegments().get(1);

                // cv carries joinDate and memberStatus for the lockerMembers row. values, which
                // must hold memberId, drives the members upsert.
                ContentValues cv = ContentValuesUtils.extract(values, "joinDate", "memberStatus");

                // memberId must be present and stored as a String. upsertSingleKey casts it to the
                // caller's type, so any other type fails at this assignment.
                final String memberId = upsertSingleKey("members", values, "memberId");

                d.a()
                            .a("lockerMembers")
                            .a("lockerId", lockerId)
                            .a("memberId", memberId)
                            .a(cv)
                            .a(writeDatabase());

                // The result has the form lockers/ID/members/MEMBER, which is the shape
                // SINGLE_LOCKER_MEMBER matches.
                return notifyAndReturn(uri.buildUpon().appendEncodedPath(memberId).build(), uri);
            }

            case SINGLE_LOCKER:
            {
                // values must contain lockerId, and it must be a String for the assignment to
                // succeed. The result lockers/ID is matched as LOCKER.
                final String lockerId = upsertSingleKey("lockers", values, "lockerId");
                return notifyAndReturn(uri.buildUpon().appendEncodedPath(lockerId).build(), uri);
            }

            default:
                throw new IllegalArgumentException("Unexpected insert uri: " + uri);
        }
    }

    /**
     * values must hold lockerId as a String and recordingId as a Long, or the casts below throw
     * ClassCastException. insertRecording meets this because its recordingId comes from a long.
     */
    private Uri insertLockerVideo(ContentValues values, boolean notify)
    {
        Object[] keys = upsertByKeys("lockerVideos",
                                     values,
                                     "lockerId",
                                     "recordingId");
        final String lockerId = (String) keys[0];
        final long recordingId = (Long) keys[1];
        Uri uri = LockerUris.lockerRecordingUri(lockerId, recordingId);

        // Both the locker URI and the new link URI are notified, so observers of either see the
        // change.
        if (notify)
        {
            getContext().getContentResolver().notifyChange(LockerUris.lockerUri(lockerId), null);
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return uri;
    }

    /**
     * Takes TeamId out before writing the recording. When a TeamId is present, the new recording
     * is also linked to that locker and the link URI is returned. For example, TeamId T1 and new
     * id 42 return lockers/T1/recordings/42?includeOffline=false; without a TeamId the result is
     * recordings/42.
     */
    private Uri insertRecording(Uri recordingsUri, SQLiteDatabase db, ContentValues values)
    {
        final ContentValues teamValues = ContentValuesUtils.extract(values, "TeamId");
        final String teamId = teamValues.getAsString("TeamId");

        long recordingId = SQL.insert(db, "Recordings", null, values);
        // The insert notification is sent before any locker link is written.
        notifyRecordingChange(recordingsUri, recordingId, "insert");

        if (teamId != null)
        {
            ContentValues cv = new ContentValues();
            cv.put("lockerId", teamId);
            cv.put("recordingId", recordingId);
            return insertLockerVideo(cv, shouldNotify(recordingsUri));
        }
        else
        {
            return RecordingUris.recordingUri(recordingId);
        }
    }

    /**
     * Unchecked cast of the first key value. A type mismatch only surfaces as ClassCastException
     * where the caller assigns the result.
     */
    private <T> T upsertSingleKey(String table, ContentValues values, String key)
    {
        Object[] result = upsertByKeys(table, values, key);
        return (T) result[0];
    }

    /**
     * Inserts the values, or updates the existing row whose key columns match,
     * and returns the key column values.
     */
    private Object[] upsertByKeys(String table, final ContentValues values, String... idColumns)
    {
        // Builds one condition per key column, ANDed together. For example, lockerId and
        // recordingId give lockerId=? AND recordingId=?.
        String placeholders = FluentIterable.from(idColumns)
                                   .transform(new Function<String, String>()
                                   {
                                       @Override
                                       public String apply(String s)
                                       {
                                           return equalsPlaceholder(s);
                                       }
                                   })
                                   .join(Joiner.on(" AND "));

        // Values are read from values in the same order as idColumns, so each lines up with its
        // placeholder. For example, ids could be ["L1", 42L].
        Object[] ids = FluentIterable.from(idColumns).transform(com.google.common.base.Preconditions.checkNotNull(new Function<String, Object>()
        {
            @Override
            public Object apply(String s)
            {
                return values.get(s);
            }
        }, "Missing required ID column")).toArray(Object.class);

        // rows is the result of a lookup on table using the key placeholders and ids. Zero sends
        // values to d; anything else sends them to j together with the same key condition.
        final int rows =
            h.c().f(table).
            a_(placeholders, ids).
            a(writeDatabase()).
            a();

        if (rows == 0)
        {
            d.a().a(table).a(values).a(writeDatabase());
        }
        else
        {
            com.getbase.android.db.fluentsqlite.j.a().a(table).a(values).a(placeholders, ids).a(writeDatabase());
        }

        // Returns the key values as read from values before any write, in idColumns order.
        return ids;
    }

    private static String equalsPlaceholder(String key)
    {
        return key + "=?";
    }

    /**
     * Add multiple records using a single SQL transaction. Currently restricted to adding Recordings only.
     * @param uri   must be "recordings"
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] multipleContentValues)
    {
        // Logged at level 10, so log discards it.
        log(10, "insert: %s [%s]", uri, Arrays.toString(multipleContentValues));
        int insertCount = 0;
        switch (uriMatcher.match(uri))
        {
        case RECORDINGS:
        {
            SQLiteDatabase db = writeDatabase();
            // All inserts share one transaction. If any insert throws, endTransaction runs without
            // setTransactionSuccessful, so every row from this call is rolled back and the
            // exception reaches the caller.
            db.beginTransaction();
            try
            {
                for (ContentValues values : multipleContentValues)
                {
                    // Change notifications are sent per row inside the transaction, before it
                    // commits.
                    insertRecording(uri, db, values);
                    insertCount++;
                }
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        break;
        default:
            throw new IllegalArgumentException("Unexpected update uri: " + uri);
        }
        // On success this equals the array length; an empty array returns 0.
        return insertCount;
    }

    private boolean deleteFile(String path)
    {
        boolean result = FileUtilities.deleteFile(path);
        // Level 1 means each deletion result is logged as a warning.
        log(1, "Delete: %s [%s]", path, Boolean.toString(result));
        return result;
    }

    private boolean hasOtherRecordingWithPath(String path, long id)
    {
        final SQLiteDatabase database = readDatabase();

        // Id!= excludes the recording being deleted. Any other row with the same Path counts as a
        // sharer.
        final String selection = DatabaseUtils.concatenateWhere("Id!=" + id, "Path=?");

        final Cursor cursor =
                database.query("Recordings", null, selection, new String[] { path }, null, null, null);

        try
        {
            if (cursor != null && (cursor.getCount() > 0))
            {
                return true;
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Deletes the recording rows matching the selection together with their
     * meta rows. Media files are removed unless another recording shares the path.
     *
     * @param recordingUri  uri used for change notifications.
     * @param selection     default: all records
     * @param selectionArgs
     * @return the number of recordings matched.
     */
    public int deleteRecordings(Uri recordingUri, String selection, String[] selectionArgs)
    {
        final SQLiteDatabase db = writeDatabase();
        // Reads full rows first, so Path, Audio and Thumbnail are known before the row disappears.
        // A null selection matches every recording.
        final Cursor cursor = db.query("Recordings", null, selection, selectionArgs, null, null, null, null);

        int itemCount = 0;

        while (cursor.moveToNext())
        {
            final long recordingId = cursor.getLong(cursor.getColumnIndex("Id"));
            final String recordingPath = cursor.getString(cursor.getColumnIndex("Path"));

            // For example, if recordings 5 and 6 share a path and both match, row 5 still sees 6
            // and keeps the files. Row 6, with 5 already deleted, then removes them.
            if (!hasOtherRecordingWithPath(recordingPath, recordingId))
            {
                final String audioPath = cursor.getString(cursor.getColumnIndex("Audio"));
                final String thumbnailPath = cursor.getString(cursor.getColumnIndex("Thumbnail"));

                // The stored path with .mp4 appended is deleted as well as the stored path itself.
                String filenameHack = recordingPath + ".mp4";

                deleteFile(recordingPath);
                deleteFile(audioPath);
                deleteFile(thumbnailPath);
                deleteFile(filenameHack);
            }
            else
            {
                log(1, "Not deleting media files");
            }

            // Meta rows are keyed by SourceId and removed before the recording row. Every
            // recording is notified as a delete.
            db.delete("Meta", "SourceId=" + recordingId, null);
            db.delete("Recordings", "Id=" + recordingId, null);
            notifyRecordingChange(recordingUri, recordingId, "delete");
        }

        // Counts the rows the initial query matched.
        itemCount = cursor.getCount();
        cursor.close();
        return itemCount;
    }

    /**
     * Excises database rows and media items.
     *
     * @param uri           one of:
     *                      <pre>
     *                      "recordings/#"               the row with ID #
     *                      "recordings/#/tags"          all tags of recording with ID #
     *                      "recordings/#/tags/*"        the tag with name * for recording with ID #
     *                      "recordings/#/meta/*"        the meta row with KEY for recording with ID #
     *                      "tags/*"                     the tag with name *
     *                      "remote"
     *                      "postUpload"
     *                      "lockers"
     *                      "lockers/*"
     *                      "lockers/*\/members/*"
     *                      "lockers/recordings"
     *                      "lockers/*\/recordings/#"
     *                      </pre>
     * @param selection
     * @param selectionArgs
     * @return the number of rows deleted.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        log(10, "delete: %s [%s]", uri, selection);
        int count = 0;

        switch(uriMatcher.match(uri))
        {
            case RECORDINGS:
                // Rejected, so the collection URI cannot be used to delete recordings. Deletion
                // goes through recordings/# or through deleteRecordings directly.
                throw new IllegalArgumentException("Unexpected delete uri:" + uri);

            case RECORDINGS_ID:
                // The ID condition is ANDed with the caller's selection, so the selection can only
                // narrow the single row. Media files are handled by deleteRecordings.
                return deleteRecordings(uri, DatabaseUtils.concatenateWhere("Id=" + ContentUris.parseId(uri), selection), selectionArgs);

            case RECORDING_TAGS:
                // The recording ID is embedded in the RecordingId condition. No change
                // notification is sent from this case.
                return com.getbase.android.db.fluentsqlite.a_2.a().a("RecordingTags").a("RecordingId=" + recordingIdFromUri(uri), new Object[0]).a(writeDatabase());

            case RECORDING_SINGLE_TAG:
            {
                final String tag = uri.getLastPathSegment();
                final Long tagId = findTagId(tag);
                // An unknown tag leaves count at 0 and sends no notification.
                if (tagId != null)
                {
                    final long recordingId = recordingIdFromUri(uri);
                    final String where = DatabaseUtils.concatenateWhere("RecordingId=" + recordingId, "TagId=" + tagId);
                    count = writeDatabase().delete("RecordingTags", where, null);
                    notifyRecordingChange(uri, recordingId, "update");
                }
                break;
            }

            case TAGS_ID:
            {
                final Long tagId = findTagId(uri.getLastPathSegment());
                if (tagId != null)
                {
                    // Linked recording IDs are read before the deletes so each can be notified
                    // afterward. After the RecordingTags delete, this query would find no rows.
                    Cursor cursor = readDatabase().query("RecordingTags", new String[] {"RecordingId"},
                                                         "TagId=" + tagId, null, null, null, null);

                    writeDatabase().delete("Tags",
                                           "_id=" + tagId,
                                           null);

                    // count is the number of link rows removed. The Tags row itself is not
                    // included.
                    count = writeDatabase().delete("RecordingTags", "TagId=" + tagId, null);
                    if (cursor != null)
                    {
                        while (cursor.moveToNext())
                        {
                            notifyRecordingChange(uri, cursor.getLong(0), "update");
                        }
                        cursor.close();
                    }
                    getContext().getContentResolver().notifyChange(RecordingUris.tagsUri, null);
                }
            }
            break;

            case RECORDING_SINGLE_META:
            {
                final long recordingId = recordingIdFromUri(uri);
                final String key = uri.getLastPathSegment();
                // The key is bound through LIKE ?, as in the query case. count is how many meta
                // rows matched.
                count = writeDatabase().delete("Meta",
                                               DatabaseUtils.concatenateWhere("SourceId=" + recordingId, "Key LIKE ?"),
                                               new String[] { key });
                notifyRecordingChange(uri, recordingId, "update");
            }
            break;

            case REMOTE:
                // Only the caller's selection narrows RemoteRecordings. The URI is notified unless
                // notify=false.
                return notifyAndReturn(com.getbase.android.db.fluentsqlite.a_2.a().a("RemoteRecordings").a(selection, selectionArgs).a(writeDatabase()), uri);

            case POST_UPLOAD:
            {
                count = writeDatabase().delete("PostUploadActions", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(postUploadUri, null);
                return count;
            }

            case SINGLE_LOCKER:
                // The caller's selection applies across the whole lockers table.
                return notifyAndReturn(com.getbase.android.db.fluentsqlite.a_2.a().a("lockers").a(selection, selectionArgs).a(writeDatabase()), uri);

            case LOCKER:
                // The last segment is bound to lockerId=? along with the caller's selection.
                return notifyAndReturn(com.getbase.android.db.fluentsqlite.a_2.a().a("lockers").a(selection, selectionArgs).a("lockerId=?", new String[] { uri.getLastPathSegment() }).a(writeDatabase()), uri);

            case SINGLE_LOCKER_MEMBER:
                // Binds segment 1 as lockerId and the last segment as memberId. Only the link row
                // is targeted, not the members row.
                return notifyAndReturn(com.getbase.android.db.fluentsqlite.a_2.a().a("lockerMembers").
                                              a("lockerId=?", new String[] { uri.getPathSegments().get(1) }).
                                              a("memberId=?", new String[] { uri.getLastPathSegment() }).
                                              a(selection, selectionArgs).
                                              a(writeDatabase()), uri);

            case LOCKER_VIDEOS_DELETE:
                // Only the caller's selection narrows lockerVideos. This is the URI for removing
                // links across all lockers.
                return notifyAndReturn(com.getbase.android.db.fluentsqlite.a_2.a().a("lockerVideos").a(selection, selectionArgs).a(writeDatabase()), uri);

            case LOCKER_VIDEO:
            {
                // The recording ID is bound as the text of the last segment, while update binds it
                // as a Long from parseId.
                return notifyAndReturn(com.getbase.android.db.fluentsqlite.a_2.a()
                                                            .a("lockerVideos")
                                                            .a("lockerId=?",
                                                               new String[] { uri.getPathSegments().get(1) })
                                                            .a("recordingId=?",
                                                               new String[] { uri.getLastPathSegment() })
                                                            .a(selection, selectionArgs)
                                                            .a(writeDatabase()), uri);
            }

            default:
                throw new IllegalArgumentException("Unexpected delete uri:" + uri);
        }

        // Only the tag and meta cases reach here, through break. Every other case returns directly
        // or throws.
        return count;
    }

    /**
     * Updates database rows.
     *
     * @param uri           one of:
     *                      <pre>
     *                      "recordings"
     *                      "recordings/#"               the row with ID #
     *                      "recordings/#/meta/KEY"      the meta row with KEY for recording with ID #
     *                      "remote"
     *                      "lockers/*"
     *                      "lockers/*\/members/*"
     *                      "lockers/*\/recordings"
     *                      "lockers/*\/recordings/#"
     *                      </pre>
     * @param values        column values to set
     * @param selection
     * @param selectionArgs
     * @return the number of rows updated.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        log(10, "update: %s [%s]", uri, values);
        int count = 0;

        switch(uriMatcher.match(uri))
        {
            case RECORDINGS:
                // Notifies the collection URI itself, not a recordings/ID/update URI.
                return notifyAndReturn(com.getbase.android.db.fluentsqlite.j.a().a("Recordings").a(values).a(selection, selectionArgs).a(writeDatabase()), uri);

            case RECORDINGS_ID:
            {
                long recordingId = ContentUris.parseId(uri);
                // The notification is sent even when no row was updated.
                count = SQL.update(writeDatabase(), "Recordings", values, DatabaseUtils.concatenateWhere("Id=" + recordingId, selection), selectionArgs);
                notifyRecordingChange(uri, recordingId, "update");
            }
            break;

            case RECORDING_SINGLE_META:
            {
                // Throws IllegalStateException when Value is missing.
                Preconditions.checkState(values.containsKey("Value"));
                final long recordingId = recordingIdFromUri(uri);
                // The key from the path is written into values, replacing any Key the caller
                // supplied.
                values.put("Key", uri.getLastPathSegment());
                count = com.getbase.android.db.fluentsqlite.j.a().
                                                    a("Meta").
                                                    a(selection, selectionArgs).
                                                    a("SourceId=?", new Long[] { recordingId }).
                                                    a(values).
                                                    a(writeDatabase());
                if (count > 0)
                {
                    notifyRecordingChange(uri, recordingId, "update");
                }
            }
            break;

            case REMOTE:
            {
                count = updateRemoteRecordings(values, selection, selectionArgs);
                if (count > 0 && values.containsKey("_id"))
                {
                    // The change is reported against the recording whose ID is in values under
                    // _id. Values without _id produce no notification.
                    notifyRecordingChange(uri, values.getAsLong("_id"), "update");
                }
                break;
            }

            case SINGLE_LOCKER_MEMBER:
            {
                final String lockerId = uri.getPathSegments().get(1);
                final String memberId = uri.getLastPathSegment();
                // joinDate and memberStatus feed the lockerMembers row for this locker and member
                // pair.
                final ContentValues membersFilteredValues = ContentValuesUtils.extract(values, "joinDate", "memberStatus");

                int lockerMembersAffected = com.getbase.android.db.fluentsqlite.j.a().
                                             a("lockerMembers").
                                             a("lockerId=?", new String[] { lockerId }).
                                             a("memberId=?", new String[] { memberId }).
                                             a(membersFilteredValues).
                                             a(writeDatabase());

                // values is applied to the members row keyed only by memberId. Member fields are
                // therefore shared by every locker the member belongs to.
                int membersAffected = com.getbase.android.db.fluentsqlite.j.a().
                                             a("members").
                                             a("memberId=?", new String[] { memberId }).
                                             a(values).
                                             a(writeDatabase());

                // Returns the sum of both tables. For example, one link row and one member row
                // give 2.
                return notifyAndReturn(membersAffected + lockerMembersAffected, uri);
            }

            case LOCKER:
            {
                // When values renames the locker, observers of the new ID are told. For example,
                // updating lockers/A with lockerId B notifies lockers/B; otherwise lockers/A is
                // notified.
                return notifyAndReturn(com.getbase.android.db.fluentsqlite.j.a().
                        a("lockers").
                        a(selection, selectionArgs).
                        a("lockerId=?", new String[] { uri.getLastPathSegment() }).
                        a(values).
                        a(writeDatabase()), LockerUris.lockerUri(Optional.fromNullable(values.getAsString("lockerId")).or(uri.getLastPathSegment())));
            }

            case LOCKER_VIDEO:
            {
                // The recording ID is bound as a Long parsed from the last segment. The locker ID
                // comes from segment 1.
                return notifyAndReturn(com.getbase.android.db.fluentsqlite.j.a().
                                               a("lockerVideos").
                                               a("lockerId=?",
                                                 new String[] { uri.getPathSegments().get(1) }).
                                               a("recordingId=?",
                                                 new Long[] { ContentUris.parseId(uri) }).
                                               a(selection, selectionArgs).
                                               a(values).
                                               a(writeDatabase()), uri);
            }

            case LOCKER_VIDEOS:
            {
                // Only the caller's selection limits the rows. The locker ID in values, or else
                // the one from the path, only chooses which lockers/ID/recordings URI is notified.
                return notifyAndReturn(com.getbase.android.db.fluentsqlite.j.a()
                                                 .a("lockerVideos")
                                                 .a(values)
                                                 .a(selection, selectionArgs)
                                                 .a(writeDatabase()), LockerUris.lockerRecordingsUri(Optional.fromNullable(values.getAsString("lockerId"))
                                                                                                                     .or(uri.getPathSegments().get(1))));
            }

            default:
                throw new IllegalArgumentException("Unexpected update uri: " + uri);
        }

        return count;
    }

    private boolean shouldNotify(Uri uri)
    {
        // Defaults to true. notify=false or notify=0, in any case, turns notifications off,
        // because getBooleanQueryParameter treats those values as false.
        return uri.getBooleanQueryParameter("notify", true);
    }

    private <T> T notifyAndReturn(T result, Uri uri)
    {
        // Passes the result through unchanged, whatever its type, so callers can wrap a count or a
        // URI in one expression.
        if (shouldNotify(uri))
        {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

    private int updateRemoteRecordings(ContentValues values, String selection, String[] selectionArgs)
    {
        // With no selection, values are written with CONFLICT_REPLACE, so a row hitting a
        // uniqueness conflict is replaced. 1 is reported without reading the insert's result. With
        // a selection, this is an ordinary update.
        if (selection == null)
        {
            writeDatabase().insertWithOnConflict("RemoteRecordings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            return 1;
        }
        else
        {
            return writeDatabase().update("RemoteRecordings", values, selection, selectionArgs);
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        // Serves files only when the preference is on and the URI is recordings/#. Every other
        // case falls through to the default handling.
        if (PreferenceKeys.CritiqueKeys.USE_EXTERNAL_CONTENT_URIS.loadValue() && uriMatcher.match(uri)
                                                                          == RECORDINGS_ID)
        {
            // Try to get data from database.
            Cursor c =
            queryRecordings(uri, "Recordings", new String[] { "Type", "Path" },
                            DatabaseUtils.concatenateWhere("Id=" +
                                                           ContentUris.parseId(uri), null), null, null);
            String videoPath = null;
            int type = 0;
            boolean found = false;

            // Below KitKat the cursor is never read, so found stays false and
            // FileNotFoundException follows.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && c != null)
            {
                try
                {
                    if (c.moveToFirst())
                    {
                        found = true;
                        type = c.getInt(0);
                        videoPath = c.getString(1);
                    }
                }
                finally
                {
                    c.close();
                }
            }

            if (!found)
            {
                throw new FileNotFoundException("No entry for " + uri);
            }

            // The mode string, such as r or rw, becomes ParcelFileDescriptor flags.
            int whichMode = ParcelFileDescriptor.parseMode(mode);
            // For Type 2 rows the stored path is passed through Critique.compositePathFor; other types
            // open the stored path directly. parseMode throws IllegalArgumentException for an
            // unknown mode string.
            return
                ParcelFileDescriptor.open(new File(type == 2 ? Critique.compositePathFor(videoPath)
                                                             : videoPath),
                                          whichMode);
        }
        // ContentProvider's default openFile throws FileNotFoundException, so other URIs cannot be
        // opened here.
        return super.openFile(uri, mode);
    }

    /**
     * Not implemented; always returns null.
     */
    @Override
    public String getType(Uri uri)
    {
        return null;
    }
}
