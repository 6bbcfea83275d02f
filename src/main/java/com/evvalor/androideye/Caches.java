package com.evvalor.androideye;

import com.evvalor.android.rx.ProgressCache;
import com.evvalor.androideye.cloud.content.ContentTaskDispatcher;

public class Caches {
    /**
     * Process-wide instances created when the class loads; they live as long as the process.
     */
    public final static ProgressCache<Long, Float> floatsByLongId = new ProgressCache<>();
    public final static ProgressCache<String, Float> floatsByName = new ProgressCache<>();
    public final static ProgressCache<Long, Float> floatsByLongKey = new ProgressCache<>();
    public final static ContentTaskDispatcher cloudContent = new ContentTaskDispatcher();

    /**
     * Progress streams by what the screens know of a video.
     */
    public static class Progress {
        /**
         * The import progress, from 0 to 1, of the cloud video with the id into this device's
         * recording of it, in any locker (the importer publishes it in floatsByName as
         * "import-{recording id}"). It waits until the importer has made that recording.
         */
        public static rx.Observable<Float> forVideoId(final String videoId) {
            return rx.Observable.interval(0, 500, java.util.concurrent.TimeUnit.MILLISECONDS)
                    .map(tick -> (com.evvalor.androideye.data.Recording) com.getbase.android.db.d.f
                            .a(com.evvalor.androideye.content.LocalVideosProvider.LockerUris.allRecordingsUri())
                            .a("CloudId=?", new String[]{videoId})
                            .a(com.evvalor.androideye.data.RecordingStore.getResolver())
                            .a(com.evvalor.androideye.data.RecordingStore::recordingFromCursor, (Object) null))
                    .filter(recording -> recording != null)
                    .first()
                    .flatMap(recording -> floatsByName.observe("import-" + recording.getId(), 0f));
        }
    }
}
