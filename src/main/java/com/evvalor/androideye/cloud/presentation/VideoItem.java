package com.evvalor.androideye.cloud.presentation;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvalor.androideye.data.LockerRecording;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.encoder.importer.ImporterService;
import com.evvalor.cloudsdk.CloudDates;
import com.evvalor.utilities.StringUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A video held by the cloud, as the server lists it (a public list, a user's shared videos or a
 * locker): read from JSON by Jackson, with the server's capitalised names, and passed between
 * screens as a Parcelable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoItem implements Parcelable {
    public String Id;
    public String VideoId;
    /**
     * The video's web page.
     */
    public String Url;
    /**
     * The locker holding the video.
     */
    public String TeamId;
    public String Title;
    public String Description;
    /**
     * Cloud dates (see CloudDates).
     */
    public String UploadDateTime;
    public String RecordedDate;
    public boolean IsReview;
    public boolean IsLockerVideo;
    /**
     * Where the video file can be downloaded from.
     */
    public String ContentUrl;
    public String ThumbnailUrl;
    public int ViewCount;
    public int NumberOfLikes;
    public boolean CanImport;
    public String OwnerId;
    public String OwnerName;
    /**
     * The video file's hash; set once the cloud holds the whole file.
     */
    public String Hash;
    /**
     * The organization (or user) whose locker the video came from.
     */
    public String OriginatorId;
    /**
     * The tags' labels.
     */
    public List<String> Tags;
    /**
     * Further named values a list attaches to its items, e.g. "featured_title".
     */
    public Map<String, String> AdditionalInformation;

    public static final Parcelable.Creator<VideoItem> CREATOR = new Parcelable.Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };

    public VideoItem() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected VideoItem(Parcel in) {
        Id = in.readString();
        VideoId = in.readString();
        Url = in.readString();
        TeamId = in.readString();
        Title = in.readString();
        Description = in.readString();
        UploadDateTime = in.readString();
        RecordedDate = in.readString();
        IsReview = in.readInt() != 0;
        IsLockerVideo = in.readInt() != 0;
        ContentUrl = in.readString();
        ThumbnailUrl = in.readString();
        ViewCount = in.readInt();
        NumberOfLikes = in.readInt();
        CanImport = in.readInt() != 0;
        OwnerId = in.readString();
        OwnerName = in.readString();
        Hash = in.readString();
        OriginatorId = in.readString();
        Tags = in.createStringArrayList();
        Bundle information = in.readBundle(getClass().getClassLoader());
        if (information != null) {
            AdditionalInformation = new HashMap<>();
            for (String key : information.keySet()) {
                AdditionalInformation.put(key, information.getString(key));
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Id);
        dest.writeString(VideoId);
        dest.writeString(Url);
        dest.writeString(TeamId);
        dest.writeString(Title);
        dest.writeString(Description);
        dest.writeString(UploadDateTime);
        dest.writeString(RecordedDate);
        dest.writeInt(IsReview ? 1 : 0);
        dest.writeInt(IsLockerVideo ? 1 : 0);
        dest.writeString(ContentUrl);
        dest.writeString(ThumbnailUrl);
        dest.writeInt(ViewCount);
        dest.writeInt(NumberOfLikes);
        dest.writeInt(CanImport ? 1 : 0);
        dest.writeString(OwnerId);
        dest.writeString(OwnerName);
        dest.writeString(Hash);
        dest.writeString(OriginatorId);
        dest.writeStringList(Tags);
        Bundle information = null;
        if (AdditionalInformation != null) {
            information = new Bundle();
            for (Map.Entry<String, String> entry : AdditionalInformation.entrySet()) {
                information.putString(entry.getKey(), entry.getValue());
            }
        }
        dest.writeBundle(information);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The tags' labels; empty when there are none.
     */
    @JsonIgnore
    public List<String> getTags() {
        return Tags != null ? Tags : new ArrayList<String>();
    }

    /**
     * The locker that holds the video.
     */
    @JsonIgnore
    public String getLockerId() {
        return TeamId;
    }

    /**
     * True for a video held in a locker.
     */
    @JsonIgnore
    public boolean isTeamVideo() {
        return !StringUtils.isBlank(TeamId);
    }

    /**
     * This device's copy of the video, or null when it has none (a locker row that is only in the
     * cloud, or whose import has not finished, is no copy).
     */
    @JsonIgnore
    public LockerRecording getLocalCache() {
        final LockerRecording local = RecordingStore.findLockerRecording(getLockerId(), Id);
        return local != null && !local.getRecording().isReadOnly() ? local : null;
    }

    /**
     * Downloads the video and imports it into the app, as a copy in the video's locker.
     */
    public void importVideo(Activity activity) {
        final Bundle extras = new Bundle();
        extras.putString("com.evvalor.androideye.extra.LOCKER_ID", getLockerId());
        ImporterService.startDownload(activity, getContentUri(), this, extras);
    }

    @JsonIgnore
    public Uri getContentUri() {
        return ContentUrl == null ? null : Uri.parse(ContentUrl);
    }

    /**
     * The thumbnail's address.
     */
    @JsonIgnore
    public String getImageUrl() {
        return ThumbnailUrl;
    }

    /**
     * The thumbnail's address, as it may be stored and used later.
     */
    @JsonIgnore
    public String getPersistableImageUrl() {
        return getImageUrl();
    }

    /**
     * When the video was uploaded, in milliseconds; -1 when the date is missing.
     */
    @JsonIgnore
    public long getUploadDateAsUnixTimestamp() {
        return CloudDates.parseTimestamp(UploadDateTime);
    }

    /**
     * The further named values; empty when there are none.
     */
    @JsonIgnore
    public HashMap<String, String> getAdditionalInformationMap() {
        return AdditionalInformation != null ? new HashMap<>(AdditionalInformation) : new HashMap<String, String>();
    }

    /**
     * The title, or, for a video without one, its recording (else upload) date as text.
     */
    @JsonIgnore
    public String getTitleOrTimeStamp() {
        if (!StringUtils.isBlank(Title)) {
            return Title;
        }
        long date = CloudDates.parseTimestamp(RecordedDate);
        if (date == -1) {
            date = getUploadDateAsUnixTimestamp();
        }
        return date == -1 ? "" : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(date));
    }

    @Override
    public String toString() {
        return String.format("%s (%s)", Title, Id);
    }

    /**
     * Shows the video's thumbnail in the view.
     */
    public void loadInto(android.widget.ImageView view) {
        com.bumptech.glide.Glide.with(view.getContext()).load(ThumbnailUrl).centerCrop().into(view);
    }

    /**
     * The thumbnail, downloaded now (not on the main thread); null when it cannot be had.
     */
    public android.graphics.Bitmap tryFetchThumbnail(android.content.Context context) {
        if (StringUtils.isBlank(ThumbnailUrl)) {
            return null;
        }
        java.net.HttpURLConnection connection = null;
        try {
            connection = (java.net.HttpURLConnection) new java.net.URL(ThumbnailUrl).openConnection();
            try (java.io.InputStream in = connection.getInputStream()) {
                return android.graphics.BitmapFactory.decodeStream(in);
            }
        } catch (java.io.IOException e) {
            com.evvalor.utilities.DebugLogger.logErrorWithThrowable(VideoItem.class, e, "Thumbnail of %s not fetched", Id);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Opens the video in the analyzer: this device's copy of it, or, when there is none yet, the
     * import that makes one.
     */
    public void analyze(Activity activity) {
        final LockerRecording local = getLocalCache();
        if (local != null) {
            activity.startActivity(com.evvalor.androideye.critique.AnalyzeActivity.createIntent(activity, local));
        } else {
            importVideo(activity);
        }
    }

    /**
     * Handles the video's menu: import, copy its link, share.
     */
    public android.view.MenuItem.OnMenuItemClickListener getOnMenuClickListener(final androidx.fragment.app.FragmentActivity activity) {
        return item -> {
            final int id = item.getItemId();
            if (id == com.evvalor.apps.coachseye.free.R.id.import_video) {
                importVideo(activity);
            } else if (id == com.evvalor.apps.coachseye.free.R.id.copy_url) {
                final android.content.ClipboardManager clipboard =
                        (android.content.ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(android.content.ClipData.newPlainText(Title, Url));
            } else if (id == com.evvalor.apps.coachseye.free.R.id.share) {
                com.evvalor.androideye.share.ShareLauncher.launch(activity, this);
            } else {
                return false;
            }
            return true;
        };
    }
}
