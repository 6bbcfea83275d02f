package com.evvalor.androideye.encoder.service.local;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.evvalor.androideye.data.Critique;

import java.io.File;

import rx.Observable;

/**
 * Encodes on the device: a span of a video into a new file, or a critique into its composite.
 * Each Observable does its work on the thread that subscribes to it and emits progress from 0 to 1.
 */
public class LocalEncoder
{
    /**
     * Writes [inPoint, outPoint) of the video at source to output, no larger than maxWidth x
     * maxHeight (the box turns with a portrait video). A subscriber that falls behind gets the
     * latest progress.
     */
    public static Observable<Float> encode(Activity activity, Uri source, File output,
                                           int maxWidth, int maxHeight, int inPoint, int outPoint)
    {
        return Observable.create(new VideoTranscoder(activity.getApplicationContext(), source, output,
                                                     maxWidth, maxHeight, inPoint, outPoint))
            .onBackpressureLatest();
    }

    /**
     * Composites the critique into outputPath; see {@link CompositeEncoder#composite}.
     */
    public static Observable<Float> encode(Context context, Critique critique, String outputPath, boolean highResolution)
    {
        return CompositeEncoder.composite(context, critique, outputPath, highResolution);
    }

    private LocalEncoder()
    {
    }
}
