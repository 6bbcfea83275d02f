/*
 * Holds a user's cloud account details, which Jackson binds from JSON while skipping unknown keys,
 * and carries them between Android components as a Parcelable. AccountInfo and its nested
 * InAppFeaturesInfo, DeviceInfo, LimitInfo and TrialInfo each parcel themselves. Because a Parcel
 * is read back by position, each writeToParcel must write fields in the same order its Parcel
 * constructor reads them. getExpirationText and hasPersonalSubscription both depend on isExpired,
 * which compares the parsed expirationDate with the current time. The static isOwner decides
 * whether an account owns a locker, using the recording store's locker id or the account's
 * sharedStorageId.
 */
package com.evvalor.androideye.cloud.user;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.cloudsdk.CloudDates;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.utilities.DateFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Unknown keys in the JSON are skipped rather than failing deserialization, so extra server fields
 * don't break binding; each nested type carries the same setting.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountInfo implements Parcelable {

    public String type;
    public String term;
    public String payPeriodStart;
    public String expirationDate;
    /**
     * Boxed so a key missing from the JSON stays null; equals compares these two, but hashCode
     * leaves them out.
     */
    public Boolean isStripeCustomer;
    public Boolean willRenew;
    public String state;
    public InAppFeaturesInfo inAppFeatures;
    public LimitInfo storage;
    /**
     * isOwner compares this with a locker's organizationId to decide ownership.
     */
    public String sharedStorageId;
    public LimitInfo memberSlots;
    public DeviceInfo devices;
    public List<TrialInfo> availableTrials;

    /**
     * Default constructor, needed by Jackson.
     */
    public AccountInfo() {
    }

    /**
     * The Android framework finds this field by its name CREATOR when unparceling, so nothing here
     * calls it directly.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AccountInfo> CREATOR = new Parcelable.Creator<AccountInfo>() {
        public AccountInfo createFromParcel(Parcel in) {
            return new AccountInfo(in);
        }

        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes; moving or adding a field on only one side
     * shifts every later read onto the wrong value.
     */
    private AccountInfo(Parcel in) {
        type = in.readString();
        term = in.readString();
        payPeriodStart = in.readString();
        expirationDate = in.readString();
        state = in.readString();
        storage = in.readParcelable(LimitInfo.class.getClassLoader());
        sharedStorageId = in.readString();
        memberSlots = in.readParcelable(LimitInfo.class.getClassLoader());
        devices = in.readParcelable(DeviceInfo.class.getClassLoader());
        inAppFeatures = in.readParcelable(InAppFeaturesInfo.class.getClassLoader());
        // Pairs with writeTypedList; a null list written there comes back as null here.
        availableTrials = in.createTypedArrayList(TrialInfo.CREATOR);
        // The two Boolean fields travel as "true"/"false" strings, or "null" when unset.
        // parseBoolean turns anything but "true" (any case) into false, so after unparceling these
        // are never null.
        String isStripeString = in.readString();
        isStripeCustomer = Boolean.parseBoolean(isStripeString);
        String willRenewString = in.readString();
        willRenew = Boolean.parseBoolean(willRenewString);
    }

    /**
     * Check if this AccountInfo object is identical to the other AccountInfo object
     *
     * @param obj
     * @return check if the member variables are equal
     */
    @Override public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(obj instanceof AccountInfo)) {
            return false;
        }
        AccountInfo info = (AccountInfo) obj;
        // TextUtils.equals and Objects.equal both count two nulls as equal, so fields unset on
        // both sides match; nested objects compare through their own equals.
        return TextUtils.equals(type, info.type)
                && TextUtils.equals(term, info.term)
                && TextUtils.equals(payPeriodStart, info.payPeriodStart)
                && TextUtils.equals(expirationDate, info.expirationDate)
                && TextUtils.equals(state, info.state)
                && Objects.equal(storage, info.storage)
                && Objects.equal(sharedStorageId, info.sharedStorageId)
                && Objects.equal(memberSlots, info.memberSlots)
                && Objects.equal(devices, info.devices)
                && Objects.equal(inAppFeatures, info.inAppFeatures)
                && Objects.equal(availableTrials, info.availableTrials)
                && Objects.equal(isStripeCustomer, info.isStripeCustomer)
                && Objects.equal(willRenew, info.willRenew);
    }

    public String getSubscriptionDescription(Context context) {
        String format = context.getString(R.string.account_subscription_term_format);
        // type must be non-null here; for type "pro" and term "monthly" the format receives "PRO"
        // and "monthly" as its two arguments.
        return String.format(format, type.toUpperCase(), term);
    }

    public String getExpirationText(Context context) {
        boolean expired = isExpired();
        // The same date is shown with past or future wording, chosen by isExpired.
        int textResId = (expired)
                ? R.string.account_subscription_expired_on
                : R.string.account_subscription_expires_on;
        return context.getString(textResId, DateFormatter.formatDate(expirationDate));
    }

    @Override public int hashCode() {
        // Hashes a subset of the fields that equals compares, so two objects that are equal still
        // produce the same hash.
        return Objects.hashCode(type, term, payPeriodStart, expirationDate, state, storage, sharedStorageId, memberSlots, devices, inAppFeatures);
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(term);
        dest.writeString(payPeriodStart);
        dest.writeString(expirationDate);
        dest.writeString(state);
        dest.writeParcelable(storage, flags);
        dest.writeString(sharedStorageId);
        dest.writeParcelable(memberSlots, flags);
        dest.writeParcelable(devices, flags);
        dest.writeParcelable(inAppFeatures, flags);
        dest.writeTypedList(availableTrials);
        // String.valueOf on a null Boolean gives "null", which the Parcel constructor reads back
        // as false.
        dest.writeString(String.valueOf(isStripeCustomer));
        dest.writeString(String.valueOf(willRenew));
    }

    /**
     * Checks to see if the expiration date on this AccountInfo object has passed.
     *
     * @return Whether or not this user is currently expired (false if there is no expiration date)
     */
    public boolean isExpired() {
        // A null or empty expirationDate counts as not expired. Otherwise the parsed timestamp is
        // compared with System.currentTimeMillis, and a date equal to the current millisecond is
        // not yet expired.
        return !(Strings.isNullOrEmpty(this.expirationDate))
                && CloudDates.parseTimestamp(this.expirationDate) < System.currentTimeMillis();
    }

    /**
     * Checks if the user's account is type pro or vip and they have an active subscription.
     *
     * @return true if user has pro or vip subscription, false otherwise
     */
    public boolean hasPersonalSubscription() {
        // The match is exact and case-sensitive: "vip" and "pro" pass but "Pro" does not. A "pro"
        // account whose expirationDate is in the past still returns false.
        return type != null && (type.equals("vip") || type.equals("pro")) && !isExpired();
    }

    /**
     * Gets the number of devices registered to the user's account
     *
     * @return the number of devices
     */
    public int getRegisteredDeviceCount() {
        int returnValue = 0;
        // A missing devices object or a null registered list both count as zero devices.
        if (devices != null && devices.registered != null) {
            returnValue = devices.registered.size();
        }
        return returnValue;
    }

    /**
     * Checks whether or not the passed in {@link AccountInfo} "owns" the
     * {@link com.evvalor.androideye.cloud.team.Locker} {@code l}.
     *
     * @param accountInfo The account info to match against the locker.
     * @param l           The locker.
     * @return True if account info owns the locker, false otherwise.
     */
    public static boolean isOwner(AccountInfo accountInfo, com.evvalor.androideye.cloud.team.Locker l) {
        // A null locker is never owned, even when accountInfo is set.
        if (l == null) {
            return false;
        } else if (TextUtils.equals(l.lockerId, RecordingStore.getLockerId())) {
            return true;
        } else {
            // Objects.equal treats two nulls as equal, so an account with no sharedStorageId
            // matches a locker with no organizationId.
            return (accountInfo != null)
                    && Objects.equal(accountInfo.sharedStorageId, l.organizationId);
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class InAppFeaturesInfo implements Parcelable {
        /**
         * Primitive fields default to false, so features missing from the JSON read as disabled.
         */
        public boolean deviceToDevice, exportInHD, freeBinary, goPro, importFromCloud, lockerBackup, premiumTools, sharing, instantReplayBinary;

        @SuppressWarnings("unused")
        public static final Parcelable.Creator<InAppFeaturesInfo> CREATOR = new Parcelable.Creator<InAppFeaturesInfo>() {
            public InAppFeaturesInfo createFromParcel(Parcel in) {
                return new InAppFeaturesInfo(in);
            }

            public InAppFeaturesInfo[] newArray(int size) {
                return new InAppFeaturesInfo[size];
            }
        };

        /**
         * Reads nine strings in the same order writeToParcel writes them; each flag becomes true
         * only if its string is "true", ignoring case.
         */
        private InAppFeaturesInfo(Parcel in) {
            String stringHolder = in.readString();
            deviceToDevice = Boolean.parseBoolean(stringHolder);
            stringHolder = in.readString();
            exportInHD = Boolean.parseBoolean(stringHolder);
            stringHolder = in.readString();
            freeBinary = Boolean.parseBoolean(stringHolder);
            stringHolder = in.readString();
            goPro = Boolean.parseBoolean(stringHolder);
            stringHolder = in.readString();
            importFromCloud = Boolean.parseBoolean(stringHolder);
            stringHolder = in.readString();
            lockerBackup = Boolean.parseBoolean(stringHolder);
            stringHolder = in.readString();
            premiumTools = Boolean.parseBoolean(stringHolder);
            stringHolder = in.readString();
            sharing = Boolean.parseBoolean(stringHolder);
            stringHolder = in.readString();
            instantReplayBinary = Boolean.parseBoolean(stringHolder);
        }

        /**
         * Jackson builds instances through this no-argument constructor; the Parcel constructor is
         * used only by CREATOR.
         */
        public InAppFeaturesInfo() {
        }

        @Override public int describeContents() {
            return 0;
        }

        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(Boolean.toString(deviceToDevice));
            dest.writeString(Boolean.toString(exportInHD));
            dest.writeString(Boolean.toString(freeBinary));
            dest.writeString(Boolean.toString(goPro));
            dest.writeString(Boolean.toString(importFromCloud));
            dest.writeString(Boolean.toString(lockerBackup));
            dest.writeString(Boolean.toString(premiumTools));
            dest.writeString(Boolean.toString(sharing));
            dest.writeString(Boolean.toString(instantReplayBinary));
        }

        @Override public boolean equals(Object obj) {
            if (!(obj instanceof InAppFeaturesInfo)) {
                return false;
            }
            InAppFeaturesInfo info = (InAppFeaturesInfo) obj;
            // Objects.equal autoboxes these primitive booleans, so each comparison behaves like
            // ==.
            return Objects.equal(deviceToDevice, info.deviceToDevice)
                    && Objects.equal(exportInHD, info.exportInHD)
                    && Objects.equal(freeBinary, info.freeBinary)
                    && Objects.equal(goPro, info.goPro)
                    && Objects.equal(importFromCloud, info.importFromCloud)
                    && Objects.equal(lockerBackup, info.lockerBackup)
                    && Objects.equal(premiumTools, info.premiumTools)
                    && Objects.equal(sharing, info.sharing)
                    && Objects.equal(instantReplayBinary, info.instantReplayBinary);
        }

        @Override public int hashCode() {
            return Objects.hashCode(deviceToDevice, exportInHD, freeBinary, goPro, importFromCloud, lockerBackup, premiumTools, sharing, instantReplayBinary);
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DeviceInfo implements Parcelable {
        /**
         * Boxed so an absent limit stays null; writeValue and readValue carry that null through
         * the parcel.
         */
        public Integer limit;
        public ArrayList<String> registered;

        public DeviceInfo() {
        }

        @SuppressWarnings("unused")
        public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {
            public DeviceInfo createFromParcel(Parcel in) {
                return new DeviceInfo(in);
            }

            public DeviceInfo[] newArray(int size) {
                return new DeviceInfo[size];
            }
        };

        private DeviceInfo(Parcel in) {
            limit = (Integer) in.readValue(Integer.class.getClassLoader());
            // Pairs with writeStringList; getRegisteredDeviceCount counts this list's entries.
            registered = in.createStringArrayList();
        }

        @Override public int describeContents() {
            return 0;
        }

        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(limit);
            dest.writeStringList(registered);
        }

        @Override public boolean equals(Object obj) {
            if (!(obj instanceof DeviceInfo)) {
                return false;
            }
            DeviceInfo info = (DeviceInfo) obj;
            return Objects.equal(limit, info.limit)
                    && Objects.equal(registered, info.registered);
        }

        @Override public int hashCode() {
            return Objects.hashCode(limit, registered);
        }
    }

    /**
     * A class that contains info about a category with an upper limit
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LimitInfo implements Parcelable {
        /**
         * Byte counts, as getUsedGB and getLimitGB divide by 1024^3. The arithmetic methods below
         * unbox both fields, so each method needs its fields set.
         */
        public Long limit;
        public Long used;

        public LimitInfo() {
        }

        @SuppressWarnings("unused")
        public static final Parcelable.Creator<LimitInfo> CREATOR = new Parcelable.Creator<LimitInfo>() {
            public LimitInfo createFromParcel(Parcel in) {
                return new LimitInfo(in);
            }

            public LimitInfo[] newArray(int size) {
                return new LimitInfo[size];
            }
        };

        private LimitInfo(Parcel in) {
            limit = (Long) in.readValue(Long.class.getClassLoader());
            used = (Long) in.readValue(Long.class.getClassLoader());
        }

        /**
         * Produces a pretty string showing the amount used and available
         *
         * @param context
         * @return A human-readable description of the storage in this account.
         */
        public String prettyPrint(Context context) {
            // The resource string receives the used percentage and the limit in GB, in that order.
            return context.getString(R.string.account_storage_available, getPercent(), getLimitGB());
        }

        /**
         * @return The calculated percent of storage used.
         */
        public double getPercent() {
            // A limit of 0 or less yields 0 instead of dividing by zero. For example, used
            // 536870912 and limit 2147483648 give 0.25 * 100 = 25.0.
            return (limit > 0)
                    ? (double) used / limit * 100.0
                    : 0;
        }

        /**
         * @return Storage used, in GB.
         */
        public double getUsedGB() {
            // For example, 1073741824 bytes gives 1.0 and 5368709120 gives 5.0.
            return used / (1024.0 * 1024 * 1024);
        }

        /**
         * @return Maximum available storage, in GB.
         */
        public double getLimitGB() {
            return limit / (1024.0 * 1024 * 1024);
        }

        /**
         * @return The amount of storage remaining, in bytes.
         */
        public long getRemaining() {
            // Clamped at zero when usage exceeds the limit: with limit 100 and used 150, this
            // returns 0 rather than -50.
            return Math.max(0, limit - used);
        }

        /**
         * @return True if the usage has exceeded the limit.
         */
        @JsonIgnore
        public boolean isOverLimit() {
            // @JsonIgnore stops Jackson from treating this is-getter as an "overLimit" property.
            // Equal values are not over the limit.
            return used > limit;
        }

        @Override public boolean equals(Object obj) {
            if (!(obj instanceof LimitInfo)) {
                return false;
            }
            LimitInfo info = (LimitInfo) obj;
            return Objects.equal(limit, info.limit)
                    && Objects.equal(used, info.used);
        }

        @Override public int hashCode() {
            return Objects.hashCode(limit, used);
        }

        @Override public int describeContents() {
            return 0;
        }

        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(limit);
            dest.writeValue(used);
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TrialInfo implements Parcelable {
        public String trialName;
        public String product;
        /**
         * Kept as the string received from the JSON, not parsed into a number.
         */
        public String durationInDays;

        @SuppressWarnings("unused")
        public static final Parcelable.Creator<TrialInfo> CREATOR = new Parcelable.Creator<TrialInfo>() {
            public TrialInfo createFromParcel(Parcel in) {
                return new TrialInfo(in);
            }

            public TrialInfo[] newArray(int size) {
                return new TrialInfo[size];
            }
        };

        /**
         * Reads in the same order writeToParcel writes: trialName, product, then durationInDays.
         */
        private TrialInfo(Parcel in) {
            trialName = in.readString();
            product = in.readString();
            durationInDays = in.readString();
        }

        public TrialInfo() {
        }

        @Override public int describeContents() {
            return 0;
        }

        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(trialName);
            dest.writeString(product);
            dest.writeString(durationInDays);
        }

        @Override public int hashCode() {
            return Objects.hashCode(trialName, product, durationInDays);
        }

        @Override public boolean equals(Object obj) {
            if (obj instanceof TrialInfo) {
                TrialInfo other = (TrialInfo) obj;
                return Objects.equal(trialName, other.trialName)
                        && Objects.equal(product, other.product)
                        && Objects.equal(durationInDays, other.durationInDays);
            } else {
                return false;
            }
        }
    }
}
