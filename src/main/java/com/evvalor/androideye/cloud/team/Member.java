/*
 * Models a team member that can come from JSON, a database row or a Parcel, and can be written to
 * ContentValues or a Parcel. The join date is kept as a string: the cursor path formats the stored
 * timestamp with CloudDates, while equals, hashCode and getContentValues parse it back, so two
 * strings for the same instant compare equal. The name helpers skip blank parts and fall back to a
 * value the caller supplies, and loadImage shows the profile image through Glide with an initials
 * placeholder.
 */
package com.evvalor.androideye.cloud.team;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.evvalor.androideye.data.TagFilterable;
import com.evvalor.androideye.transform.CircleTransformation;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.cloudsdk.CloudDates;
import com.evvalor.utilities.ScaleUnit;
import com.evvalor.utilities.StringUtils;
import com.evvalor.utilities.sql.SQL;
import com.evvalor.widget.TextDrawable;

import java.util.Collection;
import java.util.Collections;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Member implements Parcelable, TagFilterable {

    public static final Parcelable.Creator<Member> CREATOR = new Creator<Member>() {
        @Override
        public Member createFromParcel(Parcel source) {
            return new Member(source);
        }

        @Override
        public Member[] newArray(int size) {
            return new Member[size];
        }
    };

    public String firstName;
    public String lastName;
    public String memberStatus;
    public String profileImageUrl;
    /**
     * Held as a date string rather than a number; joinTimestamp gives the parsed form.
     */
    public String joinDate;
    public String techSmithId;

    public Member() { }

    /**
     * The row stores joinDate as a timestamp, which is formatted into the string form that
     * joinTimestamp later parses.
     */
    public Member(Cursor row) {
        techSmithId = SQL.getString(row, "memberId");
        firstName = SQL.getString(row, "firstName");
        lastName = SQL.getString(row, "lastName");
        profileImageUrl = SQL.getString(row, "profileImage");
        joinDate =
                CloudDates.formatDate(SQL.getLong(row, "joinDate"));
        memberStatus = SQL.getString(row, "memberStatus");
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them.
     */
    private Member(Parcel source) {
        techSmithId = source.readString();
        firstName = source.readString();
        lastName = source.readString();
        profileImageUrl = source.readString();
        joinDate = source.readString();
        memberStatus = source.readString();
    }

    /**
     * Picks the first non-blank of first then last name; for example, first "" and last "Lee"
     * gives "Lee", and both blank gives nullValue.
     */
    public String getShortName(String nullValue) {
        return FluentIterable.from(new String[]{firstName, lastName})
                .firstMatch(Predicates.not(StringUtils::isBlank))
                .or(nullValue);
    }

    /**
     * Gives "Last, First", or only the part that is present; a lone first name "Ana" gives "Ana"
     * with no comma.
     */
    public String getFormalName(String nullValue) {
        return formatName(", ", null, lastName, firstName).or(nullValue);
    }

    /**
     * Needs at least one character; formatName drops blank names before calling this.
     */
    private static String firstInitial(String name) {
        return name.substring(0, 1).toUpperCase();
    }

    /**
     * Joins uppercase first letters with no separator, so "ana" and "lee" give "AL" and a lone
     * last name gives one letter.
     */
    public String getInitials(String nullValue) {
        return formatName("", Member::firstInitial, firstName, lastName).or(nullValue);
    }

    /**
     * Drops blank parts, applies the transform to the rest (identity when null), and joins them
     * with glue; the result is absent when nothing is left, so each caller supplies its own
     * fallback.
     */
    public Optional<String> formatName(String glue,
                                       Function<String, String> transform,
                                       String... names) {
        Joiner join = Joiner.on(glue);
        transform = (transform == null)
                ? Functions.<String> identity()
                : transform;
        Function<String, String> withOptionalTransform = transform;
        String fullName = FluentIterable.from(names)
                .filter(Predicates.not(StringUtils::isBlank))
                .transform(withOptionalTransform)
                .join(join);

        if (fullName.length() > 0) {
            return Optional.of(fullName);
        } else {
            return Optional.absent();
        }
    }

    /**
     * equals, hashCode and getContentValues all use this parsed value rather than the raw string.
     */
    private long joinTimestamp() {
        return CloudDates.parseTimestamp(joinDate);
    }

    /**
     * The placeholder shows the member's initials, or the localized user string when the member
     * has no usable name.
     */
    public static void loadImage(ImageView picture, Member member) {
        final Context context = picture.getContext();
        Glide.with(picture.getContext())
                .load(member.profileImageUrl)
                .placeholder(new InitialsDrawable(context,
                        member.getInitials(context.getString(R.string.user))))
                .transform(new CircleTransformation(picture.getContext()))
                .into(picture);
    }

    /**
     * joinDate is compared as a parsed timestamp, and hashCode uses these same six fields, so
     * equal members hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Member) {
            Member that = (Member) o;
            return TextUtils.equals(this.techSmithId, that.techSmithId)
                    && TextUtils.equals(this.firstName, that.firstName)
                    && TextUtils.equals(this.lastName, that.lastName)
                    && TextUtils.equals(this.profileImageUrl, that.profileImageUrl)
                    && Objects.equal(this.joinTimestamp(), that.joinTimestamp())
                    && TextUtils.equals(this.memberStatus, that.memberStatus);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(techSmithId, firstName, lastName, profileImageUrl,
                                joinTimestamp(), memberStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(techSmithId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(profileImageUrl);
        dest.writeString(joinDate);
        dest.writeString(memberStatus);
    }

    @JsonIgnore
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("memberId", techSmithId);
        values.put("firstName", firstName);
        values.put("lastName", lastName);
        values.put("profileImage", profileImageUrl);
        // Stored as a timestamp, the form the cursor constructor reads back and formats.
        values.put("joinDate", joinTimestamp());
        values.put("memberStatus", memberStatus);
        return values;
    }

    @Override
    public String toString() {
        return String.format("%s %s %s", firstName, lastName, memberStatus);
    }

    /**
     * Draws the initials on a blue300 background and then a ring stroked in the same blue100 as
     * the text.
     */
    private static class InitialsDrawable extends TextDrawable {

        private final Paint paint = new Paint();

        public InitialsDrawable(Context context, CharSequence text) {
            super(text);

            int strokeColor = context.getResources().getColor(R.color.blue100);

            super.setTextColor(strokeColor);
            // The 24sp text size and the 2dp stroke are converted to pixels for the current
            // display.
            super.setTextSize((float) ScaleUnit.SP.toPixels(context, 24));
            super.setBackgroundColor(context.getResources().getColor(R.color.blue300));

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ScaleUnit.DP.toPixels(context, 2));
            paint.setAntiAlias(true);
            paint.setColor(strokeColor);
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);

            // The radius is pulled in by half the stroke so the ring, which is centred on that
            // radius, stays inside the bounds; the width is halved as an int, so 96px wide with a
            // 4px stroke gives 48 - 2 = 46, and 97px gives the same.
            float radius = (getBounds().width() / 2) - paint.getStrokeWidth() / 2f;
            canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), radius, paint);
        }

    }

    /**
     * Members carry no tags, so any tag filter sees an empty collection.
     */
    @Override
    public Collection<String> getTags() {
        return Collections.emptyList();
    }
}
