package com.evvalor.utilities;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text with spans on named words: a string resource marks a word as %name%, and the word (without
 * the marks) gets the span given for that name, e.g. a link; or parts of a plain text made links.
 */
public class TextUtils2 {
    private static final Pattern KEY = Pattern.compile("%(\\w+)%");

    public static void setTextWithSpans(TextView view, int stringResource, Map<String, ?> spans) {
        view.setText(withSpans(view.getContext().getString(stringResource), spans));
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The text with each %name% replaced by the name, carrying the span of that name; names
     * without a span keep just the word.
     */
    public static CharSequence withSpans(String text, Map<String, ?> spans) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Matcher matcher = KEY.matcher(text);
        int last = 0;
        while (matcher.find()) {
            builder.append(text, last, matcher.start());
            String word = matcher.group(1);
            int start = builder.length();
            builder.append(word);
            Object span = spans.get(word);
            if (span != null) {
                builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            last = matcher.end();
        }
        builder.append(text, last, text.length());
        return builder;
    }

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

    private TextUtils2() {
    }
}
