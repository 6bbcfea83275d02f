package com.evvalor.utilities;

import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import java.util.Locale;
import java.util.Map;

/**
 * Text with parts that act as links.
 */
public class TextUtils2 {

    /**
     * Shows the string resource in the view with each key of links that the text contains (its first
     * occurrence, ignoring case) made a link that runs the key's span.
     */
    public static void setLinkedText(TextView view, int resId, Map<String, ? extends ClickableSpan> links) {
        String text = view.getContext().getString(resId);
        SpannableString linked = new SpannableString(text);
        String lower = text.toLowerCase(Locale.getDefault());
        for (Map.Entry<String, ? extends ClickableSpan> link : links.entrySet()) {
            int start = lower.indexOf(link.getKey().toLowerCase(Locale.getDefault()));
            if (start >= 0) {
                linked.setSpan(link.getValue(), start, start + link.getKey().length(), 0);
            }
        }
        view.setText(linked);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
