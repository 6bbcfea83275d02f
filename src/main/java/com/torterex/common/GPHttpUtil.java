/*
 * HTTP helpers: a 2xx status test, Base64 encoding of user:password credentials, and a User-Agent
 * string built from device and app version data. The URL form of getEncodedCredentials fills a
 * caller-supplied UrlHolder with the encoded user info and the URL stripped of it, and returns
 * whether credentials were present.
 */
package com.torterex.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.net.MalformedURLException;
import java.net.URL;

public class GPHttpUtil {

    /**
     * Output holder for getEncodedCredentials; encodedCredentials keeps its previous value when
     * the URL carries no user info.
     */
    public static class UrlHolder {
        public String encodedCredentials;
        public String cleanUrl;
    }

    public static boolean isSuccess(int httpStatusCode) {
        // Integer division keeps the hundreds digit: 204/100 is 2, while 199 gives 1 and 300 gives
        // 3.
        return (httpStatusCode / 100) == 2;
    }

    public static boolean getEncodedCredentials(String url, UrlHolder urlHolder) throws MalformedURLException {
        final URL urlInfo = new URL(url);

        // extract username & password and remove them from Url
        final String credentials = urlInfo.getUserInfo();
        if (!TextUtils.isEmpty(credentials)) {
            // remove encoded credentials from Url
            urlHolder.encodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
            urlHolder.cleanUrl = url.replace(credentials + "@", "");
            return true;
        } else {
            urlHolder.cleanUrl = url;
            return false;
        }
    }

    public static String getEncodedCredentials(String username, String password) {
        String credentials = username + ":" + password;
        return Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Produces MANUFACTURER/MODEL/RELEASE/versionName; if the package lookup fails, the last
     * segment and its slash are left off.
     */
    public static String getHeaderUserAgent(Context context) {
        StringBuilder userAgent = new StringBuilder();
        userAgent.append(Build.MANUFACTURER); // device manufacturer
        userAgent.append("/");
        userAgent.append(Build.MODEL); // device model
        userAgent.append("/");
        userAgent.append(Build.VERSION.RELEASE); // Android OS version

        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            userAgent.append("/");
            userAgent.append(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }

        return userAgent.toString();
    }

}
