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
}
