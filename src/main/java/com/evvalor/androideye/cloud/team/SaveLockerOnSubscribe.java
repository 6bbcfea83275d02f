/*
 * Rx source that saves a locker step by step on the subscribing thread. An unsaved locker is first
 * created or merged through LockerRepository and emitted. Then each image whose URL is still a
 * local path is uploaded, and the locker is emitted again. The stream ends with onCompleted, or
 * with onError at the first exception.
 */
package com.evvalor.androideye.cloud.team;

import android.content.Context;

import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.utilities.StringUtils;

import rx.Subscriber;

public class SaveLockerOnSubscribe implements rx.Observable.OnSubscribe {
    private final Context context;
    private final Locker lockerToSave;

    @Override
    public void call(Object o) {
        // Raw OnSubscribe, so the untyped subscriber is cast before use.
        saveLocker((Subscriber) o);
    }

    public SaveLockerOnSubscribe(Context context, Locker lockerToSave) {
        this.context = context;
        this.lockerToSave = lockerToSave;
    }

    public void saveLocker(Subscriber<? super Locker> subscriber) {
        Locker saved = lockerToSave;
        try {
            if (lockerToSave.lockerId == null) {
                saved = LockerRepository.createOrMergeLocker(context, lockerToSave);
                // Copies the image paths from the input onto the created locker so the upload
                // checks below see the local paths picked before saving.
                saved.logoImageUrl = lockerToSave.logoImageUrl;
                saved.bannerImageUrl = lockerToSave.bannerImageUrl;
                subscriber.onNext(saved);
            }
            if (needsUpload(saved.logoImageUrl)) {
                // The upload's return value is not kept; the same saved object is emitted after
                // each upload.
                LockerRepository.uploadLockerImage(AndroidEyeApplication.getAuthenticator(), saved, "logoImage",
                        saved.logoImageUrl);
                subscriber.onNext(saved);
            }
            if (needsUpload(saved.bannerImageUrl)) {
                LockerRepository.uploadLockerImage(AndroidEyeApplication.getAuthenticator(), saved, "bannerImage",
                        saved.bannerImageUrl);
                subscriber.onNext(saved);
            }
            subscriber.onCompleted();
        } catch (Exception e) {
            subscriber.onError(e);
        }
    }

    // Local image paths still have to be uploaded, remote ones start with "http"
    public static boolean needsUpload(String imageUrl) {
        return imageUrl != null && !StringUtils.startsWithNonBlank(imageUrl, "http");
    }
}
