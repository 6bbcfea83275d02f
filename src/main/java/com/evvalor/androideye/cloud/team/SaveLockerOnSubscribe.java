package com.evvalor.androideye.cloud.team;

import android.content.Context;

import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.utilities.StringUtils;

import rx.e_2;

/**
 * Emits the locker after the create step and after each image upload, then completes. The first
 * exception is reported as an error, and no later step runs.
 */
public class SaveLockerOnSubscribe implements rx.a_2.b {
    private final Context context;
    private final Locker lockerToSave;

    @Override
    public void call(Object o) {
        saveLocker((e_2) o);
    }

    public SaveLockerOnSubscribe(Context context, Locker lockerToSave) {
        this.context = context;
        this.lockerToSave = lockerToSave;
    }

    public void saveLocker(e_2<? super Locker> subscriber) {
        Locker saved = lockerToSave;
        try {
            // Only lockers without an id are created. The local image paths are copied onto the
            // create result so the upload checks below still see them.
            if (lockerToSave.lockerId == null) {
                saved = LockerRepository.createOrMergeLocker(context, lockerToSave);
                saved.logoImageUrl = lockerToSave.logoImageUrl;
                saved.bannerImageUrl = lockerToSave.bannerImageUrl;
                subscriber.a(saved);
            }
            if (needsUpload(saved.logoImageUrl)) {
                LockerRepository.uploadLockerImage(AndroidEyeApplication.getAuthenticator(), saved, "logoImage",
                        saved.logoImageUrl);
                subscriber.a(saved);
            }
            if (needsUpload(saved.bannerImageUrl)) {
                LockerRepository.uploadLockerImage(AndroidEyeApplication.getAuthenticator(), saved, "bannerImage",
                        saved.bannerImageUrl);
                subscriber.a(saved);
            }
            // Completion is sent only after every step has succeeded.
            subscriber.a();
        } catch (Exception e) {
            subscriber.a(e);
        }
    }

    // Local image paths still have to be uploaded, remote ones start with "http"
    public static boolean needsUpload(String imageUrl) {
        return imageUrl != null && !StringUtils.startsWithNonBlank(imageUrl, "http");
    }
}
