package com.evvalor.utilities;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text with spans on named words: a string resource marks a word as %name%, and the word (without
 * the marks) gets the span given for that name, e.g. a link.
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

    private TextUtils2() {
    }
}
