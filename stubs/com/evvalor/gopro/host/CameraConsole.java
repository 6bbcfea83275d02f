/*
 * Stands in for the device on the action camera's Wi-Fi: starts the camera stand-in, puts the
 * phone (Robolectric's Wi-Fi) on the camera's network, then runs the device console.
 */
package com.evvalor.gopro.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.evvalor.androideye.host.DeviceConsole;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;

/** The device console (its settings and commands), on the camera's Wi-Fi. */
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
