package com.evvalor.androideye.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.android.gms.ads.AdRequest;

/**
 * Fills in what every ad request of the app asks for: keywords of the app's subject and, in a
 * debuggable build, test ads on the emulator.
 */
public class AdRequestConfigurator {
    public static AdRequest.Builder configure(Context context, AdRequest.Builder builder) {
        builder.addKeyword("sports").addKeyword("coaching").addKeyword("video analysis");
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        }
        return builder;
    }
}
