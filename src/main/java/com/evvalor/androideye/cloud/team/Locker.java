/*
 * Models a locker, whose JSON "teamId" maps to lockerId, built from JSON, from a database row with
 * an optional members cursor, or from a Parcel, and written back as ContentValues or a Parcel.
 * Permission checks ask the current AccountSession whether the user owns the locker, and rename
 * and delete are refused for the locker whose id equals the current user's id. updateSyncTime
 * stores the new time and passes the full ContentValues on with the locker URI and content
 * resolver. Equality and hashing treat members as an unordered set.
 */
package com.evvalor.androideye.cloud.team;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.evvalor.androideye.cloud.user.AccountInfo;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.StringUtils;
import com.evvalor.utilities.sql.SQL;

import java.util.Collections;
import java.util.List;

/**
 * <p>Contains information about a locker.</p>
 *
 * The members field is only filled in by the cursor constructor when a members cursor is given.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Locker implements Parcelable {
    public String organizationId;
    @JsonProperty("teamId")
    public String lockerId;
    public String name;
    public String logoImageUrl;
    public String bannerImageUrl;
    public List<Member> members;
    public String inviteUrl;

    /**
     * Local-only state kept out of JSON; lockers bound from JSON keep this default of true.
     */
    @JsonIgnore
    public boolean isSynced = true;
    /**
     * -1 marks a locker that has never synced, and the cursor path falls back to it when syncTime
     * is null.
     */
    @JsonIgnore
    public long lastSync = -1;
    
    /**
     * Filled only from the cursor; it is not parcelled, not written to ContentValues and not part
     * of equals or hashCode.
     */
    @JsonIgnore
    public int videoCount;
    
    public static final Parcelable.Creator<Locker> CREATOR = new Creator<Locker>() {
        @Override
        public Locker createFromParcel(Parcel source) {
            return new Locker(source);
        }

        @Override
        public Locker[] newArray(int size) {
            return new Locker[size];
        }
    };


    public Locker() {
    }

    /**
     * Columns are read by name; a null syncTime becomes -1, a null videoCount becomes 0, and
     * members stays null without a cursor, which getMembers reports as an empty list.
     */
    public Locker(Cursor row, Cursor members) {
        organizationId = SQL.getString(row, "organizationId");
        lockerId = SQL.getString(row, "lockerId");
        name = SQL.getString(row, "name");
        logoImageUrl = SQL.getString(row, "logoUrl");
        bannerImageUrl = SQL.getString(row, "bannerUrl");
        inviteUrl = SQL.getString(row, "inviteUrl");
        lastSync = Optional.fromNullable(SQL.getLong(row, "syncTime")).or(-1l);
        isSynced = SQL.getBoolean(row, "isSynced");
        videoCount = Optional.fromNullable(SQL.getInt(row, "videoCount")).or(0);
        if (members != null) {
        		this.members = new com.getbase.android.db.b.c(members).a(Member::new).toList();
        }
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, with name before lockerId,
     * so changing one side alone corrupts the parcel; videoCount is not carried and comes back as
     * 0.
     */
    protected Locker(Parcel source) {
        organizationId = source.readString();
        name = source.readString();
        lockerId = source.readString();
        logoImageUrl = source.readString();
        bannerImageUrl = source.readString();
        inviteUrl = source.readString();
        lastSync = source.readLong();
        isSynced = source.readInt() != 0;
        members = source.createTypedArrayList(Member.CREATOR);
    }

    /**
     * Returns either a drawable resource id or the URL string, so whatever loads it must accept
     * both types; a blank URL falls back to the default logo.
     */
    public Object getLogoSource() {
        return StringUtils.isBlank(logoImageUrl) ? R.drawable.default_team_logo : logoImageUrl;
    }

    public Object getBannerSource() {
        return StringUtils.isBlank(bannerImageUrl)
               ? R.drawable.default_team_banner
               : bannerImageUrl;
    }

    /**
     * Ownership is decided by AccountInfo.isOwner against the session's current account info.
     */
    public boolean canEdit() {
        AccountSession session = AccountSession.getInstance();
        AccountInfo info = session.getAccountInfo();
        return AccountInfo.isOwner(info, this);
    }

    public boolean canRename() {
        // The locker whose id matches the current user's id cannot be renamed, even by its owner.
        return canEdit() && !isCurrentUser();
    }

    public boolean canDelete() {
        // The same rule as canRename applies to deletion.
        return canEdit() && !isCurrentUser();
    }

    private boolean isCurrentUser() {
        return TextUtils.equals(lockerId, RecordingStore.getCurrentUserTechSmithId());
    }

    @JsonIgnore
    public ContentValues getContentValues() {
        final ContentValues values = new ContentValues();

        values.put("lockerId", lockerId);
        values.put("organizationId", organizationId);
        values.put("name", name);
        values.put("logoUrl", logoImageUrl);
        values.put("bannerUrl", bannerImageUrl);
        values.put("inviteUrl", inviteUrl);
        // syncTime is written even when it is still -1, and videoCount is not part of these
        // values.
        values.put("syncTime", lastSync);
        values.put("isSynced", isSynced);

        return values;
    }

    /**
     * A null time throws NullPointerException when unboxed into the long field; getContentValues
     * then supplies every column, not just syncTime, so other field changes go out with it.
     */
    public void updateSyncTime(Long time) {
        lastSync = time;
        com.getbase.android.db.d.f.d(LocalVideosProvider.LockerUris.lockerUri(lockerId)).a(getContentValues())
                .a(RecordingStore.getResolver());
    }

    public Long getLastSyncTime() {
        return lastSync;
    }

    @Override
    public String toString() {
        return String.format("%s (%s)", lockerId, name);
    }

    /**
     * lastSync and videoCount are ignored, and members are compared with hasSameMembers, so their
     * order does not matter.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Locker) {
            Locker that = (Locker) o;
            return TextUtils.equals(this.organizationId, that.organizationId)
                    && TextUtils.equals(this.name, that.name)
                    && TextUtils.equals(this.lockerId, that.lockerId)
                    && TextUtils.equals(this.logoImageUrl, that.logoImageUrl)
                    && TextUtils.equals(this.bannerImageUrl, that.bannerImageUrl)
                    && TextUtils.equals(this.inviteUrl, that.inviteUrl)
                    && this.isSynced == that.isSynced
                    && hasSameMembers(that.getMembers());
        }

        return false;
    }

    /**
     * Two-way containsAll, so [A, A, B] and [B, A] count as the same members.
     */
    private boolean hasSameMembers(List<Member> otherMembers) {
        return getMembers().containsAll(otherMembers) && otherMembers.containsAll(getMembers());
    }

    @Override
    public int hashCode() {
        // Members enter as a sum of their hashes so list order does not change the result,
        // matching equals; isSynced is left out, which still keeps equal lockers hashing alike.
        return Objects.hashCode(organizationId,
                                name,
                                lockerId,
                                logoImageUrl,
                                bannerImageUrl,
                                sumHashCodes(getMembers()),
                                inviteUrl);
    }

    /**
     * True when the session lacks full access but the current user still owns this locker.
     */
    public boolean hasDeleteOnlyAccess() {
		AccountSession session = AccountSession.getInstance();
		return !session.hasFullAccess()
				&& AccountInfo.isOwner(session.getAccountInfo(), this);

	}

    /**
     * Overflow simply wraps, and the sum is the same whatever the order of the list.
     */
    private static int sumHashCodes(List<?> objects) {
        int hash = 0;

        for (Object o : objects) {
            hash += o.hashCode();
        }

        return hash;
    }

    public List<Member> getMembers() {
    	// Never returns null, so equals, hashCode and callers can iterate without a check; the
    	// fallback empty list is immutable.
    	return Optional.fromNullable(members).or(Collections.emptyList());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(organizationId);
        dest.writeString(name);
        dest.writeString(lockerId);
        dest.writeString(logoImageUrl);
        dest.writeString(bannerImageUrl);
        dest.writeString(inviteUrl);
        dest.writeLong(Optional.fromNullable(lastSync).or(-1l));
        dest.writeInt(isSynced ? 1 : 0);
        // members may be null here, and the matching createTypedArrayList on the read side then
        // gives null as well.
        dest.writeTypedList(members);
    }
}
