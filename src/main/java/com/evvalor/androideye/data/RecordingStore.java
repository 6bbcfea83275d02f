/*
 * Static helpers that keep the app's local video records in step with its content provider and
 * with files on storage. They cover recordings, their key/value metadata, cloud (remote) state,
 * lockers and their members, locker-recording links and a queue of post-upload jobs. Cursor rows
 * become Recording subclasses through recordingFromCursor, which many lookups share, and writes go
 * back as ContentValues, often with a notify query flag added by withNotify. Critiques name the
 * footage they came from through repeated "source_footage" metadata values. That link drives the
 * recursive critique walk used when files are moved to another storage folder and when locker rows
 * are deleted. Every resolver call goes through the application instance, and the only state held
 * here is one static selection string.
 */
package com.evvalor.androideye.data;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.primitives.Longs;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.FileUtilities;
import com.evvalor.androideye.OptionalChain;
import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.cloud.presentation.VideoItem;
import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.androideye.cloud.team.Member;
import com.evvalor.androideye.cloud.team.TeamVideoItem;
import com.evvalor.androideye.content.LocalVideosDatabaseHelper;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.androideye.content.RemoteRecordingsTable;
import com.evvalor.androideye.preferences2.PreferenceKeys;
import com.evvalor.cloudsdk.CloudDates;
import com.evvalor.cloudsdk.storage.upload.UploadItem;
import com.evvalor.utilities.Checks;
import com.evvalor.utilities.CastUtils;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.StringUtils;
import com.evvalor.utilities.analytics.Analytics;
import com.evvalor.utilities.sql.SQL;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import rx.Subscriber;

public class RecordingStore {
  /**
   * Used as a FilenameFilter, so dir is part of the filter signature and is ignored. Any ".eye"
   * name that contains "temp_import" is left out of a directory scan.
   */
  public static boolean isImportableEye(File dir, String name) {
    return name.endsWith(".eye") && !name.contains("temp_import");
  }

  public static boolean isMp4File(File dir, String name) {
    return name.endsWith(".mp4");
  }

  // Oldest first; files modified at the same time are ordered by name
  public static int compareByModified(File first, File second) {
    long firstModified = first.lastModified();
    long secondModified = second.lastModified();
    if (firstModified < secondModified) {
      return -1;
    }
    if (firstModified > secondModified) {
      return 1;
    }
    return first.getName().compareToIgnoreCase(second.getName());
  }

  /**
   * Retrieve a {@code Recording} object from the specified external database cursor.
   *
   * @param c
   *          the {@code Cursor} to retrieve the object from
   * @return a {@code Recording} defined by the data in the specified cursor
   */
  public static Recording recordingFromCursor(Cursor c) {
    // A Path beginning with "http" makes a CloudRecording whatever the Type column holds. Only
    // local rows reach the Type switch, where any value other than 1 (footage) or 2 (critique)
    // throws.
    if (StringUtils.startsWith(SQL.getString(c, "Path"), "http")) {
      return new CloudRecording(c);
    }
    int type = c.getInt(c.getColumnIndex("Type"));
    switch (type) {
    case 1:
      return new Footage(c);
    case 2:
      return new Critique(c);
    default:
      throw new IllegalStateException("Unexpected recording type!");
    }
  }

  public static RemoteRecording remoteRecordingFromCursor(Cursor cursor) {
    // A row counts as having remote state when CloudId or IsBackup is set. When both are SQL NULL
    // the caller gets null instead of an empty RemoteRecording.
    if (SQL.isNull(cursor, "CloudId")
        && SQL.isNull(cursor, "IsBackup")) {
      return null;
    }
    return new RemoteRecording(cursor);
  }

  private static Recording findRecording(String where, String... whereArgs) {
    return (Recording) com.getbase.android.db.d.f.a(LocalVideosProvider.RecordingUris.recordingsUri)
        .a(where, whereArgs)
        .a(getResolver()).a(RecordingStore::recordingFromCursor, (Object) null);
  }

  public static boolean hasRecordingAtPath(String absolutePath) {
    return getRecordingByPath(absolutePath) != null;
  }

  public static Recording getRecordingByPath(String absolutePath) {
    // The second lookup runs only after the exact path finds nothing, and only for paths
    // not ending in ".crt". It retries with the extension swapped for ".crt".
    Recording recording = findRecording("Path=?", absolutePath);
    if (recording == null && !absolutePath.endsWith(".crt")) {
      String crtPath = FileUtilities.removeExtension(absolutePath) + ".crt";
      DebugLogger.logDebug(
          LocalVideosDatabaseHelper.class, "getRecording( %s ) failed, trying %s", absolutePath, crtPath);
      recording = findRecording("Path=?", crtPath);
    }
    return recording;
  }

  public static Locker getLocker(String lockerId) {
    // Strings.nullToEmpty turns a null id into an empty selection argument, so a null lockerId is
    // matched against an empty lockerId value.
    return com.getbase.android.db.d.f.a(getCurrentUserLockerUri())
        .a("lockerId=?", new String[]{ Strings.nullToEmpty(lockerId) })
        .a(getResolver())
        .a(c -> parseLocker(c))
        .first()
        .orNull();
  }

  private static Locker parseLocker(Cursor c) {
    return new Locker(c, getLockerQuery(getResolver(), c));
  }

  public static List<Locker> getAllLockers() {
    return com.getbase.android.db.d.f.a(getCurrentUserLockerUri())
        .a(getResolver()).a(c -> parseLockerRow(c)).toList();
  }

  private static Locker parseLockerRow(Cursor c) {
    return new Locker(c, getLockerQuery(getResolver(), c));
  }

  public static com.getbase.android.db.b.c getLockerQuery(final ContentResolver r, Cursor c) {
    // A row with no lockerId gives a null members query instead of a query built for a null id.
    // Locker then receives that null.
    final String id = SQL.getString(c, "lockerId");
    return Optional.fromNullable(id).transform(s -> lockerQueryById(r, s)).orNull();
  }

  private static com.getbase.android.db.b.c lockerQueryById(final ContentResolver r, final String id) {
    return com.getbase.android.db.d.f.a(LocalVideosProvider.LockerUris.lockerMembersUri(id))
        .a(r);
  }

  public static LockerRecording getLockerRecording(String lockerId, long recordingId) {
    return (LockerRecording) com.getbase.android.db.d.f.a(
        LocalVideosProvider.LockerUris.lockerRecordingUri(lockerId, recordingId))
        .a(getResolver()).a(LockerRecording::new, (Object) null);
  }

  public static RecordingContainer getContainer(long recordingId) {
    return (RecordingContainer) com.getbase.android.db.d.f.a(
        LocalVideosProvider.RecordingUris.recordingUri(recordingId))
        .a("TimeStamp DESC")
        .a(getResolver()).a(RecordingContainer::new, (Object) null);
  }

  public static void saveLocker(Locker locker) {
    // The locker row is written before its members, and each member is written through a URI that
    // carries the locker's id.
    com.getbase.android.db.d.f.b(LocalVideosProvider.LockerUris.lockersUri).a(locker.getContentValues()).a(getResolver());
    for (Member member : locker.getMembers()) {
      com.getbase.android.db.d.f.b(LocalVideosProvider.LockerUris.lockerMembersUri(locker.lockerId))
          .a(member.getContentValues()).a(getResolver());
    }
  }

  public static <T extends Recording> T getRecordingById(Long id) {
    // A null id returns null without touching the resolver. The generic return type is cast
    // unchecked, so a caller that asks for the wrong subclass only fails where the result is used.
    if (id == null) return null;

    return (T) com.getbase.android.db.d.f.a(
        LocalVideosProvider.RecordingUris.recordingUri(id.longValue()))
        .a(getResolver()).a(RecordingStore::recordingFromCursor, (Object) null);
  }

  /**
   * Returns the number of imports that have completed for the given team id.
   *
   * <p>Note: An uploaded file will not be marked as complete, instead it has a cloud id assigned
   * and we consider it meaningful.</p>
   */
  public static int countCompletedImports(String lockerId) {
    return com.getbase.android.db.d.f.a(
        LocalVideosProvider.LockerUris.lockerRecordingsUri(lockerId))
        .a(completedImportSelection, new Object[0])
        .a(getResolver()).a();
  }

  /**
   * A row counts as completed when ImportStatus holds the COMPLETE constant's string form, or when
   * it already has a CloudId, because uploads never move to COMPLETE.
   */
  private static String completedImportSelection = SQL.or(
      "ImportStatus=\"" + LocalVideosDatabaseHelper.ConvertStatus.COMPLETE + "\"",
      "CloudId IS NOT NULL"
  );

  public static com.getbase.android.db.b.c getLockerRecordingsQuery(long id) {
    return com.getbase.android.db.d.f.a(LocalVideosProvider.LockerUris.allRecordingsUri())
        .a("recordingId=?", new Long[]{ Long.valueOf(id) })
        .a(getResolver());
  }

  public static FluentIterable<LockerRecording> getLockerRecordings(long recordingId) {
    return getLockerRecordingsQuery(recordingId).a(LockerRecording::new);
  }

  public static int countLockerRecordings(Recording recording) {
    return getLockerRecordingsQuery(recording.getId()).a();
  }

  public static List<LockerRecording> getLockerRecordingsWhere(String lockerId, String selection, String[] args) {
    // The caller's selection is supplied after a fixed filter, so only rows whose ImportStatus is
    // COMPLETE's name can come back.
    return com.getbase.android.db.d.f.a(
        LocalVideosProvider.LockerUris.lockerRecordingsUri(lockerId))
        .a("ImportStatus=?", new String[]{ LocalVideosDatabaseHelper.ConvertStatus.COMPLETE.name() })
        .a(selection, args)
        .a(getResolver()).a(LockerRecording::new).toList();
  }

  public static FluentIterable<RecordingContainer> getAllContainers() {
    // A null locker id together with includeOffline=true is what this method passes to reach every
    // locker recording, not just one locker's.
    return com.getbase.android.db.d.f.a(
        LocalVideosProvider.LockerUris.lockerRecordingsUri(null).buildUpon()
                                      .appendQueryParameter("includeOffline", Boolean.toString(true))
                                      .build()).a(getResolver()).a(RecordingContainer::new);
  }

  public static List<Recording> getExportedRecordings() {
    return com.getbase.android.db.d.f.a(LocalVideosProvider.RecordingUris.recordingsUri)
        .a("ExportStatus=?", new String[]{ LocalVideosDatabaseHelper.ConvertStatus.COMPLETE.name() })
        .a("TimeStamp DESC")
        .a(getResolver()).a(RecordingStore::recordingFromCursor).toList();
  }

  /**
   * Name is set only when the file exists and its base name does not start with a digit. TimeStamp
   * falls back to the current time when the file is missing.
   */
  public static ContentValues buildFootageValues(String path) {
    String audioPath = FileUtilities.getAudioPath(path);
    String thumbPath = thumbnailPathFor(path);
    ContentValues values = new ContentValues();

    values.put("Path", path);
    values.put("Audio", audioPath);
    values.put("Thumbnail", thumbPath);
    values.put("ThumbnailOffset", 0);
    values.put("Type", 1);
    // The file check decides both the Name and the TimeStamp. Its lastModified value keeps
    // imported clips in recorded order rather than insert order.
    File file = new File(path);
    if (file.exists()) {
      final String name = FileUtilities.getBaseName(file);
      if (!Character.isDigit(name.charAt(0))) {
        values.put("Name", name);
      }
      values.put("TimeStamp", file.lastModified());
    }
    else values.put("TimeStamp", System.currentTimeMillis());
    return values;
  }

  /**
   * ThumbnailOffset keeps the caller's offset, while footage always starts at 0. Type 2 is the
   * value recordingFromCursor maps to Critique.
   */
  private static ContentValues buildCritiqueValues(String path, long offset) {
    ContentValues values = new ContentValues();
    values.put("Audio", path != null ? FileUtilities.getAudioPath(path) : "");
    values.put("Path", path);
    values.put("Thumbnail", thumbnailPathFor(path));
    values.put("ThumbnailOffset", offset);
    values.put("Type", 2);
    File file = new File(path);
    if (file.exists()) values.put("TimeStamp", file.lastModified());
    else values.put("TimeStamp", System.currentTimeMillis());
    return values;
  }

  public static int addFootageFromDirectory(File dir, Subscriber<? super Float> emitter, float currentProgress, float totalProgress) {
    DebugLogger.logDebug(RecordingStore.class, "addFootageFromDirectory: %.2f -> %.2f", currentProgress, totalProgress);

    // A directory that is missing or unreadable still emits totalProgress, so a caller summing
    // several directories sees this slice finish.
    if (!dir.exists() || !dir.isDirectory() || !dir.canRead()) {
      DebugLogger.logDebug(RecordingStore.class, "%s is missing or inaccessible", dir);
      emitter.onNext(totalProgress);
      return 0;
    }

    // The TreeSet orders .eye and .mp4 files together, oldest first, so first() below is the
    // oldest file of the directory.
    TreeSet<File> files = new TreeSet<>(RecordingStore::compareByModified);

    Collections.addAll(files, dir.listFiles(RecordingStore::isImportableEye));
    Collections.addAll(files, dir.listFiles(RecordingStore::isMp4File));

    if (files.size() > 0) {
      int counter = 0;
      // Progress is split evenly across the files. For example, going from 0.2 to 0.6 over 4 files
      // gives a step of 0.1 and emits 0.3, 0.4, 0.5, 0.6.
      float step = (totalProgress - currentProgress) / files.size();
      long oldest = files.first().lastModified();
      // The stored oldest-file time only ever moves earlier; a newer directory never overwrites
      // it.
      if (oldest < PreferenceKeys.AppKeys.OLDEST_FILE.getLong()) {
        PreferenceKeys.AppKeys.OLDEST_FILE.set(oldest);
      }
      for (File f : files) {
        RecordingContainer rc = addFootage(f.getPath(), null);
        DebugLogger.logDebug(LocalVideosDatabaseHelper.class, "Added %s [%d]", f.getName(), rc.getRecordingId());
        currentProgress += step;
        emitter.onNext(currentProgress);
        counter++;
      }
      // Emitting totalProgress again at the end makes sure the last value is exact, even when
      // adding the float steps falls a little short.
      emitter.onNext(totalProgress);
      return counter;
    }

    emitter.onNext(totalProgress);
    return 0;
  }

  public static RecordingContainer addFootageWithTeam(String filePath, String lockerId, Integer offset) {
    ContentValues values = buildFootageValues(filePath);
    values.put("TeamId", lockerId);
    // The new row's id is parsed from the URI that insert returns. The row is then read back so
    // the thumbnail is made from the stored path and offset (0 for footage).
    Footage footage = getRecordingById(ContentUris.parseId(getResolver().insert(LocalVideosProvider.RecordingUris.recordingsUri, values)));
    footage.createThumbnail(AndroidEyeApplication.getInstance(), footage.getThumbnailOffset());
    // With a locker id, the result is a LockerRecording built in memory and not read back. The
    // offset argument, when given, is passed to setStatus. Without a locker id, the stored
    // container is looked up.
    if (!Strings.isNullOrEmpty(lockerId)) {
      LockerRecording newbie = new LockerRecording(lockerId, footage, null);
      if (offset != null) {
        newbie.setStatus(offset);
      }
      return newbie;
    }
    return getContainer(footage.getId());
  }

  public static RecordingContainer addFootage(String filePath, String lockerId) {
    return addFootageWithTeam(filePath, lockerId, null);
  }

  public static RecordingContainer addLocalFootage(String filePath) {
    return addFootageWithTeam(filePath, null, null);
  }

  public static Recording findOrCreateByPremiumId(String filePath, String premiumId) {
    // The row is read again after the insert so that the returned object reflects the stored row.
    // A missing PremiumId gets exactly one insert per call.
    Recording result = findRecording("PremiumId=?", premiumId);
    if (result == null) {
      ContentValues values = buildFootageValues(filePath);
      values.put("PremiumId", premiumId);
      getResolver().insert(LocalVideosProvider.RecordingUris.recordingsUri, values);
      result = findRecording("PremiumId=?", premiumId);
    }
    return result;
  }

  public static boolean containsAllPremiumIds(Collection<String> hashes) {
    Set<String> foundHashes =
        com.getbase.android.db.d.f.a(LocalVideosProvider.RecordingUris.recordingsUri)
            .a(new String[]{ "PremiumId" })
            .a("PremiumId IS NOT NULL", new Object[0])
            .a(getResolver()).a(c -> premiumIdFromCursor(c))
            .toSet();
    // Every non-null PremiumId is loaded into a set before the check. An empty hashes collection
    // always gives true.
    return foundHashes.containsAll(hashes);
  }

  private static String premiumIdFromCursor(Cursor c) {
    return c.getString(0);
  }

  public static Recording getRecordingByCloudId(String id) {
    return com.getbase.android.db.d.f.a(
        LocalVideosProvider.LockerUris.lockerRecordingsUri(id))
        .a(getResolver()).a(RecordingStore::recordingFromCursor).first().orNull();
  }

  public static String getAudioPath(long id) {
    // The id is a long, so building the selection by concatenation yields only digits. A missing
    // row or null column ends as null, and a found value is passed through
    // FileUtilities.resolvePath.
    String whereClause = "Id=" + id;
    return com.getbase.android.db.d.f.a(LocalVideosProvider.RecordingUris.recordingsUri)
        .a(whereClause, new Object[0])
        .a(new String[]{ "Audio" })
        .a(getResolver())
        .a(c -> audioFromCursor(c))
        .first()
        .transform(FileUtilities::resolvePath)
        .orNull();
  }

  private static String audioFromCursor(Cursor c) {
    return c.getString(0);
  }

  public static void setAudioPath(long id, String audioPath) {
    setValue(id, "Audio", audioPath);
  }

  public static <T extends Recording> T queryInsertRecording(int type, String path, String lockerId) {
    ContentValues values = new ContentValues();
    values.put("Type", type);
    values.put("TimeStamp", System.currentTimeMillis());
    values.put("Path", path);
    values.put("Audio", FileUtilities.getAudioPath(path));
    values.put("Thumbnail", thumbnailPathFor(path));
    values.put("ThumbnailOffset", 0);
    // Inserted rows start as IN_PROGRESS and are tagged IMPORTED. A missing lockerId only logs a
    // warning; the row is still inserted, without a TeamId.
    values.put("ImportStatus", LocalVideosDatabaseHelper.ConvertStatus.IN_PROGRESS.name());
    if (lockerId != null) {
      values.put("TeamId", lockerId);
    }
    else {
      DebugLogger.logWarning(RecordingStore.class, "Importing Recording without a LockerId");
    }

    long id = ContentUris.parseId(getResolver().insert(LocalVideosProvider.RecordingUris.recordingsUri, values));
    Recording.addTag(AndroidEyeApplication.getInstance(), id, Tags.IMPORTED);
    // For critiques (type 2) the "cyclopsComposite" metadata is overwritten, so the key holds
    // exactly one value. The change notifies observers.
    if (type == 2) {
      setMetaValue(id, "cyclopsComposite", Critique.compositePathFor(path), true, true);
    }
    return getRecordingById(id);
  }

  public static void setTimeStamp(Recording recording, long timestamp) {
    ContentValues values = new ContentValues();
    values.put("TimeStamp", timestamp);
    updateRecording(recording.getId(), values);
  }

  public static ContentValues buildCloudValues(VideoItem item) {
    ContentValues values = new ContentValues();
    // IsReview picks Critique (2) over Footage (1). ThumbnailOffset -1 and NOT_STARTED set cloud
    // rows apart from local footage, which starts at 0.
    values.put("Type", item.IsReview ? 2 : 1);
    values.put("Path", item.ContentUrl);
    values.put("TimeStamp", getVideoTimestamp(item));
    values.put("Thumbnail", item.getPersistableImageUrl());
    values.put("ThumbnailOffset", -1);
    values.put("ImportStatus", LocalVideosDatabaseHelper.ConvertStatus.NOT_STARTED.name());
    values.put("Name", item.Title);
    return values;
  }

  private static long getVideoTimestamp(VideoItem item) {
    // -1 is the "could not parse" result. The strict parse of the upload time is tried first, then
    // the strict parse of the recorded date, then a lenient parse of the recorded date. The last
    // result is returned even when it is still -1.
    long date = CloudDates.parseTimestamp(item.UploadDateTime);
    if (date == -1) date = CloudDates.parseTimestamp(item.RecordedDate);
    if (date == -1) date = CloudDates.parseLenient(item.RecordedDate);
    return date;
  }

  private static ArrayList<Recording> queryRecent(int newly) {
    ArrayList<Recording> inserted = new ArrayList<>();
    // The LIMIT is appended to the sort order, so this returns the newest rows by Id, highest
    // first. For example, newly = 3 after ids 10, 11 and 12 were inserted gives [12, 11, 10].
    Cursor recents = getResolver().query(LocalVideosProvider.RecordingUris.recordingsUri, null, null, null,
                                         "Id DESC LIMIT " + newly, null);
    try {
      while (recents != null && recents.moveToNext()) {
        inserted.add(RecordingStore.recordingFromCursor(recents));
      }
    }
    finally {
      Checks.closeQuietly(recents);
    }
    return inserted;
  }

  public static void updateLockerRecording(VideoItem item, LockerRecording recording, boolean batch) {
    applyTags(recording.getRecording(), item, batch);
    CloudRecording.updateFromVideoItem(item, recording.getRecording());

    // Only team items carry the extra locker fields that recording.update copies. Plain items
    // update just the tags and the cloud recording.
    if (item instanceof TeamVideoItem) {
      recording.update((TeamVideoItem) item);
    }
  }

  public static void applyTags(Recording recording, VideoItem item, boolean batch) {
    recording.setTags(AndroidEyeApplication.getInstance(), item.getTags(), false);
  }

  public static Uri withNotify(Uri uri, Boolean notify) {
    // The flag becomes a "notify" query parameter holding "true" or "false". A null Boolean throws
    // here on toString.
    return uri.buildUpon().appendQueryParameter("notify", notify.toString()).build();
  }

  public static void addCloudRecording(VideoItem item, String lockerId, boolean batch) {
    ContentValues values = buildCloudValues(item);
    // The order matters: the recording row must exist before the remote row and the locker link
    // can use its id. Tags and cloud fields are applied last, onto the stored recording.
    CloudRecording cloudRecording =
        getRecordingById(ContentUris.parseId(getResolver().insert(withNotify(LocalVideosProvider.RecordingUris.recordingsUri, batch), values)));
    int backupStatus = getBackupStatus(item);
    String shareUrl = item.Url;

    createRemoteRecording(cloudRecording.getId(), item, batch);
    com.getbase.android.db.d.f.b(withNotify(LocalVideosProvider.LockerUris.lockerRecordingsUri(lockerId), batch))
        .a("recordingId", Long.valueOf(cloudRecording.getId()))
        .a("backupStatus", Integer.valueOf(backupStatus))
        .a("shareUrl", shareUrl)
        .a("privacy", getPrivacy(item))
        .a(getResolver());
    applyTags(cloudRecording, item, batch);
    CloudRecording.updateFromVideoItem(item, cloudRecording);
  }

  public static String getLockerName(long id) {
    // The chain follows the first locker row for the recording to its locker id, then the locker,
    // and returns that locker's organizationId, not its display name.
    return OptionalChain.of(com.getbase.android.db.d.f.a(
        LocalVideosProvider.LockerUris.allRecordingsUri())
        .a("recordingId=" + id, new Object[0])
        .a(getResolver())
        .a(LockerRecording::new)
        .first())
        .map(LockerRecording::getLockerId)
        .map(RecordingStore::getLocker)
        .map(locker -> organizationIdOf(locker))
        .getValue();
  }

  private static String organizationIdOf(Locker locker) {
    return locker.organizationId;
  }

  public static ArrayList<Recording> addCloudRecordings(ArrayList<VideoItem> items, String lockerId) {
    ContentValues[] values = FluentIterable.from(items)
                                           .transform(RecordingStore::buildCloudValues)
                                           .toArray(ContentValues.class);

    // bulkInsert writes the rows in list order, so the last item gets the highest Id. queryRecent
    // then reads back exactly rowsInserted rows, newest first.
    int rowsInserted = getResolver().bulkInsert(LocalVideosProvider.RecordingUris.recordingsUri, values);
    ArrayList<Recording> inserted = queryRecent(rowsInserted);

    // The index mapping below relies on one inserted row for each item. A short insert stops here
    // instead of pairing rows with the wrong items.
    Preconditions.checkState(items.size() == inserted.size(), "Inserted fewer videos than were provided");
    for (int i = 0; i < items.size(); ++i) {
      Recording recording = inserted.get(i);
      // inserted is ordered newest first, so the pairing is reversed. With 3 items, i = 0 is the
      // row inserted last and pairs with items[2].
      VideoItem videoItem = items.get(items.size() - 1 - i); // inverted!
      createRemoteRecording(recording.getId(), videoItem, false);
      int backupStatus = getBackupStatus(videoItem);
      com.getbase.android.db.d.f.b(LocalVideosProvider.LockerUris.lockerRecordingsUri(lockerId))
          .a("recordingId", Long.valueOf(recording.getId()))
          .a("backupStatus", Integer.valueOf(backupStatus))
          .a("shareUrl", videoItem.Url)
          .a("privacy", getPrivacy(videoItem))
          .a(getResolver());
      applyTags(recording, videoItem, true);
      CloudRecording.updateFromVideoItem(videoItem, recording);
    }

    return inserted;
  }

  private static int getBackupStatus(VideoItem data) {
    // Locker and team videos get backupStatus 1; all others get 0.
    return (data.IsLockerVideo || data.isTeamVideo())
           ? 1
           : 0;
  }

  private static String getPrivacy(VideoItem data) {
    // Only team items have a privacy value; other items store null.
    return data instanceof TeamVideoItem
           ? ((TeamVideoItem) data).Privacy
           : null;
  }

  public static Recording copyRecording(Recording recording) {
    // Only the listed columns are copied, so fields such as PremiumId, ImportStatus, TeamId and
    // ExportStatus start empty on the copy. Type is worked out again from the category string.
    ContentValues values = new ContentValues();
    values.put("TimeStamp", recording.getTimeStamp());
    values.put("Path", recording.getPath());
    values.put("Thumbnail", recording.getThumbnail());
    values.put("ThumbnailOffset", recording.getThumbnailOffset());
    values.put("Audio", recording.getAudioPath());
    values.put("Name", recording.getName());
    values.put("Type", TextUtils.equals(recording.getCategory(), "Critique") ? 2 : 1);
    Uri uri = getResolver().insert(LocalVideosProvider.RecordingUris.recordingsUri, values);
    Recording duplicate = getRecordingById(ContentUris.parseId(uri));

    // Tags and metadata are copied after the insert because both are keyed by the new row's id.
    Recording.addTags(AndroidEyeApplication.getInstance(), duplicate.getId(), recording.getTags(), false);
    copyMetaEntries(recording.getId(), duplicate.getId());
    return duplicate;
  }

  private static void copyMetaEntries(long sourceId, long destId) {
    Cursor metas = getResolver().query(LocalVideosProvider.RecordingUris.metaUri, new String[] { "Key", "Value" },
                                       "SourceId=" + sourceId, null, null);
    if (metas != null) {
      while (metas.moveToNext()) {
        // Values are added without overwrite, so a key that holds several values, such as
        // "source_footage", keeps all of them on the copy.
        setMetaValue(destId, metas.getString(0), metas.getString(1), false, false);
      }
      metas.close();
    }
  }

  public static RecordingContainer addCritique(String path, long offset, RecordingContainer... sources) {
    return addCritiqueForTeam(path, offset, null, sources);
  }


  public static RecordingContainer addCritiqueForTeam(String path,
                                            long offset,
                                            String lockerId,
                                            RecordingContainer... sources) {
    ContentValues values = buildCritiqueValues(path, offset);
    // The first LockerRecording among the sources that has a non-null locker id wins over the
    // lockerId argument, which is used only when no source supplies one.
    lockerId = OptionalChain.of(FluentIterable.from(sources)
            .filter(LockerRecording.class)
            .transform(LockerRecording::getLockerId)
            .firstMatch(Predicates.notNull()))
            .orValue(lockerId);
    if (!Strings.isNullOrEmpty(lockerId)) {
      values.put("TeamId", lockerId);
    }

    Uri uri = getResolver().insert(LocalVideosProvider.RecordingUris.recordingsUri, values);
    Critique critique = getRecordingById(ContentUris.parseId(uri));

    // Each source adds one more "source_footage" value (no overwrite) and passes on its
    // inheritable tags. That metadata is what collectCritiques and getSourceContainers later
    // search by.
    for (RecordingContainer container : sources) {
      setMetaValue(critique.getId(), "source_footage", Long.toString(container.getRecordingId()), false, false);
      Recording.addTags(AndroidEyeApplication.getInstance(), critique.getId(), container.getRecording().getInheritableTags(), false);
    }

    // Two or more sources mark the critique MULTI_SOURCE.
    if (sources.length > 1) {
      Recording.addTag(AndroidEyeApplication.getInstance(), ContentUris.parseId(uri), Tags.MULTI_SOURCE);
    }

    if (!Strings.isNullOrEmpty(lockerId)) {
      return new LockerRecording(lockerId, critique, null);
    } else {
      return getContainer(critique.getId());
    }
  }

  public static String getMetaValue(long id, String key) {
    // The key is used as the projection of the recording's own row, so it reads the column named
    // key, not a metadata entry. metaValueFromCursor turns SQL NULL into null.
    return com.getbase.android.db.d.f.a(
        ContentUris.withAppendedId(LocalVideosProvider.RecordingUris.recordingsUri, id))
        .a(new String[]{ key })
        .a(getResolver())
        .c(c -> metaValueFromCursor(c));
  }

  /**
   * Every metadata key of the recording with its first value, in the order they were stored.
   */
  public static java.util.Map<String, String> getMetadata(long id) {
    java.util.Map<String, String> metadata = new java.util.LinkedHashMap<>();
    Cursor c = getResolver().query(LocalVideosProvider.RecordingUris.metaUri, new String[]{ "Key", "Value" },
                                   "SourceId=?", new String[]{ Long.toString(id) }, "rowid");
    if (c != null) {
      try {
        while (c.moveToNext()) {
          if (!metadata.containsKey(c.getString(0))) {
            metadata.put(c.getString(0), c.getString(1));
          }
        }
      } finally {
        c.close();
      }
    }
    return metadata;
  }

  private static String metaValueFromCursor(Cursor c) {
    return c.isNull(0) ? null : c.getString(0);
  }

  private static Uri metaUri(long id, String key) {
    // Builds recordings/<id>/meta/<key>. Every per-key metadata read, write and delete in this
    // class goes through this form.
    return LocalVideosProvider.RecordingUris.recordingsUri.buildUpon()
                  .appendPath(Long.toString(id))
                  .appendPath("meta")
                  .appendPath(key)
                  .build();
  }

  public static void setMetaValue(long id, String key, String value, boolean overwrite, boolean notify) {
    ContentValues values = new ContentValues();
    values.put("Value", value);
    Uri uri = metaUri(id, key);
    // With overwrite, every existing value for the key is deleted first, leaving one value.
    // Without it, the insert adds another value next to those already stored.
    if (overwrite) {
      getResolver().delete(withNotify(uri, notify), null, null);
    }
    getResolver().insert(withNotify(uri, notify), values);
  }

  public static int updateSourceFootage(long recordingId, long currentSourceId, long replacementSourceId) {
    return updateMetaEntry(recordingId, "source_footage", Long.toString(currentSourceId),
                           Long.toString(replacementSourceId));
  }

  public static int updateMetaEntry(long id, String key, String originalValue, String replacementValue) {
    DebugLogger.logDebug(LocalVideosDatabaseHelper.class, "updateMetaEntry: %s = %s -> %s [%d]", key, originalValue,
                         replacementValue, id);
    ContentValues values = new ContentValues();
    values.put("Value", replacementValue);
    // Only values equal to originalValue are replaced, and the count of changed rows is returned.
    // For example, updateSourceFootage(7, 3, 9) changes recording 7's "source_footage" value "3"
    // to "9" and leaves its other sources alone.
    return getResolver().update(metaUri(id, key), values, "Value=?",
                                new String[] { originalValue });
  }

  public static void deleteMetaEntry(Recording recording, String key) {
    getResolver().delete(metaUri(recording.getId(), key), null, null);
  }

  public static List<String> getMetaValues(long id, String key) {
    return com.getbase.android.db.d.f.a(metaUri(id, key))
        .a(new String[]{ "Value" })
        .a(getResolver())
        .a(c -> stringFromCursor(c))
        .toList();
  }

  private static String stringFromCursor(Cursor c) {
    // Guards against a null cursor; for a real row it returns column 0 as a string.
    return c == null ? null : c.getString(0);
  }

  public static void updateRecording(long id, ContentValues update) {
    updateRecordingWith(id, update, true);
  }

  public static void updateRecordingWith(long id, ContentValues update, boolean notify) {
    // The whole ContentValues goes into one update of the recording's row. notify only sets the
    // URI flag, and updateRecording always passes true.
    getResolver().update(withNotify(LocalVideosProvider.RecordingUris.recordingUri(id), notify), update, null, null);
  }

  public static void setValue(long id, String field, String value) {
    ContentValues values = new ContentValues();
    values.put(field, value);
    updateRecording(id, values);
  }

  public static void setPath(long recordingId, String path) {
    setValue(recordingId, "Path", path);
  }

  public static void setThumbnail(long id, String path) {
    setValue(id, "Thumbnail", path);
  }

  public static void setExportPath(long id, String path) {
    setValue(id, "ExportPath", path);
  }

  public static void setThumbnailOffset(long recordingId, int offset) {
    // The offset is stored as its decimal string, because setValue only takes strings.
    setValue(recordingId, "ThumbnailOffset", Integer.toString(offset));
  }

  public static void setExportStatus(long recordingId, LocalVideosDatabaseHelper.ConvertStatus status) {
    ContentValues values = new ContentValues(1);
    values.put("ExportStatus", status.name());
    updateRecording(recordingId, values);
  }

  /**
   * @param status the import status
   */
  public static void setImportStatus(long recordingId, LocalVideosDatabaseHelper.ConvertStatus status) {
    ContentValues values = new ContentValues(1);
    values.put("ImportStatus", status.name());
    updateRecording(recordingId, values);

    // COMPLETE also sends a change on the recording URI with "insert" appended, on top of the
    // normal update notification.
    if (status == LocalVideosDatabaseHelper.ConvertStatus.COMPLETE) {
      getResolver().notifyChange(Uri.withAppendedPath(LocalVideosProvider.RecordingUris.recordingUri(recordingId),
          "insert"), null);
    }
  }

  public static LocalVideosDatabaseHelper.ConvertStatus getStatus(long recordingId, String key) {
    // key names the status column to read, such as "ImportStatus" or "ExportStatus". A missing row
    // or null cursor gives null.
    Cursor cursor = getResolver().query(ContentUris.withAppendedId(LocalVideosProvider.RecordingUris.recordingsUri, recordingId),
                                        new String[]{ key }, null, null, null);
    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          return CastUtils.enumValueOf(LocalVideosDatabaseHelper.ConvertStatus.class, cursor.getString(0));
        }

        return null;
      }
      finally {
        cursor.close();
      }
    }
    return null;
  }

  public static String getExportPath(long recordingId) {
    // Reads the ExportPath column written by setExportPath, because getMetaValue projects a column
    // of the recording's row.
    return getMetaValue(recordingId, "ExportPath");
  }

  public static boolean moveFootage(Context context, Footage footage, String storage) {
    String oldVideoPath = footage.getPath();
    // The audio path comes from the stored column, resolved, rather than from the Footage object.
    // When there is no video path an empty string is used.
    String oldAudioPath = oldVideoPath != null ? getAudioPath(footage.getId()) : "";
    String oldThumbnail = footage.getThumbnail();

    final String newFolder;
    try {
      newFolder = FileUtilities.getFootageDirectory(storage);
    } catch (FileUtilities.StorageUnavailableException e) {
      e.printStackTrace();
      return false;
    }

    String newVideoPath = resolveMovedPath(oldVideoPath, newFolder);
    String newAudioPath = resolveMovedPath(oldAudioPath, newFolder);
    String newThumbnail = resolveMovedPath(oldThumbnail, newFolder);

    // Every other row of the same class with the same path gets the new paths too, so rows that
    // share files never point at the old location.
    List<Footage> all = new ArrayList<>();
    all.add(footage);
    all.addAll(findDuplicates(footage));

    // Steps run in a fixed order: video, audio, thumbnail. The first failure returns false, and
    // the moves and row updates already done stay in place.
    if (moveFileIfExists(oldVideoPath, newVideoPath)) {
      for (Footage clip : all) {
        setPath(clip.getId(), newVideoPath);
        // Critiques built on this footage have the old video path replaced inside their files, so
        // they keep finding the moved footage.
        moveCritiqueFiles(context, clip.getId(), oldVideoPath, newVideoPath);
      }
    }
    else return false;

    if (moveFileIfExists(oldAudioPath, newAudioPath)) {
      for (Footage clip : all) {
        clip.setAudioPath(newAudioPath);
      }
    }
    else return false;

    if (moveFileIfExists(oldThumbnail, newThumbnail)) {
      for (Footage clip : all) {
        setThumbnail(clip.getId(), newThumbnail);
      }
    }
    else return false;

    return true;
  }

  public static boolean moveCritique(Context context, Critique critique, String storage) {
    String oldVideoPath = critique.getPath();
    String oldAudioPath = oldVideoPath != null ? getAudioPath(critique.getId()) : "";
    String oldThumbnail = critique.getThumbnail();
    // The split path is read before any move, because only split-screen critiques move a split
    // file.
    String oldSplitPath = critique.getSplitPath();
    boolean isSplitScreen = critique.isSplitScreen();

    final String newFolder;
    try {
      newFolder = FileUtilities.getCritiqueDirectory(storage);
    } catch (FileUtilities.StorageUnavailableException e) {
      e.printStackTrace();
      return false;
    }

    String newVideoPath = resolveMovedPath(oldVideoPath, newFolder);
    String newAudioPath = resolveMovedPath(oldAudioPath, newFolder);
    String newThumbnail = resolveMovedPath(oldThumbnail, newFolder);
    String newSplitPath = resolveMovedPath(oldSplitPath, newFolder);

    List<Critique> all = new ArrayList<>();
    all.add(critique);
    all.addAll(findDuplicates(critique));

    if (moveFileIfExists(oldVideoPath, newVideoPath)) {
      for (Critique clip : all) {
        setPath(clip.getId(), newVideoPath);
      }
    }
    else return false;

    if (moveFileIfExists(oldAudioPath, newAudioPath)) {
      for (Critique clip : all) {
        clip.setAudioPath(newAudioPath);
      }
    }
    else return false;

    if (moveFileIfExists(oldThumbnail, newThumbnail)) {
      for (Critique clip : all) {
        setThumbnail(clip.getId(), newThumbnail);
      }
    }
    else return false;

    // Only for split-screen critiques is the split file moved and the critique files derived from
    // this one rewritten to its new path.
    if (isSplitScreen) {
      if (moveFileIfExists(oldSplitPath, newSplitPath)) {
        for (Critique clip : all) {
          clip.setSplitPath(newSplitPath);
          moveCritiqueFiles(context, clip.getId(), oldSplitPath, newSplitPath);
        }
      }
      else return false;
    }

    return true;
  }

  public static Set<Recording> copyToSet(Recording recording) {
    // A LinkedHashSet keeps the given recording first, followed by its duplicates in query order.
    Set<Recording> out = new LinkedHashSet<>();
    out.add(recording);
    out.addAll(findDuplicates(recording));
    return out;
  }

  public static <T extends Recording> List<? extends T> findDuplicates(final T recording) {
    // Duplicates are other rows (Id differs) with the same Path. The class filter keeps only
    // objects of exactly the same runtime class, so footage never pulls in critiques.
    return com.getbase.android.db.d.f.a(LocalVideosProvider.RecordingUris.recordingsUri)
        .a("Id!=?", new Long[]{ Long.valueOf(recording.getId()) })
        .a("Path=?", new String[]{ recording.getPath() })
        .a(getResolver())
        .a(RecordingStore::recordingFromCursor)
        .filter((Class<T>) recording.getClass())
        .toList();
  }

  private static String resolveMovedPath(String path, String newFolder) {
    // Keeps the file name and changes only the folder. For example, "/x/clip.mp4" with
    // "/sd/Footage" becomes "/sd/Footage/clip.mp4".
    return new File(newFolder, new File(path).getName()).getPath();
  }

  private static boolean moveCritiqueFiles(Context context, long id, String currentFilePath, String newFilePath) {
    // An empty or null path on either side means nothing is rewritten, and false is returned.
    if (Strings.isNullOrEmpty(currentFilePath) || Strings.isNullOrEmpty(newFilePath)) {
      return false;
    }

    Collection<Critique> critiques = getCritiques(id);
    for (Critique critique : critiques) {
      new CritiqueFile(context, critique.getPath()).replacePath(currentFilePath, newFilePath);
    }

    return true;
  }

  private static boolean moveFileIfExists(String currentFilePath, String newFilePath) {
    DebugLogger.logDebug(LocalVideosDatabaseHelper.class, "moveFileIfExists ( %s, %s ) ", currentFilePath, newFilePath);
    boolean moved = true;

    // A source equal to the target counts as not moved, so the move methods stop there and return
    // false.
    if (currentFilePath.equals(newFilePath)) {
      DebugLogger.logDebug(LocalVideosDatabaseHelper.class, "Not going to copy file %s to itself ", currentFilePath);
      moved = false;
    }
    else {
      File check = new File(currentFilePath);
      File newFile = new File(newFilePath);
      // A missing source file counts as moved, so absent audio or thumbnail files do not stop the
      // rest of a move.
      if (check.exists()) {
        moved = FileUtilities.moveFile(check, newFile);
      }
    }

    return moved;
  }

  public static String thumbnailPathFor(String recordingPath) {
    // Replaces the extension with ".jpg". A null recording path gives a null thumbnail.
    if (recordingPath != null) {
      return FileUtilities.removeExtension(recordingPath) + ".jpg";
    }
    return null;
  }

  private static void collectCritiques(long id, Set<Critique> accumulator) {
    // Finds metadata rows whose "source_footage" value is this id. SourceId on each row is the
    // critique built from it.
    Cursor cursor =
        getResolver().query(LocalVideosProvider.RecordingUris.metaUri,
                            null,
                            DatabaseUtils.concatenateWhere("Key=?", "Value=?"),
                            new String[]{ "source_footage", Long.toString(id) }, null);

    if (cursor != null) {
      if (cursor.moveToFirst()) {
        int idIndex = cursor.getColumnIndex("SourceId");
        do {
          Recording recording = getRecordingById(cursor.getLong(idIndex));
          if (recording instanceof Critique) {
            Critique critique = (Critique) recording;
            // Split-screen critiques are neither collected nor followed. Others are added, and the
            // walk continues to critiques made from them, so the result covers every level below
            // id.
            if (!critique.isSplitScreen()) {
              accumulator.add(critique);
              collectCritiques(recording.getId(), accumulator);
            }
          }
        }
        while (cursor.moveToNext());
      }
      cursor.close();
    }
  }

  @Deprecated
  public static Collection<Critique> getCritiques(long id) {
    // A HashSet keeps a critique reached through several paths only once.
    Set<Critique> critiques = new HashSet<>();
    collectCritiques(id, critiques);
    return critiques;
  }

  public static Set<RecordingContainer> getSourceContainers(RecordingContainer container) {
    // Despite the name, this returns containers that list this container's recording as their
    // "source_footage", that is, the critiques made from it. Rows with no container and
    // split-screen critiques are dropped.
    return com.getbase.android.db.d.f.a(LocalVideosProvider.RecordingUris.metaUri)
        .a(new String[]{ "SourceId" })
        .a("Key=?", new String[]{ "source_footage" })
        .a("Value=?", new Long[]{ Long.valueOf(container.getRecordingId()) })
        .a(getResolver())
        .a(c -> containerFromCursor(c))
        .filter(Predicates.notNull())
        .filter(c -> isUnfinishedCritique(c))
        .toSet();
  }

  private static RecordingContainer containerFromCursor(Cursor c) {
    return getContainer(c.getLong(0));
  }

  private static boolean isUnfinishedCritique(RecordingContainer c) {
    return c.getRecording() instanceof Critique && !((Critique) c.getRecording()).isSplitScreen();
  }

  public static void deleteLockerRecording(LockerRecording recording) {
    deleteLockerRecordings(Collections.singleton(recording));
  }

  public static void deleteLockerRecordings(Iterable<LockerRecording> recordings) {
    ArrayList<ContentProviderOperation> operations = new ArrayList<>();
    // Each recording expands to itself plus the non-split critiques made from it. Only
    // LockerRecording results are kept, because getContainer can give other container types, and
    // each becomes a delete of its locker link.
    FluentIterable.from(recordings)
     .transformAndConcat((Function) ((Function<LockerRecording, Iterable>) recording -> getDeleteTargets(recording)))
     .filter(LockerRecording.class)
     .transform((Function<LockerRecording, ContentProviderOperation>) recording -> buildDeleteOperation(recording))
     .copyInto(operations);

    try {
      // All deletes go in one batch. A failure is logged, not thrown, so the alert cleanup below
      // still runs.
      getResolver().applyBatch("com.evvalor.apps.coachseye.free.videos", operations);
    }
    catch (RemoteException | OperationApplicationException e) {
      DebugLogger.logErrorWithThrowable(RecordingStore.class, e, "Failed executing deletes %s", operations);
    }

    // Delete any LockerRecording from AlertsProvider.
    for (LockerRecording recording : recordings) {
      com.getbase.android.db.d.f.c(AlertContentProvider.getShareAlertsUri())
          .a(DatabaseUtils.concatenateWhere("ShareRecordingId=?", "ShareLockerId=?"),
             new String[]{ Long.toString(recording.getRecordingId()), recording.getLockerId() })
          .a(AndroidEyeApplication.getInstance().getContentResolver());
    }
  }

  private static Iterable getDeleteTargets(LockerRecording l) {
    return Iterables.concat(Collections.singleton(l), getSourceContainers(l));
  }

  private static ContentProviderOperation buildDeleteOperation(LockerRecording rc) {
    return ContentProviderOperation
        .newDelete(LocalVideosProvider.LockerUris.lockerRecordingUri(rc.getLockerId(), rc.getRecordingId()))
        .build();
  }

  public static LockerRecording findLockerRecording(String lockerId, String cloudId) {
    return getLockerRecordingsByCloudIds(lockerId, Collections.singleton(cloudId)).first().orNull();
  }

  public static FluentIterable<LockerRecording> getLockerRecordingsByCloudIds(String lockerId, Iterable<String> cloudIds) {
    // A null locker id gives an empty result without a query.
    if (lockerId != null) {
      return com.getbase.android.db.d.f.a(
          LocalVideosProvider.LockerUris.lockerRecordingsUri(lockerId))
          .a("CloudId", Lists.newArrayList(cloudIds))
          .a(getResolver()).a(LockerRecording::new);
    }
    return FluentIterable.from(Collections.<LockerRecording>emptyList());
  }

  public static FluentIterable<String> getLabels() {
    // The two fixed labels are appended after the stored ones, and duplicates are not removed.
    return com.getbase.android.db.d.f.a(LocalVideosProvider.RecordingUris.tagsUri)
        .a(new String[]{ "Label" })
        .a(getResolver())
        .a(c -> labelFromCursor(c))
        .append(new String[]{ Tags.DEFAULT_LABEL })
        .append(new String[]{ Tags.EXTRA_LABEL });
  }

  private static String labelFromCursor(Cursor c) {
    return c.getString(0);
  }

  public static RemoteRecording getRemoteRecording(Recording vr) {
    return vr != null ? getRemoteRecordingById(vr.getId()) : null;
  }

  public static ContentResolver getResolver() {
    return AndroidEyeApplication.getInstance().getContentResolver();
  }

  private static RemoteRecording remoteFromCursor(Cursor cursor) {
    // Reads only the first row, and the cursor is closed on every path out, including when it has
    // no rows.
    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          return new RemoteRecording(cursor);
        }

        return null;
      }
      finally {
        cursor.close();
      }
    }
    return null;
  }

  public static RemoteRecording getRemoteRecordingById(long id) {
    return remoteFromCursor(getResolver().query(LocalVideosProvider.RecordingUris.recordingsUri, null,
                                                RemoteRecordingsTable.idColumn + "=" + id,
                                                null,
                                                null));
  }

  public static ContentValues buildRemoteValues(RemoteRecording remote) {
    ContentValues values = new ContentValues();
    fillRemoteValues(values, remote);
    return values;
  }

  private static void fillRemoteValues(ContentValues values, RemoteRecording remote) {
    values.put("_id", remote.getId());
    values.put("CloudId", remote.getCloudId());
    values.put("LastUploadState", remote.getLastUploadState());
    values.put("IsBackup", remote.getIsBackup());
    values.put("ShareStatus", remote.getShareStatus());
    values.put("UploadState", remote.getUploadState());
    values.put("TinyUrl", remote.getTinyUrl());
    values.put("TechSmithId", remote.getTechSmithId());
    // The upload time is stored in java.sql.Timestamp's text form, not as epoch milliseconds.
    values.put("UploadTimestamp", new Timestamp(remote.getUploadTimestamp()).toString());
  }

  static void updateRemoteRecording(RemoteRecording remote, boolean notification) {
    getResolver().update(withNotify(LocalVideosProvider.RecordingUris.remoteUri, notification), buildRemoteValues(remote), null, null);
  }

  public static void deleteAllRemoteRecordings() {
    int rows = getResolver().delete(LocalVideosProvider.RecordingUris.remoteUri, null, null);
    DebugLogger.logDebug(RecordingStore.class, "Deleted %d RemoteRecordings", rows);
  }

  public static void deleteAllLockerRecordings() {
    int rows = getResolver().delete(LocalVideosProvider.LockerUris.allRecordingsUri(), null, null);
    DebugLogger.logDebug(RecordingStore.class, "Deleted %d LockerRecordings", rows);
  }

  public static void deleteAllLockers() {
    int rows = getResolver().delete(LocalVideosProvider.LockerUris.lockersUri, null, null);
    DebugLogger.logDebug(RecordingStore.class, "Deleted %d Lockers", rows);
  }

  public static Long getRecordingIdFromUri(Uri mediaUri) {
    Long recordingId = null;
    // Reads the second path segment. For example, a URI whose path is recordings/42/meta gives 42.
    // Fewer than two segments, or a segment that is not a number, gives null.
    if (mediaUri.getPathSegments().size() > 1) {
      recordingId = Longs.tryParse(Strings.nullToEmpty(mediaUri.getPathSegments().get(1)));
    }
    return recordingId;
  }

  public static RemoteRecording createRemoteRecording(final Long id, final VideoItem data, boolean notification) {
    // Unlike createRemoteRecordingFromStorage, the built object is saved before it is returned.
    return buildRemoteRecording(id, data).save(notification);
  }

  public static RemoteRecording createRemoteRecordingFromStorage(Long id, UploadItem uploadItem) {
    // Built from an upload item with backup state 0. It is returned unsaved.
    return new RemoteRecording()
        .withId(id)
        .withUploadItem(uploadItem)
        .withBackupState(0);
  }

  static RemoteRecording buildRemoteRecording(final Long id, VideoItem data) {
    // Items with a non-blank Hash start in backup state 2; others start in 0.
    int status = StringUtils.isBlank(data.Hash) ? 0 : 2;

    return new RemoteRecording()
        .withId(id)
        .withVideoItem(data)
        .withBackupState(status)
        .withOriginatorId(data.OriginatorId);
  }

  public static void queueUpload(final PostUploadAction uploadJob) {
    // A job is queued only when no row already has the same recording, action, extra and upload
    // type, so repeated calls do not stack duplicates.
    if (!isQueued(uploadJob)) {
      getResolver().insert(LocalVideosProvider.postUploadUri, buildQueueValues(uploadJob));
    }
  }

  private static boolean isQueued(PostUploadAction uploadJob) {
    boolean queued = false;
    Cursor jobs = getResolver()
        .query(LocalVideosProvider.postUploadUri,
               null,
               "RecordingId=? AND Action=? AND IFNULL(Extra, '')=? AND UploadType=?",
               new String[]{Long.toString(uploadJob.getRecordingId()), uploadJob.getAction(),
                            StringUtils.nullToEmpty(uploadJob.getExtra()),
                            Integer.toString(uploadJob.getUploadType())}, null);

    if (jobs != null) {
      try {
        queued = jobs.getCount() > 0;
      }
      finally {
        jobs.close();
      }
    }
    return queued;
  }

  private static ContentValues buildQueueValues(PostUploadAction uploadJob) {
    ContentValues values = new ContentValues();
    values.put("RecordingId", uploadJob.getRecordingId());
    values.put("Action", uploadJob.getAction());
    values.put("Extra", uploadJob.getExtra());
    values.put("UploadType", uploadJob.getUploadType());
    return values;
  }

  public static List<PostUploadAction> getPendingUploads(long recordingId) {
    // Pending uploads are types 0 and 1, while getCloudUploads asks for types 0 and 2, so type 0
    // jobs show up in both lists.
    String selection = "RecordingId=? AND ( UploadType=? OR UploadType=? )";
    String[] selectionArgs = new String[]{ Long.toString(recordingId),
        Integer.toString(0),
        Integer.toString(1) };

    return queryUploads(selection, selectionArgs);
  }

  public static List<PostUploadAction> getCloudUploads(long recordingId) {
    String selection = "RecordingId=? AND ( UploadType=? OR UploadType=? )";
    String[] selectionArgs = new String[]{ Long.toString(recordingId),
        Integer.toString(0),
        Integer.toString(2) };

    return queryUploads(selection, selectionArgs);
  }

  private static List<PostUploadAction> queryUploads(String selection, String[] selectionArgs) {
    List<PostUploadAction> jobs = new ArrayList<>();

    Cursor uploadCursor =
        getResolver().query(LocalVideosProvider.postUploadUri, null, selection, selectionArgs, null);

    if (uploadCursor != null) {
      while (uploadCursor.moveToNext()) {
        jobs.add(new PostUploadAction(uploadCursor));
      }
      uploadCursor.close();
    }
    return jobs;
  }

  static void removeUploads(long recordingId) {
    getResolver().delete(LocalVideosProvider.postUploadUri, "RecordingId=" + recordingId, null);
  }

  public static void resetStaleUploads() {
    ContentValues shareValues = new ContentValues();
    // Rows left at ShareStatus 1 go back to 0, and rows at UploadState 0 move to 1. The log names
    // these results NOT_SHARED and STATUS_FAILED.
    shareValues.put("ShareStatus", 0);
    int sharing = getResolver().update(LocalVideosProvider.RecordingUris.remoteUri, shareValues, "ShareStatus=?",
                                       new String[]{ "1" });

    ContentValues uploadValues = new ContentValues();
    uploadValues.put("UploadState", 1);
    int reset = getResolver().update(LocalVideosProvider.RecordingUris.remoteUri, uploadValues, "UploadState=?",
                                     new String[]{ "0" });

    DebugLogger.logDebug(RemoteRecordingsTable.class,
                         "resetStaleUploads set %d remote recordings to NOT_SHARED, and %d " +
                         "remote recordings to Upload.STATUS_FAILED",
                         sharing, reset);
  }

  public static Uri getCurrentUserLockerUri() {
    // When no one is signed in, the literal string "null" becomes the member segment, so the URI
    // stays well-formed.
    return LocalVideosProvider.LockerUris.memberLockersUri(OptionalChain
        .of(getCurrentUserTechSmithId())
        .orValue("null"));
  }

  public static String getCurrentUserTechSmithId() {
    // Null when no one is signed in.
    com.evvalor.androideye.cloud.auth.AuthAccount account = AndroidEyeApplication.getAuthAccount();
    return account == null ? null : account.getUserId();
  }

  /**
   * The id of the signed-in user's own locker, which is the user's id; null when no one is signed
   * in.
   */
  public static String getLockerId() {
    return getCurrentUserTechSmithId();
  }

  /**
   * The organization that the recording's cloud copy came from, or null when it has none.
   */
  public static String getOrganizationId(long recordingId) {
    RemoteRecording remote = getRemoteRecordingById(recordingId);
    return remote == null ? null : remote.getTechSmithId();
  }

  public static void renameRecording(long id, String newName, boolean showDebugToast) {
    ContentValues values = new ContentValues();
    values.put("Name", newName);
    getResolver().update(ContentUris.withAppendedId(LocalVideosProvider.RecordingUris.recordingsUri, id),
        values, null, null);

    // The flag also controls side effects: when true, Recording.onRenamed runs and a RENAMED event
    // with the new name is tracked. When false, only the Name column is written.
    if (showDebugToast) {
      Recording.onRenamed(id);
      Analytics.track(Events.Clip.RENAMED, "Name", newName);
    }
  }

  public static boolean isNotOnServer(LockerRecording item) {
    return !item.getRecording().isOnServer();
  }

  public static boolean isNotFailed(LockerRecording item) {
    // Status 3 is the value treated as failed.
    return item.getStatus() != 3;
  }

  public static boolean hasShareState(LockerRecording item) {
    return item.hasState(RemoteRecordingsTable.SchemaVersions.versions);
  }

  public static boolean hasDuplicatePath(Recording recording) {
    // Unlike findDuplicates, this counts same-path rows of any type.
    return com.getbase.android.db.d.f.a(LocalVideosProvider.RecordingUris.recordingsUri)
        .a("Id!=" + recording.getId(), new Object[0])
        .a("Path=?", new String[]{ recording.getPath() })
        .a(getResolver()).a() > 0;
  }

  public static Loader<Cursor> createRecordingLoader(Context context,
                                                     String lockerId,
                                                     String searchFilter,
                                                     Collection<String> labels) {
    Uri.Builder uri = LocalVideosProvider.LockerUris.lockerRecordingsUri(lockerId).buildUpon();
    // Each label becomes its own repeated "tag" query parameter.
    if (labels != null) {
      for (String label : labels) {
        uri.appendQueryParameter("tag", label);
      }
    }

    if (!TextUtils.isEmpty(searchFilter)) {
      // The search text is split on runs of whitespace, and each word becomes a separate "filter"
      // parameter.
      String filters[] = searchFilter.split("\\s+");
      for (String filter : filters) {
        uri.appendQueryParameter("filter", filter);
      }
    }

    com.getbase.android.db.c.c recordingQuery =
        com.getbase.android.db.c.c.a(uri.build()).b(LocalVideosProvider.RecordingUris.recordingsUri);
    // Locker views leave out rows whose backupStatus is 5. The local (null locker) view applies no
    // such filter.
    if (lockerId != null) {
      recordingQuery.a("backupStatus!=5", new Object[0]);
    }
    AsyncTaskLoader<Cursor> loader = (AsyncTaskLoader<Cursor>) recordingQuery.a(context);
    // Throttling limits result deliveries to one per second while the data keeps changing.
    loader.setUpdateThrottle(1000L);
    return loader;
  }
}
