/*
 * Stands in for the device on the action camera's Wi-Fi: starts the camera stand-in, puts the
 * phone (Robolectric's Wi-Fi) on the camera's network, then runs the device console.
 */
package com.evvalor.gopro.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.evvalor.androideye.host.DeviceConsole;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.Collections;

/** The device console (its settings and commands), on the camera's Wi-Fi. */
@Config(shadows = {CameraConsole.PostingResultReceiver.class, CameraConsole.Mp4Retriever.class})
public class CameraConsole extends DeviceConsole {
    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(CameraConsole.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @Override
    public void run() throws Exception {
        new CameraStandIn().start();
        joinCameraWifi(RuntimeEnvironment.getApplication());
        super.run();
    }

    /**
     * A result sent to a ResultReceiver reaches it on the receiver's handler, as on a device
     * (Robolectric's calls it at once on the sender's thread, e.g. a service's worker).
     */
    @Implements(ResultReceiver.class)
    public static class PostingResultReceiver {
        @RealObject
        private ResultReceiver real;

        @Implementation
        protected void send(int resultCode, Bundle resultData) {
            Handler handler = ReflectionHelpers.getField(real, "mHandler");
            Runnable receive = () -> ReflectionHelpers.callInstanceMethod(real, "onReceiveResult",
                    ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
            if (handler != null) {
                handler.post(receive);
            } else {
                receive.run();
            }
        }
    }

    /** The media system reads any .mp4 file, the camera's clips among them, as a 4 s video of 1280x720. */
    @Implements(MediaMetadataRetriever.class)
    public static class Mp4Retriever extends ShadowMediaMetadataRetriever {
        @Implementation
        @Override
        protected void setDataSource(String path) {
            readAsVideo(path);
            super.setDataSource(path);
        }

        @Implementation
        @Override
        protected void setDataSource(Context context, Uri uri) {
            if ("file".equals(uri.getScheme())) {
                readAsVideo(uri.getPath());
            }
            super.setDataSource(context, uri);
        }

        private static void readAsVideo(String path) {
            if (path != null && path.toLowerCase(java.util.Locale.US).endsWith(".mp4") && new File(path).isFile()) {
                for (DataSource source : new DataSource[]{DataSource.toDataSource(path),
                        DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(path)))}) {
                    addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
                    addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
                    addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
                }
            }
        }
    }

    /** The phone is on the camera's Wi-Fi network, and the camera is the one access point in range. */
    public static void joinCameraWifi(Context context) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("GP-STANDIN");
        shadowOf(info).setBSSID("d8:96:85:00:00:aa");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        ScanResult camera = new ScanResult();
        camera.SSID = "GP-STANDIN";
        camera.BSSID = "d8:96:85:00:00:aa";
        camera.level = -40;
        shadowOf(wifi).setScanResults(Collections.singletonList(camera));
    }
}
