/*
 * Composites critiques in the background. Each intent is resolved to a recording, and a critique
 * not yet composited gets a new composite path and is handed to the local encoder. Encoder
 * progress goes into the shared progress cache under the critique's id, where UI code reads it
 * through progressFor. On completion the path is stored on the critique and its thumbnail is
 * refreshed.
 */
package com.evvalor.androideye.composite;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.evvalor.android.rx.ProgressCache;
import com.evvalor.androideye.RecordingIntents;
import com.evvalor.androideye.data.Critique;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.ThumbnailUpdater;
import com.evvalor.utilities.DebugLogger;
import com.google.common.base.Preconditions;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;

public class CompositeService extends IntentService
{
    /**
     * Static and public so that the composited check and the encode start in handleCritique are
     * serialized with any other code that locks on it.
     */
    public static final Object lock = new Object();

    public static class CompositeProgressCache extends ProgressCache<Long, Float>
    {
        public Observable<Float> progressFor(Critique critique)
        {
            synchronized (progressCache)
            {
                // A subject already cached for this id is shared, so a late caller immediately
                // sees the latest progress value.
                final BehaviorSubject<Float> subject = getSubject(critique.getId());
                if (subject != null)
                {
                    return subject.asObservable();
                }

                // A composited critique reports 1.0 and completes at once; otherwise a subject
                // seeded at 0.0 is cached so watchers show zero until updates arrive.
                return critique.isComposited()
                    ? Observable.just(Float.valueOf(1.0f))
                    : createSubject(critique.getId(), 0.0f).asObservable();
            }
        }
    }

    public static final CompositeProgressCache progressCache = new CompositeProgressCache();

    public CompositeService()
    {
        super(CompositeService.class.getSimpleName());
    }

    public static Action0 createCompositeAction(final Context context, final Critique critique, final String compositePath)
    {
        return new Action0()
        {
            @Override
            public void call()
            {
                compose(critique, compositePath, context);
            }
        };
    }

    private static void compose(Critique critique, String compositePath, Context context)
    {
        critique.setCompositePath(compositePath);

        // Once the path is set, the critique must report itself composited; if not,
        // IllegalArgumentException is thrown inside the completion action.
        Preconditions.checkArgument(critique.isComposited(), "WTF");

        critique.updateThumbnail(context, critique.getVideoSource(), null, ThumbnailUpdater.UpdateMode.INIT);
    }

    /**
     * Composites the critique unless it has already been composited.
     */
    private void handleCritique(Critique critique)
    {
        synchronized (lock)
        {
            if (!critique.isComposited())
            {
                String compositePath = critique.createCompositePath();

                DebugLogger.logDebugIfEnabled(this, "Compositing: %s -> %s", critique.getSourcePath(), compositePath);

                // The completion action runs before the cached subject receives onCompleted, so
                // the path and thumbnail are in place when watchers see the end.
                com.evvalor.androideye.encoder.service.local.LocalEncoder.encode(this, critique, compositePath, true)
                    .doOnCompleted(createCompositeAction(this, critique, compositePath))
                    .subscribe(progressCache.getOrCreateSubject(critique.getId(), null));
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Recording recording = RecordingIntents.getRecordingFromIntent(intent);
        if (recording instanceof Critique)
        {
            handleCritique((Critique) recording);
        }
    }
}
