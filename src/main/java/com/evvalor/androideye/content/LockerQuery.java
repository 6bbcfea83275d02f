package com.evvalor.androideye.content;

/**
 * The columns a Locker is read from (see Locker(Cursor, Cursor)), including the count of its
 * videos that are not being removed.
 */
public interface LockerQuery {
    /**
     * Qualifies a column of the lockers table, which the member queries join with lockerMembers.
     */
    String SQL_LOCKERS = "lockers.";

    String[] PROJECTION = {
            SQL_LOCKERS + "lockerId AS lockerId",
            SQL_LOCKERS + "organizationId AS organizationId",
            SQL_LOCKERS + "name AS name",
            SQL_LOCKERS + "logoUrl AS logoUrl",
            SQL_LOCKERS + "bannerUrl AS bannerUrl",
            SQL_LOCKERS + "inviteUrl AS inviteUrl",
            SQL_LOCKERS + "syncTime AS syncTime",
            SQL_LOCKERS + "isSynced AS isSynced",
            LockerTables.VideoCountSubquery.videoCountSql,
    };
}
