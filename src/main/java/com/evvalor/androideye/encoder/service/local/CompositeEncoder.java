package com.evvalor.androideye.encoder.service.local;

import android.content.Context;

import com.evvalor.androideye.composite.CompositeExporter;
import com.evvalor.androideye.composite.VideoResolution;
import com.evvalor.androideye.data.Critique;

import rx.Observable;

/**
 * Renders a critique, with its drawings, zooms and voice-over, into a video file.
 */
public class CompositeEncoder
{
    /**
     * The composite runs on the subscribing thread and emits its progress from 0 to 1; it ends
     * with completion once the file is written.
     *
     * @param outputPath     Where the video goes.
     * @param highResolution True for a longer side of 1280, false for 720.
     */
    public static Observable<Float> composite(Context context, Critique critique, String outputPath, boolean highResolution)
    {
        VideoResolution target = highResolution
                                 ? VideoResolution.create1280p(outputPath)
                                 : VideoResolution.create720p(outputPath);
        return Observable.create(new CompositeExporter(context.getApplicationContext(), critique, target));
    }

    private CompositeEncoder()
    {
    }
}
