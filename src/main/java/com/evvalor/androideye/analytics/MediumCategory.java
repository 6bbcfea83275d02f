package com.evvalor.androideye.analytics;

import java.util.Locale;

/**
 * The kind of app an invitation or a video was sent with, for the "Medium Category" property of
 * sharing events, read from the app's component name.
 */
public class MediumCategory {
    public static final String EMAIL = "Email";
    public static final String MESSAGING = "Messaging";
    public static final String SOCIAL = "Social";
    public static final String CLIPBOARD = "Clipboard";
    public static final String OTHER = "Other";

    /**
     * @param flattenedComponent a ComponentName.flattenToString(), e.g.
     *                           "com.google.android.gm/.ComposeActivityGmail"
     */
    public static String forComponent(String flattenedComponent) {
        String name = flattenedComponent == null ? "" : flattenedComponent.toLowerCase(Locale.US);
        if (name.contains("mail")) {
            return EMAIL;
        } else if (name.contains("mms") || name.contains("sms") || name.contains("messag") || name.contains("whatsapp")
                || name.contains("telegram")) {
            return MESSAGING;
        } else if (name.contains("facebook") || name.contains("twitter") || name.contains("instagram")) {
            return SOCIAL;
        } else if (name.contains("clipboard") || name.contains("copy")) {
            return CLIPBOARD;
        }
        return OTHER;
    }
}
