/*
 * Reads and writes recordings, recording containers and cloud video items as extras on Intents and
 * Bundles, under the key constants declared here so that sender and receiver agree. Recordings
 * travel as ids, either one long or a long array, and are looked up again through RecordingStore
 * or RecordingMenuHelper on read. Containers and video items travel as Parcelables. A single
 * recording can also come from a local videos provider Uri when the intent has no id extra.
 */
package com.evvalor.androideye;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.evvalor.androideye.cloud.presentation.VideoItem;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.data.RecordingMenuHelper;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.utilities.ArrayUtils2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class RecordingIntents {
    public static final String RECORDING_IDS_EXTRA = "com.evvalor.androideye.intents.recordingIds";
    public static final String RECORDING_CONTAINER_EXTRA = "com.evvalor.androideye.intents.recordingContainer";
    public static final String RECORDING_CONTAINERS_EXTRA = "com.evvalor.androideye.intents.recordingContainers";
    public static final String RECORDING_ID_EXTRA = "com.evvalor.androideye.intents.recordingId";

    public static final String VIDEO_ITEM_EXTRA = "com.evvalor.androideye.extra.VIDEO_ITEM";
    public static final String VIDEO_ITEMS_EXTRA = "com.evvalor.androideye.extra.VIDEO_ITEMS";
    public static final String EXTRA_MANAGE_STORAGE = "com.evvalor.androideye.extra.EXTRA_MANAGE_STORAGE";

    /**
     * True whenever a non-null bundle contains the key, even if the array stored under it is null.
     */
    public static boolean hasRecordingIds(Bundle args) {
        return args != null && args.containsKey(RECORDING_IDS_EXTRA);
    }

    public static FluentIterable<Recording> getRecordingsFromBundle(Bundle args) {
        if (hasRecordingIds(args)) {
            // RecordingMenuHelper turns the ids back into Recording objects; without the key the
            // result is an empty iterable, never null.
            long[] ids = args.getLongArray(RECORDING_IDS_EXTRA);
            return RecordingMenuHelper.recordingsFromLongs(ids);
        }

        return FluentIterable.from(Collections.emptyList());
    }

    public static Intent putRecordingIds(Intent data, Recording... recordings) {
        // Only ids are stored; getRecordingsFromBundle turns them back into recordings.
        long[] ids = RecordingMenuHelper.toIds(recordings);
        data.putExtra(RECORDING_IDS_EXTRA, ids);
        return data;
    }

    public static Bundle putRecordingIds(Bundle args, Recording... recordings) {
        long[] ids = RecordingMenuHelper.toIds(recordings);
        args.putLongArray(RECORDING_IDS_EXTRA, ids);
        return args;
    }

    public static Bundle putRecordingIds(Bundle args, Collection<? extends Recording> recordings) {
        // Copies the collection into an array of its size and reuses the varargs overload.
        return putRecordingIds(args, recordings.toArray(new Recording[recordings.size()]));
    }

    public static boolean hasRecordingId(Bundle args) {
        return args != null && args.containsKey(RECORDING_ID_EXTRA);
    }

    public static RecordingContainer getRecordingContainer(Intent data) {
        // A null intent makes the chain absent, so the result is null instead of a
        // NullPointerException; a missing extra also gives null.
        return OptionalChain.of(data).map(d -> {
            return getContainerFromIntent(d);
        }).getValue();
    }

    private static RecordingContainer getContainerFromIntent(final Intent d) {
        return d.getParcelableExtra(RECORDING_CONTAINER_EXTRA);
    }

    public static RecordingContainer getRecordingContainer(Bundle args) {
        return OptionalChain.of(args).map(b -> {
            return getContainerFromBundle(b);
        }).getValue();
    }

    private static RecordingContainer getContainerFromBundle(final Bundle b) {
        return b.getParcelable(RECORDING_CONTAINER_EXTRA);
    }

    public static Recording getRecordingFromUri(Uri data) {
        Recording recording = null;
        // Only Uris that the provider's matcher maps to code 101 are parsed; any other Uri, or
        // null, leaves the recording null.
        if (data != null
            && LocalVideosProvider.uriMatcher.match(data) == 101) {
            try {
                long id = ContentUris.parseId(data);
                recording = RecordingStore.getRecordingById(id);
            }
            catch (final NumberFormatException error) {
                recording = null;
            }
        }

        return recording;
    }

    public static Recording getRecordingFromBundle(Bundle args) {
        Recording recording = null;
        if (hasRecordingId(args)) {
            long id = args.getLong(RECORDING_ID_EXTRA, -1);
            // The id goes to RecordingStore, and whatever it returns for an unknown id is passed
            // straight through.
            recording = RecordingStore.getRecordingById(id);
        }

        return recording;
    }

    public static Recording getRecordingFromIntent(Intent intent) {
        Recording result = null;
        // The intent must not be null. An id extra takes priority over the intent's data Uri,
        // which is read only when there is no id extra.
        if (intent.hasExtra(RECORDING_ID_EXTRA)) {
            result = getRecordingFromBundle(intent.getExtras());
        }
        else {
            result = getRecordingFromUri(intent.getData());
        }

        return result;
    }

    public static Intent putRecordingContainer(Intent intent, RecordingContainer container) {
        // A null container is not stored, so readers later get null from the missing key.
        if (container != null) {
            intent.putExtra(RECORDING_CONTAINER_EXTRA, container);
        }

        return intent;
    }

    public static Bundle putRecordingContainer(Bundle bundle, RecordingContainer container) {
        if (container != null) {
            bundle.putParcelable(RECORDING_CONTAINER_EXTRA, container);
        }

        return bundle;
    }

    public static Bundle putRecordingContainers(Bundle args, Iterable<? extends RecordingContainer> containers) {
        // Stored as a typed RecordingContainer array, with Iterables.toArray keeping the iteration
        // order.
        args.putParcelableArray(RECORDING_CONTAINERS_EXTRA, Iterables.toArray(containers, RecordingContainer.class));
        return args;
    }

    public static FluentIterable<RecordingContainer> getRecordingContainers(Bundle args) {
        // Each map step is skipped once the value is absent, so a null bundle or a missing array
        // ends as an empty FluentIterable.
        return OptionalChain.of(args).map(RecordingIntents::getContainersArray).map(RecordingIntents::toContainerList).orValue(FluentIterable.from(Collections.emptyList()));
    }

    private static Parcelable[] getContainersArray(final Bundle bundle) {
        return bundle.getParcelableArray(RECORDING_CONTAINERS_EXTRA);
    }

    public static Intent putRecordingContainers(Intent intent, Iterable<? extends RecordingContainer> containers) {
        intent.putExtra(RECORDING_CONTAINERS_EXTRA, Iterables.toArray(containers, RecordingContainer.class));
        return intent;
    }

    public static FluentIterable<RecordingContainer> getRecordingContainers(Intent data) {
        return OptionalChain.of(data).map(RecordingIntents::getContainersArrayFromIntent).map(RecordingIntents::toContainerList).orValue(FluentIterable.from(Collections.emptyList()));
    }

    private static Parcelable[] getContainersArrayFromIntent(final Intent intent) {
        return intent.getParcelableArrayExtra(RECORDING_CONTAINERS_EXTRA);
    }

    private static FluentIterable toContainerList(final Parcelable[] containerArray) {
        // Keeps only elements that are RecordingContainer instances; any other Parcelable and any
        // null entry are dropped.
        return FluentIterable.from(containerArray).filter(RecordingContainer.class);
    }

    public static Intent putRecording(Intent data, Recording recording) {
        if (recording != null) {
            // Only the id is written, under the same key the Bundle overload uses, so
            // getRecordingFromIntent can read it back through getExtras.
            data.putExtra(RECORDING_ID_EXTRA, recording.getId());
        }

        return data;
    }

    public static Bundle putRecording(Bundle args, Recording recording) {
        if (recording != null) {
            args.putLong(RECORDING_ID_EXTRA, recording.getId());
        }

        return args;
    }

    public static Bundle toBundle(Recording recording) {
        // The new bundle holds just the recording's id, or nothing at all when the recording is
        // null.
        Bundle args = new Bundle();
        putRecording(args, recording);
        return args;
    }

    public static boolean hasVideoItem(Bundle args) {
        return args != null && args.containsKey(VIDEO_ITEM_EXTRA);
    }

    public static Intent putVideoItem(Intent data, VideoItem videoItem) {
        // Unlike recordings, video items are stored whole as Parcelables.
        data.putExtra(VIDEO_ITEM_EXTRA, videoItem);
        return data;
    }

    public static Bundle putVideoItem(Bundle args, VideoItem videoItem) {
        args.putParcelable(VIDEO_ITEM_EXTRA, videoItem);
        return args;
    }

    public static Bundle toBundle(VideoItem videoItem) {
        Bundle result = new Bundle();
        putVideoItem(result, videoItem);
        return result;
    }

    public static VideoItem getVideoItem(Bundle args) {
        VideoItem result = null;
        if (hasVideoItem(args)) {
            result = args.getParcelable(VIDEO_ITEM_EXTRA);
        }

        return result;
    }

    // region video items
    public static boolean hasVideoItems(Bundle args) {
        return args != null && args.containsKey(VIDEO_ITEMS_EXTRA);
    }

    public static Bundle putVideoItems(Bundle args, Collection<VideoItem> videos) {
        // Copied into an ArrayList because putParcelableArrayList takes only that type.
        args.putParcelableArrayList(VIDEO_ITEMS_EXTRA, new ArrayList<>(videos));
        return args;
    }

    public static Intent putVideoItems(Intent data, VideoItem... videos) {
        data.putExtra(VIDEO_ITEMS_EXTRA, ArrayUtils2.toArrayList(videos));
        return data;
    }

    public static List<VideoItem> getVideoItems(Bundle args) {
        // Starts as an immutable empty list, so the result cannot be added to when the key is
        // absent.
        List<VideoItem> result = Collections.emptyList();
        if (hasVideoItems(args)) {
            result = args.getParcelableArrayList(VIDEO_ITEMS_EXTRA);
        }

        return result;
    }
    // endregion video items

    public static boolean isManageStorageRequested(Activity activity) {
        // False when the activity, its intent or the extra is missing; true only when the boolean
        // extra was set to true.
        return activity != null && activity.getIntent() != null && activity.getIntent().getBooleanExtra(EXTRA_MANAGE_STORAGE, false);
    }
}
